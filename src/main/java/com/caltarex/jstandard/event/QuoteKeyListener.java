/*
 * Callbacks for a quote key lookup: the requested, complete and error stages receive a
 * KeyLookupEvent, while responses arrive as a SymbolEvent.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface QuoteKeyListener extends EventListener
{
	public void onRequested( KeyLookupEvent event );
	public void onResponse( SymbolEvent event );
	public void onComplete( KeyLookupEvent event );
	public void onError( KeyLookupEvent event );
}
