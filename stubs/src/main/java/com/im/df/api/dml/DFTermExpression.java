/*
 * Stand-in for the data framework's query term: a test of a row, keyed by field id (not served by any registry).
 */
package com.im.df.api.dml;

import java.util.Map;
import java.util.function.Predicate;

public interface DFTermExpression extends Predicate<Map<String, Object>> {

    DFTermExpression ALL_DATA = row -> true;
}
