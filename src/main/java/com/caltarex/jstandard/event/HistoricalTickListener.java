/*
 * Callbacks for a historical tick request, with one response method per element type:
 * HistoricalBar, HistoricalTickRecord and HistoricalTickRecordCID. Generic type arguments are
 * erased at runtime, so these distinct method names route each payload, and onError is overloaded
 * by event type.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;

public interface HistoricalTickListener 
{
	public void onRequested(SymbolEvent symbolEvent);
	
	public void onIntradayResponse(HistoricalTickEvent<HistoricalBar> historicalTickEvent);

	public void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> historicalTickEvent);

	public void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> historicalTickEvent);

	public void onComplete(SymbolEvent symbolEvent);

	public void onError(StatusEvent historicalBarSymbolError);

	public void onError(SymbolEvent symbolEvent);
}
