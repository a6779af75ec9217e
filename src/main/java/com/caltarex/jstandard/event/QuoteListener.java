/*
 * Callbacks for a quote subscription: quote updates, symbol added or deleted, and errors with or
 * without a symbol.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface QuoteListener extends EventListener 
{
	public void onUpdate(QuoteEvent event);
	public void onAdded(SymbolEvent event);
	public void onDeleted(SymbolEvent event);
	public void onError(StatusEvent event);
	public void onError(SymbolEvent event);
}
