/*
 * Stand-in for the data framework's item container interface (not served by any registry).
 */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.support.DFNewType;

import java.util.List;

public interface DFContainer<T extends DFItem> {

    List<DFNewType<T>> getNewTypes();

    void remove(T itemToRemove, boolean destroyArtefacts, DFEnvironmentRW env);

    List<String> getAllItemIds();

    T findItemById(String id);

    T findItemByName(String name);

    List<T> getItems();

    boolean isDeleteAllowed(T itemToRemove);

    void setItemsOrder(List<? extends T> items, DFEnvironmentRW env);
}
