package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.HistoricalBarListener;

/**
 * 
 * Provides methods for requesting and processing historical bar data. <i>Requests bars during a specified
 * time interval using an <b>HistoricalBarListener</b>.</i>
 * 
 */
public interface HistoryManager extends ResourceManager {

	/**
	 * Request historical bar data for the specified symbol using a HistoricalBarListener object and HistoricalBarRequest object.
	 * 
	 * @param symbol caltaRex symbol for which to get bars.
	 * @param listener HistoricalBarListener object responsible for processing callbacks.
	 * @param request HistoricalBarRequest object specifying request parameters.
	 */
	public void request(String symbol, HistoricalBarListener listener,
			HistoricalBarRequest request);
}
