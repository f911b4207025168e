/*
 * Drives DFItemChooser through its browse dialog as a user would: clicking its button, waiting for
 * the node tree, selecting nodes and pressing dialog buttons. It covers the input chooser's
 * accepted items and events, the output chooser's new-entity flow and read-only schemas, the
 * placeholder node for a new entity, and selections set from code that follow renames and
 * removals. Dialog clicks go through invokeLater because modal dialogs block, and empty
 * invokeAndWait calls flush the event queue before state is read.
 */
package com.im.uiutil.difui.dfitemchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.core.api.cookie.EntityCookie;
import com.im.ijc.core.api.ui.TreeViewPanel;
import com.im.uiutil.DFHelper;
import com.im.uiutil.TestSupport;

import java.awt.Dialog;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;

public class DFItemChooserTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private FileObject file;
    private Project project;
    private DFItemChooser chooser;

    @Before
    public void project() throws Exception {
        // Demo gets an extra NewEntity with a structure field; Locked is marked readonly.
        file = TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA + "\nentity\tNewEntity\nfield\tS\tstructure");
        TestSupport.schemaFile(temp.getRoot(), "Locked", "readonly\nentity\tE\nfield\tS\tstructure");
        // The project is found from the folder holding the schema files.
        project = ProjectManager.getDefault().findProject(file.getParent());
    }

    private Dialog browse() throws Exception {
        SwingUtilities.invokeLater(chooser.browseButton::doClick);
        return TestSupport.dialog("Choose an Item");
    }

    /** Selects the node of that path under the project node, waiting for each child. */
    private Node select(Dialog dialog, String... path) throws Exception {
        TreeViewPanel tree = TestSupport.find(dialog, TreeViewPanel.class);
        Node node = tree.getExplorerManager().getRootContext();
        for (String name : path) {
            Node parent = node;
            // Child nodes can appear later, so each step waits for its child before descending.
            TestSupport.waitFor(() -> parent.getChildren().findChild(name) != null);
            node = parent.getChildren().findChild(name);
        }
        Node[] selection = {node};
        // Selection is set on the event thread; a veto becomes an unchecked exception so the
        // lambda can throw it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                tree.getExplorerManager().setSelectedNodes(selection);
            } catch (PropertyVetoException ex) {
                throw new IllegalStateException(ex);
            }
        });
        return node;
    }

    private static Node firstChild(Node parent) throws Exception {
        TestSupport.waitFor(() -> parent.getChildren().getNodesCount() > 0);
        return parent.getChildren().getNodes()[0];
    }

    private boolean enabled(Dialog dialog, String button) throws Exception {
        // Flushes pending events so the button state reflects the latest selection.
        SwingUtilities.invokeAndWait(() -> { });
        return TestSupport.button(dialog, button).isEnabled();
    }

    private void close(Dialog dialog, String button) throws Exception {
        TestSupport.press(dialog, button);
        TestSupport.waitFor(() -> !dialog.isShowing());
        // Flushes whatever the closing dialog queued, such as the chooser's selection event.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Types the name into the name dialog and tells whether its OK is enabled. */
    private boolean name(Dialog dialog, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestSupport.find(dialog, JTextField.class).setText(name));
        return enabled(dialog, "OK");
    }

    @Test
    public void inputChooserTakesEntitiesAndLists() throws Exception {
        chooser = DFItemChooser.createInputSelector(project);
        List<Object> events = new ArrayList<>();
        chooser.addPropertyChangeListener(DFItemChooser.PROPERTY_KEY_SELECTION_CHANGED,
                evt -> events.add(evt.getOldValue() + " > " + evt.getNewValue()));

        Dialog dialog = browse();
        select(dialog, "Demo");
        // A schema node alone is not an acceptable choice.
        assertFalse(enabled(dialog, "OK"));
        // Plain, which has no structure field, is not offered.
        assertNull(select(dialog, "Demo").getChildren().findChild("Plain"));
        select(dialog, "Demo", "Compounds");
        assertTrue(enabled(dialog, "OK"));
        select(dialog, "Demo", "Compounds", "Favourites");
        close(dialog, "OK");

        assertEquals("Demo/Compounds/Favourites", chooser.getSelectedItemPath());
        // The first event's old value is the "No entity selected" text, and only one event is
        // fired.
        assertEquals(List.of("No entity selected > Demo/Compounds/Favourites"), events);
        assertEquals("Favourites", chooser.getItem().getName());
        assertEquals(chooser.getItem().getId(), chooser.getItemWrapper().getId());
        dialog = browse();
        select(dialog, "Demo", "Compounds");
        // Cancel keeps the earlier choice and fires no event, as the next two checks show.
        close(dialog, "Cancel");
        assertEquals("Demo/Compounds/Favourites", chooser.getSelectedItemPath());
        assertEquals(1, events.size());
    }

    @Test
    public void outputChooserMakesNewEntities() throws Exception {
        chooser = DFItemChooser.createOutputSelector(project);
        Dialog first = browse();
        select(first, "Demo", "Compounds");
        close(first, "OK");
        assertEquals("Demo/Compounds", chooser.getSelectedItemPath());

        Dialog dialog = browse();
        select(dialog, "Locked");
        // A schema marked readonly shows a single message node in place of its entities.
        assertEquals("No permission to create entities in this schema",
                firstChild(select(dialog, "Locked")).getDisplayName());
        assertFalse(enabled(dialog, "New..."));
        select(dialog, "Demo", "Compounds");
        TestSupport.press(dialog, "New...");
        Dialog nameDialog = TestSupport.dialog("New Entity");
        // The name is prefilled as NewEntity1; Demo already has NewEntity.
        assertEquals("NewEntity1", TestSupport.find(nameDialog, JTextField.class).getText());
        // With Compounds selected, the test expects the name Compounds to be refused.
        assertFalse(name(nameDialog, "Compounds"));
        close(nameDialog, "Cancel");
        select(dialog, "Demo");
        // The button's enabled state can lag behind the selection, so the test waits for it.
        TestSupport.waitFor(() -> TestSupport.button(dialog, "New...").isEnabled());
        TestSupport.press(dialog, "New...");
        nameDialog = TestSupport.dialog("New Entity");
        // A blank name is refused, while Compounds is accepted with the schema node selected.
        assertFalse(name(nameDialog, " "));
        assertTrue(name(nameDialog, "Compounds"));
        close(nameDialog, "OK");
        // Confirming the name also closes the browse dialog.
        TestSupport.waitFor(() -> !dialog.isShowing());

        assertEquals("Demo/Compounds", chooser.getSelectedItemPath());
        // The chosen item is a VirtualEntity, not an entity of the schema.
        assertTrue(chooser.getItem() instanceof VirtualEntity);
        assertEquals("Compounds", chooser.getSelectedItemName());
    }

    @Test
    public void newNodeAsksForANameOnlyForItself() throws Exception {
        // Set up so that a "<New Entity>" node appears as the first child of each schema node.
        chooser = DFItemChooser.createOutputSelector(project, DFItemChooser.ENTITY_LEVEL, 1, Set.of(EntityCookie.class));
        Dialog dialog = browse();
        assertEquals("<New Entity>", firstChild(select(dialog, "Demo")).getName());
        // Choosing the placeholder and pressing OK asks for the name before the dialog closes.
        select(dialog, "Demo", "<New Entity>");
        TestSupport.press(dialog, "OK");
        Dialog nameDialog = TestSupport.dialog("New Entity");
        name(nameDialog, "Fresh");
        close(nameDialog, "OK");
        TestSupport.waitFor(() -> !dialog.isShowing());
        assertEquals("Demo/Fresh", chooser.getSelectedItemPath());

        DFItem fresh = chooser.getItem();
        Dialog again = browse();
        select(again, "Demo", "<New Entity>");
        TestSupport.press(again, "OK");
        // Cancelling the name keeps the earlier item, the same instance, and leaves the browse
        // dialog open for another choice.
        close(TestSupport.dialog("New Entity"), "Cancel");
        assertSame(fresh, chooser.getItem());
        assertEquals("Fresh", chooser.getSelectedItemName());
        select(again, "Demo", "Compounds");
        close(again, "OK");
        assertEquals("Demo/Compounds", chooser.getSelectedItemPath());
    }

    @Test
    public void choiceSetByCode() throws Exception {
        FileObject copy = TestSupport.schemaFile(temp.getRoot(), "Copy", TestSupport.SCHEMA);
        // The id is read from an identical copy of the schema, and the wrapper below is expected
        // to find Compounds in Demo under it.
        String id = TestSupport.load(copy).getEntities().findItemByName("Compounds").getId();
        DFItemChooser[] byWrapper = new DFItemChooser[1];
        SwingUtilities.invokeAndWait(() -> {
            byWrapper[0] = DFItemChooser.createInputSelector(project);
            byWrapper[0].setItem(new DFEntityWrapper(DFHelper.getSchemaProviderCookie("Demo.schema", file), id));
            // Until the schema is ready the chooser shows a waiting text and disables browsing.
            assertEquals("Waiting for the schema...", byWrapper[0].inputSourceText.getText());
            assertFalse(byWrapper[0].browseButton.isEnabled());
        });
        // After one flush of the event queue the wrapper is resolved and browsing is enabled
        // again.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Demo/Compounds", byWrapper[0].getSelectedItemPath());
        assertTrue(byWrapper[0].browseButton.isEnabled());

        DFSchema schema = TestSupport.load(file);
        DFEntity compounds = schema.getEntities().findItemByName("Compounds");
        chooser = DFItemChooser.createInputSelector(project);
        // A name not found in the schema is still shown in the path.
        chooser.setItem(schema, "Novel");
        assertEquals("Demo/Novel", chooser.getSelectedItemPath());
        // A name that exists resolves to the schema's own entity instance.
        chooser.setItem(schema, "Compounds");
        assertSame(compounds, chooser.getItem());
        chooser.setItem(compounds);
        // A rename shows in the paths of both choosers, the one set by item and the one set by
        // wrapper.
        compounds.setName("Renamed", null);
        assertEquals("Demo/Renamed", chooser.getSelectedItemPath());
        assertEquals("Demo/Renamed", byWrapper[0].getSelectedItemPath());
        // Removing the entity resets both choosers to "No entity selected".
        schema.getEntities().remove(compounds, true, null);
        assertEquals("No entity selected", chooser.getSelectedItemPath());
        assertEquals("No entity selected", byWrapper[0].getSelectedItemPath());
    }
}
