/*
 * Callbacks for a news subscription: headline updates, additions, deletions and errors, the last
 * three taking a plain StatusEvent.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface NewsListener extends EventListener
{
	public void onUpdate(HeadlineEvent headlineEvent);
	public void onAdded(StatusEvent event);
	public void onDeleted(StatusEvent event);
	public void onError(StatusEvent event);
}
