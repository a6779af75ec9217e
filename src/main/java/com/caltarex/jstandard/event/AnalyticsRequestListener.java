/*
 * Callbacks for the stages of an analytics request: requested, a response carrying an
 * AnalyticsEvent, and error.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface AnalyticsRequestListener extends EventListener
{
	public void onRequested(StatusEvent event);
	public void onResponse(AnalyticsEvent event);
	public void onError(StatusEvent event);
}
