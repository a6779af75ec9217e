/*
 * Maps a comparison operator to its sign in dbc filter syntax, where a trailing colon marks the
 * inclusive forms; any operator without a case yields null.
 */
package com.caltarex.jstandard.beans.quote.dbc;

import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;

public abstract class DbcQuoteRequestFilterUtil {
	public static String getOperatorSign(QuoteRequestFilter.OPERATORS operator) {
		switch (operator) {
			case GREATER_THAN: return ">";
			case GREATER_THAN_OR_EQUAL: return ">:";
			case LESS_THAN: return "<";
			case LESS_THAN_OR_EQUAL: return "<:";
		}
		
		return null;
	}	
}
