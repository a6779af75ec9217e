/*
 * Abstract base for connection status events. One constructor records the connected host, and
 * another wraps a ConnectionException and forces the status to ERROR. Fields the chosen
 * constructor does not set stay null.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.exception.ConnectionException;

public abstract class ConnectionEvent extends StatusEvent
{
	private static final long serialVersionUID = -1412302863773089679L;
	
	private ConnectionException connectionException;
	private String connectedHost;
	
	public ConnectionEvent(Object source, StatusEnum.TYPE statusType)
	{
		super(source, statusType);
	}

	public ConnectionEvent(Object source, StatusEnum.TYPE statusType, String connectedHost)
	{
		super(source, statusType);
		this.connectedHost = connectedHost;
	}
	
	/**
	 * No status argument is taken here; ERROR is always used, so an exception-bearing event never
	 * reports SUCCESS.
	 */
	public ConnectionEvent(Object source, ConnectionException connectionException)
	{
		super(source, StatusEnum.TYPE.ERROR);
		this.connectionException = connectionException;
	}
	
	public ConnectionException getConnectionException() 
	{
		return connectionException;
	}
	
	public String getConnectedHost() 
	{
		return connectedHost;
	}
}
