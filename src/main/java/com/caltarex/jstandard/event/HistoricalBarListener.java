/*
 * Callbacks for a historical bar request. onError is overloaded, so the compile-time type of the
 * argument selects the overload.
 */
package com.caltarex.jstandard.event;

public interface HistoricalBarListener 
{
	public void onRequested(SymbolEvent symbolEvent);
	
	public void onResponse(HistoricalBarEvent historicalBarEvent);

	public void onComplete(SymbolEvent symbolEvent);

	public void onError(StatusEvent historicalBarSymbolError);

	public void onError(SymbolEvent symbolEvent);
}
