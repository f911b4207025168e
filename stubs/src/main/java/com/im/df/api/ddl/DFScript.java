/*
 * Stand-in for the data framework's script interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFScript extends DFItem {
}
