package com.caltarex.jstandard.beans;

/**
 * An option added to a history or tick request; its value is the text put into the request's
 * options string.
 */
public interface RequestOption<T> {

    /**
     * Comparison operators of the range options, written as in the quote request filters.
     */
    public static enum OPERATORS {
        GREATER_THAN(">"),
        LESS_THAN("<"),
        GREATER_THAN_OR_EQUAL(">:"),
        LESS_THAN_OR_EQUAL("<:");

        private final String sign;

        OPERATORS(String sign) {
            this.sign = sign;
        }

        public String asString() {
            return sign;
        }
    }

    public T getValue();
}
