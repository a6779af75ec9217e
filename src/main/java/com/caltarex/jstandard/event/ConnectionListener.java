/*
 * Callbacks for the connection lifecycle (connecting, connected, disconnecting, disconnected) plus
 * errors, each receiving a ConnectionEvent that may carry the host or the exception.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface ConnectionListener extends EventListener
{
	public void onConnecting( ConnectionEvent connectionEvent );

	public void onConnected( ConnectionEvent connectionEvent );

	public void onDisconnecting( ConnectionEvent connectionEvent );

	public void onDisconnected( ConnectionEvent connectionEvent );

	public void onError( ConnectionEvent connectionEvent );
}
