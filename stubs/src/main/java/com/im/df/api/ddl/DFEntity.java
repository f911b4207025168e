/*
 * Stand-in for the data framework's entity interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFEntity extends DFItem {

    DFSchema getSchema();

    DFContainer<DFField> getFields();

    DFField getIdField();

    DFContainer<DFList> getLists();

    @Override
    Handle<DFEntity> getHandle();
}
