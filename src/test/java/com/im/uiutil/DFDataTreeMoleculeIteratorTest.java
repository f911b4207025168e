/*
 * Checks that DFDataTreeMoleculeIterator turns each row of an entity, or each member of a list,
 * into one molecule carrying copied field values and a row index. It also checks size, progress
 * estimates, the progress callback, the null returned past the end and stopping early.
 */
package com.im.uiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chemaxon.struc.Molecule;

import com.im.df.api.ddl.DFEntity;
import com.im.uiutil.difui.dfitemchooser.DFEntityWrapper;
import com.im.uiutil.difui.dfitemchooser.DFListWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DFDataTreeMoleculeIteratorTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private DFEntity compounds;

    @Before
    public void loadSchema() throws Exception {
        compounds = TestSupport.load(TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA))
                .getEntities().findItemByName("Compounds");
    }

    @Test
    public void oneMoleculePerRowWithCopiedFields() {
        // The second argument is the number the progress callback receives; three molecules
        // produce 7, 7, 7.
        DFDataTreeMoleculeIterator iterator = new DFDataTreeMoleculeIterator(DFEntityWrapper.create(compounds), 7);
        // The fourth argument names the molecule property that receives the value; MW and Name are
        // read back as "mw" and "name".
        iterator.setCopyFields(List.of(new CopyField(DFHelper.getField(compounds, "MW").getId(), "MW", null, "mw"),
                new CopyField(DFHelper.getField(compounds, "Name").getId(), "Name", null, "name"),
                new CopyField(DFHelper.getField(compounds, "Count").getId(), "Count", null)));
        // The index property counts rows from 1: the first molecule gets 1 and the third gets 3.
        iterator.setIndexFieldId("index");
        List<Integer> progress = new ArrayList<>();
        iterator.setReactorProgress(progress::add);
        iterator.setUpdateProgressBar(true);

        assertEquals(3, iterator.getSize());
        assertFalse(iterator.isEmpty());
        // Before any molecule is taken the estimate is already 1/3, and after one it is 2/3, so it
        // runs one row ahead of what has been returned.
        assertEquals(1.0 / 3, iterator.estimateProgress(), 1e-9);
        Molecule first = iterator.next();
        assertEquals("CCO", first.toString());
        assertEquals("46.07", first.getPropertyObject("mw"));
        assertEquals("Ethanol", first.getPropertyObject("name"));
        assertEquals(1, first.getPropertyObject("index"));
        assertEquals(2.0 / 3, iterator.estimateProgress(), 1e-9);
        assertEquals("c1ccccc1", iterator.next().toString());
        assertEquals(3, iterator.next().getPropertyObject("index"));
        assertFalse(iterator.hasNext());
        // Reading past the end gives null rather than an exception.
        assertNull(iterator.next());
        assertEquals(List.of(7, 7, 7), progress);
    }

    @Test
    public void listRowsAndStop() {
        DFDataTreeMoleculeIterator favourites = new DFDataTreeMoleculeIterator(
                DFListWrapper.create(DFHelper.getListByName(compounds, "Favourites")), 0);
        // A plain DFList or DFEntity is accepted in place of a wrapper.
        DFDataTreeMoleculeIterator empty = new DFDataTreeMoleculeIterator(DFHelper.getListByName(compounds, "Empty"), 0);

        assertEquals(2, favourites.getSize());
        assertEquals("CCO", favourites.next().toString());
        assertEquals("CC(=O)O", favourites.next().toString());
        assertTrue(empty.isEmpty());
        assertFalse(empty.hasNext());
        DFDataTreeMoleculeIterator stopped = new DFDataTreeMoleculeIterator(compounds, 0);
        stopped.next();
        // After one molecule, stopping ends the iteration although two rows remain.
        stopped.stopIteration();
        assertFalse(stopped.hasNext());
        assertNull(stopped.next());
    }
}
