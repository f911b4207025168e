/*
 * Stand-in for the data framework's sort directive (not served by any registry).
 */
package com.im.df.api.support;

public final class SortDirective {

    /** No sorting: rows come in their stored order. */
    public static final SortDirective EMPTY = new SortDirective();

    private SortDirective() {
    }
}
