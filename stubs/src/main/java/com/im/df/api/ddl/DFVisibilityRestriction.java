/*
 * Stand-in for the data framework's visibility restriction interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFVisibilityRestriction extends DFItem {
}
