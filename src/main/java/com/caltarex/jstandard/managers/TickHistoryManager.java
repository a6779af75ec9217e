package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickListener;

/**
 * 
 * Provides methods for requesting and processing historical Tick data.
 * Requests ticks during a specified time interval using an
 * <b>HistoricalTickListener</b>.
 * 
 */
public interface TickHistoryManager extends ResourceManager {

	/**
	 * Request historical tick data for the specified symbol using a
	 * HistoricalTickListener, and an HistoricalTickRequest object.
	 * 
	 * @param symbol caltaRex symbol for which to request tick data.
	 * @param listener HistoricalTickListener responsible for processing
	 *            callbacks.
	 * @param request HistoricalTickRequest object defining request parameters.
	 */
	public void request(String symbol, HistoricalTickListener listener,
			HistoricalTickRequest request);
}
