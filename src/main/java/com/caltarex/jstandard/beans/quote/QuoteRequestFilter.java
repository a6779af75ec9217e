package com.caltarex.jstandard.beans.quote;

/**
 * <p>
 * This is an interface representing a Generic Quote Request Filter, which is
 * added to a quote request to filter out quotes based on certain conditions.
 * </p>
 * 
 * 
 */
public interface QuoteRequestFilter<T> {

    /**
     * Comparison operators for filters. No member of this interface returns or accepts one, so how
     * an operator pairs with getValue() is left to implementations.
     */
    public static enum OPERATORS {
        GREATER_THAN,
        LESS_THAN,
        GREATER_THAN_OR_EQUAL,
        LESS_THAN_OR_EQUAL
    }

    /**
     * <p>
     * getter method to obtain the value on which the filter is being done
     * </p>
     * 
     * @return the value on which the quote needs to be filtered.
     */
    public T getValue();

    /**
     * This method is used to determine if this filter can be applied for the
     * provided CHAIN TYPE.
     * 
     * @param chainType_
     *            the chain type.
     * @return <code>true</code> if the filter is valid for the provided chain
     *         type; <code>false</code> otherwise.
     */
    public boolean isApplicableTo(QuoteRequest.CHAIN_TYPE chainType_);
}
