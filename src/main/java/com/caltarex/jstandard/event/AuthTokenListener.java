package com.caltarex.jstandard.event;

/**
 * Unlike most listeners in this package, this does not extend EventListener.
 */
public interface AuthTokenListener
{
	// request has started, data is waiting to be sent
	public void onRequested(StatusEvent event);

	public void onResponse(AuthTokenEvent event);

	// called after all auth token data has been returned
	public void onComplete(StatusEvent event);

	public void onError(StatusEvent event);
}
