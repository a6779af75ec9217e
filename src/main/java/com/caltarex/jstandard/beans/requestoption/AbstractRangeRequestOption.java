/*
 * Builds one "key=" string from a chain of comparison terms, each joined to the term before it by
 * an AND or OR marker. The constructor seeds the list with an unjoined term. or and and append
 * further terms and return the same instance, so calls can be chained. getValue walks the list in
 * insertion order and takes the key from the subclass through getValueKey.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractRangeRequestOption<E> implements RequestOption<String> {

    /**
     * Terms are kept in the order they were added; the constructor's term carries NONE, so no
     * joiner is written before it.
     */
    protected List<RangeValue> ranges = new LinkedList<>();

    protected AbstractRangeRequestOption(final OPERATORS operator, final E value) {
        ranges.add(new RangeValue(LOGICAL_OPERATORS.NONE, value, operator));
    }

    /**
     * Appends a term preceded by "||"; returns this so further or/and calls can follow.
     */
    public AbstractRangeRequestOption<E> or(OPERATORS operator, E value) {
        ranges.add(new RangeValue(LOGICAL_OPERATORS.OR, value, operator));
        return this;
    }

    public AbstractRangeRequestOption<E> and(OPERATORS operator, E value) {
        ranges.add(new RangeValue(LOGICAL_OPERATORS.AND, value, operator));
        return this;
    }

    public String getValue() {
        StringBuffer valueRange = new StringBuffer();
        valueRange.append(getValueKey() + "=");
        for(RangeValue range: ranges) {
            // A NONE term gets no joiner. Example: key "P", constructor term (op1, 5), then
            // or(op2, 9) renders "P=" + op1.asString() + "5" + "||" + op2.asString() + "9".
            if (range.logicOperator == LOGICAL_OPERATORS.AND) valueRange.append("&&");
            if (range.logicOperator == LOGICAL_OPERATORS.OR)  valueRange.append("||");
            valueRange.append(range.operator.asString());
            valueRange.append(range.value);
        }
        return valueRange.toString();
    }

    protected abstract String getValueKey();

    protected enum LOGICAL_OPERATORS {
        AND, OR, NONE
    }

    /**
     * A non-static inner class, so it can use the enclosing type parameter E for its value.
     */
    protected class RangeValue {
        LOGICAL_OPERATORS logicOperator;
        E value;
        OPERATORS operator;

        public RangeValue(final LOGICAL_OPERATORS logicOperator, final E value, final OPERATORS operator) {
            this.logicOperator = logicOperator;
            this.value = value;
            this.operator = operator;
        }
    }
}
