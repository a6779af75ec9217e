/*
 * Plain QuoteRequest holding a turnaround value, an optional chain type and a filter list built on
 * demand.
 */
package com.caltarex.jstandard.beans.quote;

import java.util.LinkedList;
import java.util.List;

public class DefaultQuoteRequest implements QuoteRequest {
    private Long turnAround;
    private CHAIN_TYPE type;
    private List<QuoteRequestFilter<?>> filters;

    public DefaultQuoteRequest(Long turnAround) {
        setTurnAround (turnAround);
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public CHAIN_TYPE getChainType() {
        return type;
    }

    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    public void setChainType(CHAIN_TYPE type) {
        this.type = type;
    }

    /**
     * Creates the list on the first call, even when the filter is null, and skips null filters.
     * Returns this so that calls chain.
     */
    public QuoteRequest addFilter(QuoteRequestFilter<?> quoteRequestFilter) {
        if (filters == null) {
            filters = new LinkedList<QuoteRequestFilter<?>>();
        }
        if (quoteRequestFilter != null)
            filters.add(quoteRequestFilter);
        return this;
    }

    /**
     * Returns null until addFilter has run once; after that it returns the held list itself, so
     * later additions show through it.
     */
    public List<QuoteRequestFilter<?>> getFilters() {
        return filters;
    }

    /**
     * BundleQuoteRequest overrides this to answer true.
     */
    public boolean isBundleRequest() {
        return false;
    }
}
