package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

/**
 * "SIDE:P" Put flag in dbc quote request filter syntax. It's for retrieving puts options quotes only.
 */
public class DbcPutQuoteRequestFilter implements QuoteRequestFilter<String> {

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
		
		// Fixed token; this filter takes no parameters.
		return "SIDE:P";
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#isApplicableTo(com.caltarex.jstandard.beans.quote.QuoteRequest.CHAIN_TYPE)
	 */
	public boolean isApplicableTo(QuoteRequest.CHAIN_TYPE chainType) {
		// A null chainType never matches, since equals on an enum constant is false for null.
		for (QuoteRequest.CHAIN_TYPE ct: chainTypes)
			if (ct.equals(chainType))
				return true;
		
		return false;
	}
	
	/**
	 * Puts exist only on option chains, so only these two chain types accept the filter.
	 */
	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
        QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS,
        QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
};
}
