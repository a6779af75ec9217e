/*
 * Builds a dbc filter token that bounds the STRANGE field. The constructor stores an operator and
 * a number, and getValue joins the prefix, the sign that DbcQuoteRequestFilterUtil gives for the
 * operator, and the number. isApplicableTo accepts only the chain types listed in chainTypes.
 */
package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

/**
 * example of usage: STRANGE<100, STRANGE>:100
 */
public class DbcStrangeQuoteRequestFilter implements QuoteRequestFilter<String> {

	public DbcStrangeQuoteRequestFilter(QuoteRequestFilter.OPERATORS operator, Long strange) {
		this.operator = operator;
		this.strange = strange;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
		// Both parts are needed; if either is missing, null is returned instead of a partial
		// token. GREATER_THAN_OR_EQUAL with 100 gives "STRANGE>:100".
		if ((operator != null) && (strange != null)) {
			StringBuffer sb = new StringBuffer("STRANGE");
			sb.append(DbcQuoteRequestFilterUtil.getOperatorSign(operator));
			sb.append(strange);
			return sb.toString();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#isApplicableTo(com.caltarex.jstandard.beans.quote.QuoteRequest.CHAIN_TYPE)
	 */
	public boolean isApplicableTo(QuoteRequest.CHAIN_TYPE chainType) {
		for (QuoteRequest.CHAIN_TYPE ct: chainTypes)
			if (ct.equals(chainType))
				return true;
		
		return false;
	}

	private Long strange;

	private QuoteRequestFilter.OPERATORS operator;
	
	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
        QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS,
        QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
};
}
