/*
 * Exercises DFHelper against the test schema: id queries with field conditions, value lookup by
 * ids, lookups of fields, lists, entities, providers and lockables, creation of fields and lists,
 * schema path resolution and view activation. Where an item is a schema and not an entity or list,
 * the lookups tested here return null or an empty list.
 */
package com.im.uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.DFTermsFactory;
import com.im.df.api.dml.Operators;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DFViewTCRegistry;
import com.im.uiutil.difui.dfitemchooser.DFEntityWrapper;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;

public class DFHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private FileObject file;
    private DFSchema schema;
    private DFEntity compounds;
    private DFList favourites;

    @Before
    public void loadSchema() throws Exception {
        file = TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA);
        schema = TestSupport.load(file);
        compounds = schema.getEntities().findItemByName("Compounds");
        // The list is named "Favourites", so the name lookup ignores case.
        favourites = DFHelper.getListByName(compounds, "FAVOURITES");
    }

    @Test
    public void idsAndData() {
        // MW values are 46.07, 78.11 and 60.05 for ids 1 to 3, so BETWEEN 60.05 and 78.11 takes
        // ids 2 and 3 and includes both bounds.
        DFTermExpression between = DFTermsFactory.createFieldOperatorValueExpr(Operators.BETWEEN,
                DFHelper.getField(compounds, "MW"), null, new Object[]{60.05, 78.11});
        // Count is 2, 6 and 2, so this condition matches ids 1 and 3.
        DFTermExpression inList = DFTermsFactory.createFieldOperatorValueExpr(Operators.IN_LIST,
                DFHelper.getField(compounds, "Count"), null, new Object[]{2});

        assertEquals(List.of(1, 3), DFHelper.createIdList(favourites));
        assertEquals(List.of(1, 2, 3), DFHelper.getIds(compounds));
        assertEquals(List.of(2, 3), DFHelper.getIds(compounds, between));
        // Several conditions must all hold: ids 2 and 3 meet BETWEEN, ids 1 and 3 meet IN_LIST,
        // leaving only 3.
        assertEquals(List.of(3), DFHelper.getIds(compounds, between, inList));
        // For a list the conditions apply only to its members: 1 and 3 intersected with 2 and 3
        // gives 3.
        assertEquals(List.of(3), DFHelper.getIds(favourites, between));
        assertEquals(List.of(), DFHelper.getIds(schema, between));
        // Ids follow the given order and id 7, which has no row, is dropped: 3 gives Acetic acid,
        // 7 nothing, 1 Ethanol.
        assertEquals(List.of("Acetic acid", "Ethanol"),
                DFHelper.getData(List.of(3, 7, 1), compounds, DFHelper.getField(compounds, "Name").getId()));
    }

    @Test
    public void fieldsListsAndProviders() {
        DFField made = DFHelper.getField(compounds, "Made");

        // A field looked up through the list is the entity's own field instance.
        assertSame(made, DFHelper.getFieldById(favourites, made.getId()));
        assertEquals(Date.class, DFHelper.getColumnClass(favourites, "Made"));
        assertNull(DFHelper.getColumnClass(compounds, "Missing"));
        assertNull(DFHelper.getColumnClass(schema, "Made"));
        assertEquals(Date.class, DFHelper.getColumnClassById(compounds, made.getId()));
        assertEquals("Structure", DFHelper.getStructureField(compounds).getName());
        assertNull(DFHelper.getStructureField(schema.getEntities().findItemByName("Plain")));
        assertSame(favourites, DFHelper.getListById(compounds, favourites.getId()));
        assertNull(DFHelper.getListByName(compounds, "Missing"));
        assertSame(compounds, DFHelper.getEntityFromItem(favourites));
        assertNull(DFHelper.getEntityFromItem(schema));
        // An entity and its wrapper lead to the same provider instance.
        assertSame(DFHelper.getProviderFromItem(compounds), DFHelper.getProviderFromItem(DFEntityWrapper.create(compounds)));
        assertNull(DFHelper.getProviderFromItem(schema));
        assertFalse(DFHelper.getLockableFromItem(favourites).isLockedForever());
        assertNull(DFHelper.getLockableFromItem(schema));
    }

    @Test
    public void createFieldAndList() {
        // The new field can be found by name at once, as the same instance.
        DFField score = DFHelper.createField(compounds, "Score", Integer.class, null);
        DFList list = DFHelper.createDFList(compounds, "Mine", null);

        assertEquals("Score", score.getName());
        assertEquals(Integer.class, score.getFieldClass());
        assertSame(score, DFHelper.getField(compounds, "Score"));
        assertTrue(compounds.getLists().getItems().contains(list));
        // A new list starts with no rows.
        assertEquals(0, list.getSize());
    }

    @Test
    public void schemaPathResolvesToItsCookie() throws Exception {
        // A second schema file in the same folder serves as the file from which the path
        // "Demo.schema" is resolved.
        FileObject other = TestSupport.schemaFile(temp.getRoot(), "Other", "entity\tE");

        assertEquals("Demo.schema", DFHelper.getSchemaPath(schema));
        // The path resolves to the cookie whose provider holds the schema already loaded, not a
        // fresh copy.
        assertSame(schema, DFHelper.getSchemaProviderCookie(DFHelper.getSchemaPath(schema), other)
                .getSchemaProvider(false).getState().getSchema());
        assertNull(DFHelper.getSchemaProviderCookie("Missing.schema", other));
    }

    @Test
    public void activateOrOpenViews() throws Exception {
        DFViewTCRegistry registry = AbstractViewTopComponent.getViewRegistry();
        DFDataTree tree = schema.getDataTrees().findItemByName("Compounds");
        DFView form = tree.getViews().getItems().get(1);
        // A schema whose one data tree E has two views, A and B, none of them open yet.
        DFDataTree other = TestSupport.load(TestSupport.schemaFile(temp.getRoot(), "Other", "entity\tE\nview\tA\nview\tB"))
                .getDataTrees().findItemByName("E");

        DFHelper.activateOrOpenViews(null);
        // Neither null nor the Plain tree, which has no views, makes any view active.
        DFHelper.activateOrOpenViews(schema.getDataTrees().findItemByName("Plain"));
        assertNull(registry.getActiveView());
        // With none of its views open, the tree's first view is opened and made active.
        DFHelper.activateOrOpenViews(other);
        assertSame(other.getViews().getItems().get(0), registry.getActiveView());
        registry.open(form);
        // Opening Form of another tree does not change which view E activates.
        DFHelper.activateOrOpenViews(other);
        assertSame(other.getViews().getItems().get(0), registry.getActiveView());
        // The Compounds tree already has Form open, so Form is activated rather than Grid being
        // opened.
        DFHelper.activateOrOpenViews(tree);
        assertSame(form, registry.getActiveView());
        // Grid was never opened by the previous call.
        assertFalse(registry.activateIfOpened(tree.getViews().getItems().get(0)));
    }
}
