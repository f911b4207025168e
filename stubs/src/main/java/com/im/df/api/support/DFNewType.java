/*
 * Stand-in for the data framework's new item type: it creates items in a container (not served by any registry).
 */
package com.im.df.api.support;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFItem;

import java.util.Collection;

public interface DFNewType<T extends DFItem> {

    DFNewTypeOptions getOptions();

    /** The classes that the created items have: capability classes and field class. */
    Class<?>[] getItemClasses();

    Collection<T> create(DFEnvironmentRW env);
}
