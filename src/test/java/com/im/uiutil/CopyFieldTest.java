/*
 * Checks that CopyField adds to the Plain entity a field copied from a Compounds field, keeping
 * its name, field class and, for float and text, its column length and scale. It also checks how
 * column names are derived and kept unique, that an unknown source id is passed over without
 * error, and that a structure field is refused.
 */
package com.im.uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.im.df.api.capabilities.DBEntityCapability;
import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFFields;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.util.DIFUtilities;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyFieldTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DFEntity compounds;
    private DFEntity plain;

    @Before
    public void loadSchema() throws Exception {
        DFSchema schema = TestSupport.load(TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA));
        compounds = schema.getEntities().findItemByName("Compounds");
        plain = schema.getEntities().findItemByName("Plain");
    }

    /**
     * Asserts the field is absent before create and present after it, then looks it up by the id
     * the copy reports.
     */
    private DFField copy(DFField source, String name, String column) {
        CopyField copy = new CopyField(source.getId(), name, column);
        assertFalse(copy.exists(plain));
        copy.create(compounds, plain, null);
        assertTrue(copy.exists(plain));
        DFField created = plain.getFields().findItemById(copy.getFieldId());
        assertEquals(name, created.getName());
        assertEquals(source.getFieldClass(), created.getFieldClass());
        return created;
    }

    /**
     * Reads length and scale from the field's first database column.
     */
    private static List<Integer> lengthAndScale(DFField field) {
        DBFieldCapability.DBColumn column = DIFUtilities.findCapability(field, DBFieldCapability.class).getColumns().get(0);
        return List.of(column.getLength(), column.getScale());
    }

    @Test
    public void copiesEachFieldClass() {
        // A float of length 10 and scale 3, and a text of length 8, so the copies can be checked
        // against these numbers.
        DFField precise = DFFields.createFloatField(compounds, "Precise", "PRECISE", 10, 3, null);
        DFField shortText = DFFields.createTextField(compounds, "Code", "CODE", 8, null);

        assertEquals(List.of(10, 3), lengthAndScale(copy(precise, "Precise", null)));
        // A text column reports scale 0, and a column name passed in is used as given.
        assertEquals(List.of(8, 0), lengthAndScale(copy(shortText, "Code", "CODE_COLUMN")));
        for (String name : List.of("Count", "Active", "Made")) {
            copy(DFHelper.getField(compounds, name), "Copied " + name, null);
        }
        // With no column name the column is named from the field name, so "label" would give
        // LABEL; Plain already has LABEL, so the copy gets LABEL1.
        copy(DFHelper.getField(compounds, "Name"), "label", null);

        // Columns follow creation order after Plain's own ID and LABEL; "Copied Count" becomes
        // COPIED_COUNT, upper case with the space turned into an underscore.
        assertEquals(List.of("ID", "LABEL", "PRECISE", "CODE_COLUMN", "COPIED_COUNT", "COPIED_ACTIVE", "COPIED_MADE", "LABEL1"),
                DIFUtilities.findCapability(plain, DBEntityCapability.class).getTableInfos()[0].getColumnNames());
    }

    @Test
    public void structureIsRefusedAndMissingSourceIgnored() {
        CopyField missing = new CopyField("missing", "Missing", null);
        // The id matches no Compounds field, and create returns without throwing or adding
        // anything.
        missing.create(compounds, plain, null);

        assertFalse(missing.exists(plain));
        // Plain still has only the two fields it started with.
        assertEquals(2, plain.getFields().getItems().size());
        try {
            // The AssertionError on the next line is not an IllegalArgumentException, so it
            // escapes the catch and fails the test if the copy goes through.
            new CopyField(DFHelper.getStructureField(compounds).getId(), "S", null).create(compounds, plain, null);
            throw new AssertionError("A structure field was copied");
        } catch (IllegalArgumentException expected) {
        }
    }
}
