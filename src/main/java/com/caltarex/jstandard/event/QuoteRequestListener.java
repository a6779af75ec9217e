/*
 * Callbacks for the stages of a quote request: requested, a response with a QuoteEvent, complete,
 * and error.
 */
package com.caltarex.jstandard.event;

public interface QuoteRequestListener 
{
	public void onRequested(SymbolEvent event);
	public void onResponse(QuoteEvent event);
	public void onComplete(SymbolEvent event);
	public void onError(StatusEvent event);
	public void onError(SymbolEvent event);
}
