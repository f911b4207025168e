/*
 * Stand-in for the data framework's new item options (not served by any registry).
 */
package com.im.df.api.support;

public interface DFNewTypeOptions {
}
