package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * examples of usage: UNDER:JUN2008, UNDER:JUL2008
 */
public class DbcUnderlierQuoteRequestFilter implements QuoteRequestFilter<String> {

	public DbcUnderlierQuoteRequestFilter(Date monthYear) {
		this.monthYear = monthYear;
	}
	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. Month
		// names are always in English.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMyyyy", Locale.ENGLISH);

        // Without a date the filter yields null instead of a token.
        if (monthYear != null) {
                String value = dateFormat.format(monthYear);
                if (value != null)
                        value = value.toUpperCase();
                
                // A date in June 2008 gives "UNDER:JUN2008".
                return "UNDER:" + value; 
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
	
	private Date monthYear;
	
	/**
	 * Only futures options have an underlying contract month, so only this chain type accepts the
	 * filter.
	 */
	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
            QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
    };
}
