package com.caltarex.jstandard.beans.quote;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.List;

/**
 * <p>
 * This is an Interface representing a Generic Quote Request that could be sent
 * for retrieving the Quote associated with a symbol. Optionally, the request
 * may contain filters.
 * </p>
 * 
 * 
 */
public interface QuoteRequest extends TurnAroundAware {

    /**
     * <p>
     * Enumeration class representing the different CHAIN types(option,future,
     * etc)
     * </p>
     * 
     * 
     */
    public static enum CHAIN_TYPE {
        /**
         * Chain types a request can carry. QuoteRequestFilter.isApplicableTo takes one of these to
         * decide whether a filter fits. DefaultQuoteRequest leaves it null until setChainType is
         * called.
         */
        STOCK_OPTIONS, FUTURE_OPTIONS, FUTURE_CHAIN, REGIONAL_MONTAGE
    }

    /**
     * <p>
     * This method is used to set the Chain Type for a request
     * </p>
     * 
     * @param chainType CHAIN TYPE.
     */
    void setChainType(CHAIN_TYPE chainType);

    /**
     * <p>
     * This is the getter method for Chain Type associated with a QuoteRequest
     * </p>
     * 
     * @return CHAIN TYPE.
     */
    CHAIN_TYPE getChainType();

    /**
     * This method is used to determine if this request is bundled or not.
     * 
     * @return boolean field 'true' if this request is bundled. Otherwise
     *         'false'.
     */
    boolean isBundleRequest();

    /**
     * <p>
     * This method is used to get a List of <code>QuoteRequestFilter</code>
     * instances.
     * </p>
     * 
     * @return List of <code>QuoteRequestFilter</code> instances. Returns
     *         <code>null</code> if no filters exist.
     */
    List<QuoteRequestFilter<?>> getFilters();

    /**
     * <p>
     * This method adds a <code>QuoteRequestFilter</code> instance to a
     * QuoteRequest.
     * </p>
     * 
     * @param quoteRequestFilter
     *            the filter to add.
     * 
     * @return a reference to this. Can be used to chain together method calls.
     */
    QuoteRequest addFilter(QuoteRequestFilter<?> quoteRequestFilter);
}
