package com.caltarex.jstandard.event;

/**
 * Every callback is a no-op. A subclass overrides only the ones it needs. It is abstract, so it
 * must be subclassed even though it declares no abstract method.
 */
public abstract class ConnectionAdapter implements ConnectionListener
{
	/*
    @see ConnectionListener#onConnected(ConnectionEvent)
	 */
	public void onConnected(ConnectionEvent connectionEvent)
	{
		// Do nothing...
	}

	/*
    @see ConnectionListener#onConnecting(ConnectionEvent)
	 */
	public void onConnecting(ConnectionEvent connectionEvent)
	{
		// Do nothing...	
	}

	/*
    @see ConnectionListener#onDisconnected(ConnectionEvent)
	 */
	public void onDisconnected(ConnectionEvent connectionEvent)
	{
		// Do nothing...
	}

	/*
    @see ConnectionListener#onDisconnecting(ConnectionEvent)
	 */
	public void onDisconnecting(ConnectionEvent connectionEvent)
	{
		// Do nothing...
	}

	/*
    @see ConnectionListener#onError(ConnectionEvent)
	 */
	public void onError(ConnectionEvent connectionEvent)
	{
		// Do nothing...
	}
}
