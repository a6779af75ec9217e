/*
 * Builds a dbc filter token on traded volume from the operator and number given to the
 * constructor. getValue joins VOL, the operator's sign and the number. isApplicableTo compares the
 * chain type against the two entries in chainTypes.
 */
package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

/**
 * examples of usage: VOL>100
 */
public class DbcVolumeQuoteRequestFilter implements QuoteRequestFilter<String> {

	public DbcVolumeQuoteRequestFilter(QuoteRequestFilter.OPERATORS operator, Long volume) {
		this.operator = operator;
		this.volume = volume;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
        // A null operator or volume returns null; GREATER_THAN with 100 traces to "VOL" + ">" +
        // "100", giving "VOL>100".
        if ((operator != null) && (volume != null)) {
                StringBuffer sb = new StringBuffer("VOL");
                sb.append(DbcQuoteRequestFilterUtil.getOperatorSign(operator));
                sb.append(volume);
                return sb.toString();
        }
        return null;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#isApplicableTo(com.caltarex.jstandard.beans.quote.QuoteRequest.CHAIN_TYPE)
	 */
	public boolean isApplicableTo(QuoteRequest.CHAIN_TYPE chainType) {
		// A null chainType matches no entry, because equals on an enum constant returns false for
		// null.
		for (QuoteRequest.CHAIN_TYPE ct: chainTypes)
			if (ct.equals(chainType))
				return true;
		
		return false;
	}
	
	private Long volume;
	
	private QuoteRequestFilter.OPERATORS operator;
	
	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
            QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS,
            QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
    };
}
