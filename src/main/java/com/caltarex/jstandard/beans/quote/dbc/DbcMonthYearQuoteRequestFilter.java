package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * examples of usage: JUN2008, JUL2008
 */
public class DbcMonthYearQuoteRequestFilter implements QuoteRequestFilter<String> {
	public DbcMonthYearQuoteRequestFilter(Date monthYear) {
		this.monthYear = monthYear;
	}
	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.quote.QuoteRequestFilter#getValue()
	 */
	public String getValue() {
		
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. "MMM"
		// uses English month names so that tokens look like "JUN2008".
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMyyyy", Locale.ENGLISH);

		// Without a date the filter yields null instead of a token.
		if (monthYear != null) {
			String value = dateFormat.format(monthYear);
			// Upper-casing turns "Jun2008" into "JUN2008".
			if (value != null)
				value = value.toUpperCase();
			
			return value; 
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
	
	private QuoteRequest.CHAIN_TYPE[] chainTypes = new QuoteRequest.CHAIN_TYPE[] {
        QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS,
        QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS,
};

}
