/*
 * Stand-in for the data framework's query term factory (not served by any registry).
 */
package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.Arrays;
import java.util.List;

public final class DFTermsFactory {

    private DFTermsFactory() {
    }

    /**
     * IN_LIST: the field's value is among the values; BETWEEN: the value is a number from the first
     * to the second value inclusive.
     */
    public static DFTermExpression createFieldOperatorValueExpr(Operators operator, DFField field, Object options, Object[] values) {
        String fieldId = field.getId();
        switch (operator) {
            case IN_LIST:
                return row -> Arrays.asList(values).contains(row.get(fieldId));
            case BETWEEN:
                return row -> row.get(fieldId) instanceof Number
                        && ((Number) values[0]).doubleValue() <= ((Number) row.get(fieldId)).doubleValue()
                        && ((Number) row.get(fieldId)).doubleValue() <= ((Number) values[1]).doubleValue();
            default:
                throw new IllegalArgumentException("Not a field operator: " + operator);
        }
    }

    /** AND: every term holds. */
    public static DFTermExpression createExprAndOr(Operators operator, List<DFTermExpression> terms, Object options) {
        if (operator != Operators.AND) {
            throw new IllegalArgumentException("Not a logical operator: " + operator);
        }
        return row -> terms.stream().allMatch(term -> term.test(row));
    }
}
