/*
 * Static helpers that each build a DbcConnectionEvent, returned as a ConnectionEvent, from a
 * source and a status plus either a type, a type and a message, or a connection exception.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;

public class DbcEventFactory {

	public static ConnectionEvent createConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum status)  {
		ConnectionEvent event = new DbcConnectionEvent(source, type, status);
		return event;
	}

	public static ConnectionEvent createConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum status, String message)  {
		ConnectionEvent event = new DbcConnectionEvent(source, type, status, message);
		return event;
	}

	/**
	 * The only overload without a type argument; it carries the exception instead.
	 */
	public static ConnectionEvent createConnectionEvent(Object source, StatusEnum status, ConnectionException connectionException)  {
		ConnectionEvent event = new DbcConnectionEvent(source, status, connectionException);
		return event;
	}


}
