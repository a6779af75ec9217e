/*
 * Symbol event delivering a single Quote to QuoteListener.onUpdate or
 * QuoteRequestListener.onResponse; the quote is stored as passed.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.quote.Quote;

public class QuoteEvent extends SymbolEvent
{
	private static final long serialVersionUID = -593166814715309017L;

	private Quote quote;
	
	public QuoteEvent(Object source, StatusEnum.TYPE statusType, String symbol, Quote quote)
	{
		super(source, statusType, symbol);
		this.quote = quote;
	}
	
	public Quote getQuote()
	{
		return quote;
	}
}
