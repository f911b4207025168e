/*
 * Stand-in for the data framework's field interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFField extends DFItem {

    Class<?> getFieldClass();
}
