/*
 * Stand-in for the data framework's view interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFView extends DFItem {
}
