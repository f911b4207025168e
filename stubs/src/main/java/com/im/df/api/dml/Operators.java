/*
 * Stand-in for the data framework's query operators (not served by any registry).
 */
package com.im.df.api.dml;

public enum Operators {
    IN_LIST, BETWEEN, AND
}
