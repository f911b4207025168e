/*
 * Stand-in for the data framework's data tree interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFDataTree extends DFItem {

    DFContainer<DFView> getViews();
}
