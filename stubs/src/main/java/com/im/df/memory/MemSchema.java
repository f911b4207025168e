/*
 * Part of the stand-in for the data framework (not served by any registry): the schema of the
 * in-memory database, with one data tree per entity. Item ids are unique within the schema.
 */
package com.im.df.memory;

import com.im.commons.progress.DFLockable;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFRelationship;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.ddl.DFUserItem;
import com.im.df.api.ddl.DFView;
import com.im.df.api.ddl.DFVisibilityRestriction;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFSchemaDataProvider;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MemSchema extends MemItem<DFSchema> implements DFSchema, DFSchemaDataProvider {

    final Map<String, DFItem> items = new HashMap<>();
    final boolean readOnly;
    private final DFSchemaProvider provider;
    private int lastId;
    private final MemContainer<DFEntity> entities = new MemContainer<>(this, "entities", List::of);
    private final MemContainer<DFDataTree> dataTrees = new MemContainer<>(this, "dataTrees", List::of);

    MemSchema(DFSchemaProvider provider, SchemaProviderCookie cookie, String name, boolean readOnly) {
        super(null, name, "schema", name);
        this.schema = this;
        this.provider = provider;
        this.readOnly = readOnly;
        capabilities.add(cookie);
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    MemEntity addEntity(String name) {
        return entities.add(new MemEntity(this, name));
    }

    DataTree addDataTree(String name) {
        return dataTrees.add(new DataTree(this, name));
    }

    @Override
    public DFContainer<DFEntity> getEntities() {
        return entities;
    }

    @Override
    public DFContainer<DFRelationship> getRelationships() {
        return new MemContainer<>(this, "relationships", List::of);
    }

    @Override
    public DFContainer<DFDataTree> getDataTrees() {
        return dataTrees;
    }

    @Override
    public DFContainer<DFVisibilityRestriction> getVisibilityRestrictions() {
        return new MemContainer<>(this, "visibilityRestrictions", List::of);
    }

    @Override
    public DFContainer<DFScript> getScripts() {
        return new MemContainer<>(this, "scripts", List::of);
    }

    @Override
    public <E extends DFItem> E findItemById(String id, Class<E> type) {
        DFItem item = items.get(id);
        return type.isInstance(item) && item.isValid() ? type.cast(item) : null;
    }

    @Override
    public DFSchemaDataProvider getDataProvider() {
        return this;
    }

    /** The entity is found by id, so an entity wrapper gets its entity's provider. */
    @Override
    public DFEntityDataProvider getEntityDataProvider(DFEntity entity) {
        return (MemEntity) entities.findItemById(entity.getId());
    }

    @Override
    public DFSchemaProvider getSchemaProvider() {
        return provider;
    }

    @Override
    public DFLockable getLockable() {
        return () -> readOnly;
    }

    @Override
    public DFLockable getUserLockable() {
        return getLockable();
    }

    @Override
    public DFLockable getUserLockable(DFUserItem item) {
        return getLockable();
    }

    /** The data tree of an entity, named after it. */
    static final class DataTree extends MemItem<DFDataTree> implements DFDataTree {

        private final MemContainer<DFView> views = new MemContainer<>(this, "views", List::of);

        DataTree(MemSchema schema, String name) {
            super(schema, schema.nextId(), "dataTree", name);
        }

        void addView(String name) {
            views.add(new View(schema, name));
        }

        @Override
        public DFContainer<DFView> getViews() {
            return views;
        }
    }

    static final class View extends MemItem<DFView> implements DFView {

        View(MemSchema schema, String name) {
            super(schema, schema.nextId(), "view", name);
        }
    }
}
