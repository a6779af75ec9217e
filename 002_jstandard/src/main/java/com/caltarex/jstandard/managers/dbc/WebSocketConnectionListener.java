/*
 * Relays each connection lifecycle event to the resource manager's own connection listener when
 * one is set, first updating the manager's status on connect and disconnect. A connect sets
 * CONNECTED. A disconnect sets WAITRETRY when the event is an error whose status code
 * shouldReconnect accepts, and CLOSED otherwise. Subclasses in this package extend it so that one
 * object handles both connection and data callbacks.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.managers.AbstractResourceManager;

import java.util.logging.Level;
import java.util.logging.Logger;

class WebSocketConnectionListener implements ConnectionListener {
	protected Logger log = Logger.getLogger(this.getClass().getName());

	private AbstractResourceManager resourceManager;


	public WebSocketConnectionListener(AbstractResourceManager resourceManager) {
		this.resourceManager = resourceManager;
	}

	@Override
	public void onConnecting(ConnectionEvent event) {
		if(resourceManager.getConnectionListener() != null) {
			resourceManager.getConnectionListener().onConnecting(event);
		}
		
	}

	@Override
	public void onConnected(ConnectionEvent event) {
		// The status is set before the outer listener runs, so that listener already reads
		// CONNECTED.
		resourceManager.getStatus().setConnectionState(DbcApiStatus.CONNECTED.name());

		if(resourceManager.getConnectionListener() != null) {
			resourceManager.getConnectionListener().onConnected(event);
		}
	}

	@Override
	public void onDisconnecting(ConnectionEvent event) {
		if(resourceManager.getConnectionListener() != null) {
			resourceManager.getConnectionListener().onDisconnecting(event);
		}
	}

	@Override
	public void onDisconnected(ConnectionEvent event) {

		// Both conditions are needed: a non-error disconnect is CLOSED whatever its code, and an
		// error with code -5 is also CLOSED, while an error with code -1 becomes WAITRETRY.
		if (event.getStatusType()==StatusEnum.TYPE.ERROR
				&& shouldReconnect(event.getStatusCode())) {
			log.info("D\u00c3\u00a9connexion r\u00c3\u00a9cup\u00c3\u00a9rable notifi\u00c3\u00a9e par le serveur caltaRex");
			resourceManager.getStatus().setConnectionState(DbcApiStatus.WAITRETRY.name());
		}
		else {
			log.info("D\u00c3\u00a9connexion notifi\u00c3\u00a9e par le serveur caltaRex " +
					"("+event.getStatusString()+" "+event.getStatusCode()+")");
			resourceManager.getStatus().setConnectionState(DbcApiStatus.CLOSED.name());
		}

		if(resourceManager.getConnectionListener() != null) {
			resourceManager.getConnectionListener().onDisconnected(event);
		}
	}

	@Override
	public void onError(ConnectionEvent event) {
		// Only logs when an exception is attached; the event is forwarded in either case.
		if (event.getConnectionException()!=null) {
			log.log(Level.WARNING, "Erreur de connexion caltaRex", event.getConnectionException());
		}

		if(resourceManager.getConnectionListener() != null) {
			resourceManager.getConnectionListener().onError(event);
		}
	}

	/**
	 * Check if client should reconnect.
	 */
	protected boolean shouldReconnect(int iStatus)
	{
		// False only for the seven listed codes; every other code, unlisted ones included, counts
		// as recoverable.
		switch (iStatus)
		{
			case -103:
			case -100:
			case -13:
			case -12:
			case -11:
			case -7:
			case -5:
				return false;
			default:
				return true;
		}
	}

}
