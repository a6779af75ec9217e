package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface NewsRequestListener extends EventListener
{
	// request has started
	public void onRequested(StatusEvent event);
	// request has been successful
	public void onResponse(HeadlineEvent event);
	/**
	 * Story results use this overload. The argument's static type chooses between the headline and
	 * story forms.
	 */
	public void onResponse(StoryEvent event);
	// called after all requests have been return in full
	public void onComplete(StatusEvent event);
	public void onError(StatusEvent event);
}
