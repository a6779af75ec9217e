/*
 * Builds a dbc filter token that bounds the strike. getValue writes the STRIKE prefix, then the
 * sign that DbcQuoteRequestFilterUtil gives for the stored operator, then the stored number.
 * isApplicableTo checks against chainTypes, so the token applies to stock and future option chains
 * only.
 */
package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

/**
 * examples of usage: STRIKE<100, STRIKE>:100   
 */
public class DbcStrikeQuoteRequestFilter implements QuoteRequestFilter<String> {

	public DbcStrikeQuoteRequestFilter(QuoteRequestFilter.OPERATORS operator, Long strike) {
		this.operator = operator;
		this.strike = strike;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
		
        // With a null operator or strike no token is built and null is returned; LESS_THAN with
        // 250 gives "STRIKE<250".
        if ((operator != null) && (strike != null)) {
                StringBuffer sb = new StringBuffer("STRIKE");
                sb.append(DbcQuoteRequestFilterUtil.getOperatorSign(operator));
                sb.append(strike);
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

	
	private Long strike;
	
	private QuoteRequestFilter.OPERATORS operator;

	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
            QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS,
            QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
    };
}
