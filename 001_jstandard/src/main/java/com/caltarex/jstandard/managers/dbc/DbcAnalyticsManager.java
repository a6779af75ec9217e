/*
 * Sends analytics queries to the native DBC API and sends each reply back to the listener that
 * asked for it. `request` checks the input and the session, then stores the listener in a
 * concurrent map under the request's turnaround key before making the native call. Native messages
 * come back through `processMessage`. Connect and trying messages go to the base class. A
 * disconnect clears every pending listener first. An analytics response is parsed, matched to its
 * listener by turnaround, delivered once, and then unregistered. `initMainThread` starts the
 * thread that runs this object.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.AnalyticsResponse;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.sun.jna.Pointer;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcAnalyticsManager extends DbcResourceManager implements AnalyticsManager, Runnable {
	
	/** The log. */
	private static final Log log = LogFactory.getLog(DbcAnalyticsManager.class);
	
	/**
	 * Passed to the base class and used as the source of every status and analytics event this
	 * manager creates.
	 */
	private static String EVENT_SOURCE = "DbcAnalyticsManager";
	
	private static String THREAD_NAME = "DbcAnalyticsManagerThread";
	
	// analytics backend server
	private static int SERVER_TO_CONNECT = 8;
	
	/**
	 * Pending listeners keyed by turnaround. `request` adds entries, a delivered response removes
	 * them, and a disconnect clears them all. Reusing a turnaround that is still pending replaces
	 * the earlier listener, so that listener never gets its response.
	 */
	private Map<Long, AnalyticsRequestListener> analyticsRequestListenerMap = new ConcurrentHashMap<Long, AnalyticsRequestListener>();
	
	
	protected DbcAnalyticsManager() {
		
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}
	
	@Override
	protected void initMainThread() {
	
		// The thread runs this object's `run` method under a fixed name, which makes it easy to
		// spot in thread dumps.
		this.thread = new Thread(this, THREAD_NAME);
		
		thread.start();
	}
	
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		
		// Listeners are dropped before the base class handles the disconnect. Requests still
		// pending at that point get no response and no error callback.
		clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}
	
	
	protected void clearRequestListenerList() {
		
		if (analyticsRequestListenerMap != null && !analyticsRequestListenerMap.isEmpty()) {
			analyticsRequestListenerMap.clear();
		}
	}

	/**
	 * Requests to server for data.
	 *
	 * @param analyticsRequest the analytics request
	 * @param analyticsRequestListener the analytics request listener
	 */
	@Override
	public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener) {
	
		Long turnAround = analyticsRequest.getTurnAround();
		
		String query = analyticsRequest.getQuery();
		
		AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format = analyticsRequest.getFormat();
		
		// The request is rejected before anything is registered. The listener gets `onRequested`
		// and then `onError`, both with the same `INVALID_PARAM` event, and the event's turnaround
		// may be null.
		if (turnAround == null || query == null || query.length() <= 0) {
			
			// Return error event if turnAround is null or query is empty or query is null
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, 
					StatusEnum.TYPE.ERROR, 
					turnAround, 
					DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			
			analyticsRequestListener.onRequested(event);
			analyticsRequestListener.onError(event);
			
			return;
		}
		
		// default is json format
		if (format == null) {
			format = AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON;
		}
		
		// A missing or disconnected session ends the request the same way, but with the
		// `NOTCONNECTED` code, and nothing is registered.
		if (session == null || !session.isConnected()) {
			
			// Return error event if it's not connected
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, 
					StatusEnum.TYPE.ERROR, 
					turnAround, 
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			
			analyticsRequestListener.onRequested(event);
			analyticsRequestListener.onError(event);
			
			return;
		} else {
			
			
			if (log.isDebugEnabled()) {
				log.debug("Key: " + turnAround + ":request:" + analyticsRequest.getQuery() + ":format:" + format);
			}
			
			// The listener is registered before the native call so that a response arriving on the
			// message thread right after the call can still be matched.
			analyticsRequestListenerMap.put(turnAround, analyticsRequestListener);
			
			// If the connection handle is null or `Pointer.NULL`, no native call happens and -999
			// is what gets passed to `find`. The listener stays registered in that case.
			int requestCode = -999;
			
			// Locks this manager so the connection handle that was checked is the one passed to
			// the native call, relative to other code that synchronizes on this object.
			synchronized (this) {
				
				if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					
					requestCode = DbcAPI.dbcapi.DbcRequestAnalytics(session.getConnection(), format.getCode(), query, turnAround);
				}
			}
			
			// update the requested
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, 
					StatusEnum.TYPE.SUCCESS, 
					turnAround, 
					DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
			
			analyticsRequestListener.onRequested(event);
			
			if (log.isDebugEnabled()) {
				
				log.debug("After requesting to AnalyticsRequestListener(" + 
						analyticsRequestListener.getClass().getSimpleName() + "), analyticsRequest(" + analyticsRequest + ") and analyticsRequestListenerMap:" + 
						this.analyticsRequestListenerMap);
			}
		}
	}

	@Override
	protected void processMessage(int messageType, int messageStatus,
			byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) {

		int type = messageType;
		
		int status = messageStatus;
		
		// `Arrays.toString` turns the key bytes into text, for example {65, 66} becomes "[65,
		// 66]". `keyLength` does not shorten the key.
		String key = Arrays.toString(messageKey);
		
		int keyLength = messageKeyLength;
		
		int length = bufferLength;

		if (log.isDebugEnabled()) {
			
			log.debug("Start processing message for the message type:" + type);
			log.debug("buffer length: " + length);
		}
		
		try {

			switch (type) {

			// DBCAPI_NOTIFY_CONNECTED
			case 0:

				super.processDbcNotifyConnectMessage(status, key, keyLength, buffer, length);

				break;
				
			// DBCAPI_NOTIFY_TRYING
			case 86:

				super.processDbcNotifyTryingMessage(status, key);
				
				break;

			// DBCAPI_NOTIFY_DISCONNECTED
			case 1:

				// Goes through this class's override, so pending listeners are cleared before the
				// base class's disconnect handling.
				this.cleanUpAndDisconnect(status, key, MANUAL_DISCONNECT);
				break;

			// DBCAPI_NOTIFY_RETRY
			case 41:
				
				if (log.isDebugEnabled()) {
					
					log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + key);
				}
				
				break;

			// DBCAPI_NOTIFY_ANALYTICS_RESPONSE
			case 96:

				if (log.isDebugEnabled()) {
					
					log.debug("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" + key);
				}

				// the response must hold at least its 12-byte header
				if (buffer != null && buffer.length >= 12 && length > 0 && length >= 12) {
					
					// The response is matched only if its parsed turnaround is a key that
					// `request` registered and that has not been removed yet.
					AnalyticsResponse resp = new AnalyticsResponse(buffer, length);
					
					if (resp != null 
							&& this.analyticsRequestListenerMap.containsKey(resp.getTurnaround())) {
						
						Long turnAround = resp.getTurnaround();
						
						// A query format type of 1 maps to `JSON`. Any other value leaves the
						// event's format null.
						AnalyticsRequest.ANALYTICS_REQUEST_FORMAT respFormat = resp.getQueryFormatType() == 1 ? AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON : null;
						
						AnalyticsRequestListener listener = this.analyticsRequestListenerMap.get(resp.getTurnaround());
						
						if (listener != null) {
							
							DbcAnalyticsEvent analyticsEvent = new DbcAnalyticsEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, resp.getResponse(), respFormat);
							
							analyticsEvent.setTurnAround(turnAround);
							
							listener.onResponse(analyticsEvent);
							
							// The entry is removed only after `onResponse` returns. If the
							// listener throws, the entry stays in the map.
							this.analyticsRequestListenerMap.remove(turnAround);							
						}
					}
				}
				
				break;
				
			default:

				if (log.isWarnEnabled()) {

					log.warn("Unhandle message of type: " + type);
				}
			}
			
		} finally {
			
			if (log.isDebugEnabled() ) {
				
				log.debug("After processing size of the turnaround keys: " + this.analyticsRequestListenerMap.keySet());
			}
			
			buffer = null;			
		}
	}
}
