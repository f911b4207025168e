/*
 * Checks that schema, entity and list wrappers built over a schema provider cookie start
 * uninitialized and empty, then report readiness and fill in once the cookie's schema has loaded.
 * The entity and list ids come from loading the same schema text from another file. The wrappers
 * are made and first checked on the event thread. An empty invokeAndWait then lets queued
 * event-thread work run before the readiness and forwarding checks.
 */
package com.im.uiutil.difui.dfitemchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;
import com.im.uiutil.DFHelper;
import com.im.uiutil.TestSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;

public class DFItemWrapperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * These are fields rather than locals because the lambdas below assign them, and a lambda may
     * only capture effectively final locals.
     */
    private DFSchemaWrapper schema;
    private DFEntityWrapper entity;
    private DFListWrapper list;

    @Test
    public void wrappersResolveOnceTheSchemaIsLoaded() throws Exception {
        // The same schema text in another file gives the same item ids.
        DFEntity loaded = TestSupport.load(TestSupport.schemaFile(temp.getRoot(), "Demo", TestSupport.SCHEMA))
                .getEntities().findItemByName("Compounds");
        String listId = DFHelper.getListByName(loaded, "Favourites").getId();
        FileObject copy = TestSupport.schemaFile(temp.getRoot(), "Copy", TestSupport.SCHEMA);
        SchemaProviderCookie cookie = DFHelper.getSchemaProviderCookie("Copy.schema", copy);
        // Each listener adds "id property newValue" to this list, for example "Copy
        // DFSchemaWrapper_SchemaReady true" from the schema wrapper.
        List<String> events = new ArrayList<>();

        SwingUtilities.invokeAndWait(() -> {
            schema = new DFSchemaWrapper(cookie);
            entity = new DFEntityWrapper(cookie, loaded.getId());
            list = new DFListWrapper(entity, listId);
            for (DFItemWrapper wrapper : List.of(schema, entity, list)) {
                wrapper.addPropertyChangeListener(evt -> events.add(
                        ((DFItemWrapper) evt.getSource()).getId() + " " + evt.getPropertyName() + " " + evt.getNewValue()));
                assertFalse(wrapper.isInitialized());
            }
            assertNull(entity.getName());
            assertTrue(schema.getEntities().getItems().isEmpty());
            assertEquals(-1, list.getSize());
            assertNull(list.getField());
            // A schema wrapper offers no capabilities before loading, so this finds no cookie.
            assertFalse(DFEntityWrapper.create(new VirtualEntity(schema)).isInitialized());
        });
        // The event queue runs tasks in order, so this empty task returns only after everything
        // queued before it has run.
        SwingUtilities.invokeAndWait(() -> { });

        // The events are compared as a set, so the order of the three readiness events is not
        // checked.
        assertEquals(Set.of("Copy DFSchemaWrapper_SchemaReady true", loaded.getId() + " DFSchemaWrapper_SchemaReady true",
                listId + " DFSchemaWrapper_SchemaReady true"), new HashSet<>(events));
        assertTrue(list.isInitialized());
        assertEquals("Compounds", entity.getName());
        assertEquals(List.of(1, 3), list.getValues());
        DFSchema real = schema.getSchema();
        DFEntity realEntity = real.getEntities().findItemById(loaded.getId());
        // equal accepts a wrapper and a real item in either order, and a different entity, Plain,
        // is not equal.
        assertTrue(DFItemWrapper.equal(entity, realEntity));
        assertTrue(DFItemWrapper.equal(real, schema));
        assertFalse(DFItemWrapper.equal(entity, real.getEntities().findItemByName("Plain")));
        // Renaming the real entity reaches the entity wrapper's listener as the fourth event,
        // after the three readiness events, and carries the new name.
        realEntity.setName("Renamed", null);
        assertEquals(loaded.getId() + " name Renamed", events.get(3));
        assertEquals("Renamed", entity.getName());
    }
}
