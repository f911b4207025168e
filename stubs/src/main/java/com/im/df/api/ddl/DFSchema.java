/*
 * Stand-in for the data framework's schema interface (not served by any registry).
 */
package com.im.df.api.ddl;

import com.im.commons.progress.DFLockable;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.dml.DFSchemaDataProvider;

public interface DFSchema extends DFItem {

    DFContainer<DFEntity> getEntities();

    DFContainer<DFRelationship> getRelationships();

    DFContainer<DFDataTree> getDataTrees();

    DFContainer<DFVisibilityRestriction> getVisibilityRestrictions();

    DFContainer<DFScript> getScripts();

    <E extends DFItem> E findItemById(String id, Class<E> type);

    DFSchemaDataProvider getDataProvider();

    DFSchemaProvider getSchemaProvider();

    DFLockable getLockable();

    DFLockable getUserLockable();

    DFLockable getUserLockable(DFUserItem item);
}
