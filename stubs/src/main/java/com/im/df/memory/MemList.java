/*
 * Part of the stand-in for the data framework (not served by any registry): a list of the
 * in-memory database, holding row ids of its entity.
 */
package com.im.df.memory;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFList;

import java.util.ArrayList;
import java.util.List;

final class MemList extends MemItem<DFList> implements DFList {

    private final MemEntity entity;
    private List values;

    MemList(MemEntity entity, String name, List values) {
        super(entity.schema, entity.schema.nextId(), "list", name);
        this.entity = entity;
        this.values = new ArrayList<>(values);
    }

    @Override
    public DFEntity getEntity() {
        return entity;
    }

    @Override
    public DFField getField() {
        return entity.getIdField();
    }

    @Override
    public List getValues() {
        return new ArrayList<>(values);
    }

    @Override
    public int getSize() {
        return values.size();
    }

    @Override
    public void setValues(List values, DFEnvironmentRW env) {
        List old = this.values;
        this.values = new ArrayList<>(values);
        firePropertyChange("values", old, getValues());
    }
}
