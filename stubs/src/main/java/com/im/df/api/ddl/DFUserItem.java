/*
 * Stand-in for the data framework's user item interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFUserItem extends DFItem {
}
