/*
 * Callbacks for the stages of a content request: requested, a response carrying a ContentEvent,
 * and error.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface ContentRequestListener extends EventListener
{
	public void onRequested(StatusEvent event);
	public void onResponse(ContentEvent event);
	public void onError(StatusEvent event);
}
