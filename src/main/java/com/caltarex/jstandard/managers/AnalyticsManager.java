package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;

/**
 * Provides methods for requesting and processing Analytics data. 
 * Requests are made using an AnalyticsRequestListener object. 
 * An AnalyticsRequestListener object handles callbacks from the request. 
 * 
 */
public interface AnalyticsManager extends ResourceManager {
	
	/**
	 * Send an Analytics request to <code>caltaRex</code> Analytics Service
	 * 
	 * @param request AnalyticsRequest object specifying the request parameters.
	 * @param listener AnalyticsRequestListener responsible for processing callbacks.
	 */
	public void request(AnalyticsRequest request, AnalyticsRequestListener listener);
}
