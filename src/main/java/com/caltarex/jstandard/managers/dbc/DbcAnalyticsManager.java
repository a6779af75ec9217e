/*
 * Sends analytics queries to the native DbcAPI layer and routes each asynchronous reply back to
 * the listener that asked for it. request validates the query and registers the listener in
 * analyticsRequestListenerMap under the request's turnaround value. It then calls
 * DbcRequestAnalytics while holding this object's lock. processMessage handles notifications by
 * type: connect, trying and disconnect go to the base-class handlers, and an analytics response is
 * decoded, matched to its listener by turnaround, delivered once and unregistered. A disconnect
 * clears the whole map, so pending requests lose their listeners.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.structures.AnalyticsResponse;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DbcAnalyticsManager manages all the interactions with DbcAPI layer, related to Analytics.
 *
 */
class DbcAnalyticsManager extends DbcResourceManager implements AnalyticsManager, Runnable {
    private static final Log log = LogFactory.getLog(DbcAnalyticsManager.class);
    private static String EVENT_SOURCE = "DbcAnalyticsManager";
    private static String THREAD_NAME = "DbcAnalyticsManagerThread";
    /**
     * Passed unchanged to the base constructor; nothing else in this class reads it.
     */
    private static int SERVER_TO_CONNECT = 8;
    /**
     * Pending requests keyed by turnaround value. An entry lives from just before the native call
     * until its response is delivered, the call fails, or a disconnect clears the map. request
     * adds and removes entries, and processMessage reads and removes them.
     */
    private Map<Long, AnalyticsRequestListener> analyticsRequestListenerMap = new ConcurrentHashMap<Long, AnalyticsRequestListener>();

    protected DbcAnalyticsManager() {
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
    }

    @Override
    protected void initMainThread() {
        // Starts a named thread that runs this object's run method and keeps its reference in the
        // inherited thread field.
        thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        // Listeners are dropped before the base disconnect handling, and none of them gets a
        // callback for its outstanding request.
        clearRequestListenerList();
        super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }

    protected void clearRequestListenerList() {
        // The guards only skip work; clearing an empty map would also change nothing.
        if (analyticsRequestListenerMap != null && !analyticsRequestListenerMap.isEmpty()) {
            analyticsRequestListenerMap.clear();
        }
    }

    /**
     * Makes a request to the server. Before the request is placed on to the server, the listener is stored in the
     * internal data structure, for future reference.
     *
     * @param analyticsRequest The request parameters.
     * @param analyticsRequestListener The callback mechanism to let the caller know about the request.
     */
    public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener) {
        // The turnaround value doubles as the correlation key: it is the map key here, and it is
        // matched against the turnaround read back from each analytics response.
        Long key = analyticsRequest.getTurnAround();
        String query = analyticsRequest.getQuery();
        AnalyticsRequest.ANALYTICS_REQUEST_FORMAT format = analyticsRequest.getFormat();

        // Check for valid argument.
        if (key != null && query != null && query.length() > 0) {

            // A missing format falls back to JSON, so the native call always receives a format
            // code.
            if (format == null) {
                format = AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON; // default
            }

            // Check for connection status before doing anything.
            if (session == null || !session.isConnected()) {
                // Rejected before the listener is registered, so nothing needs undoing. Every
                // failure path in this method calls onRequested and then onError with the same
                // event, while success calls only onRequested.
                DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key,
                    DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                analyticsRequestListener.onRequested(event);
                analyticsRequestListener.onError(event);
                return;
            }

            if (log.isDebugEnabled()) {
                log.debug("Key: " + key + ":request:" + analyticsRequest.getQuery() + ":format:" + format);
            }

            // Registered before the native call, so a response handled by processMessage right
            // after the call already finds its listener. A second request with the same turnaround
            // replaces the earlier listener, which then never gets a response.
            analyticsRequestListenerMap.put(key, analyticsRequestListener);

            // Stays -999 when the connection is gone by the time the lock is held. In that case
            // the native call is skipped and -999 goes to find(), which resolves it to
            // DBCAPI_ERROR.UNKNOWN.
            int requestCode = -999;

            // The connection is checked again under the lock because the check above ran unlocked;
            // a Pointer.NULL connection counts as none.
            synchronized (this) {
                if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
                    requestCode = DbcAPI.dbcapi.DbcRequestAnalytics(session.getConnection(), format.getCode(), query,
                        key);
                }
            }
            // Any negative code, including the -999 sentinel, is a failure: the listener is
            // unregistered again and told through onRequested then onError, with the code mapped
            // by find.
            if (requestCode < 0) {
                analyticsRequestListenerMap.remove(key);
                final DbcStatusEvent errorEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key,
                    DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
                analyticsRequestListener.onRequested(errorEvent);
                analyticsRequestListener.onError(errorEvent);
                return;
            }

            // A non-negative code only means the request was accepted; the data arrives later
            // through processMessage, which calls onResponse.
            final DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, key,
                DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
            analyticsRequestListener.onRequested(event);

            if (log.isDebugEnabled()) {
                log.debug("After requesting to AnalyticsRequestListener(" + analyticsRequestListener.getClass().getSimpleName() + "), " +
                    "analyticsRequest(" + analyticsRequest + ") and analyticsRequestListenerMap:" + analyticsRequestListenerMap);
            }
        } else {
            // Covers a null turnaround and a null or empty query; the listener is never stored,
            // and the event carries the key even when it is null.
            final DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key,
                DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
            analyticsRequestListener.onRequested(event);
            analyticsRequestListener.onError(event);
        }
    }

    @Override
    protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength,
                                  byte[] buffer, int bufferLength) {

        final int iType = messageType;
        final int iStatus = messageStatus;
        // The key bytes become a trimmed string used by the connect, trying, disconnect and retry
        // cases; the analytics case ignores it and uses the turnaround inside the payload.
        final String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);
        final int nKeyLength = messageKeyLength;
        final byte[] buf = buffer;
        final int nLength = bufferLength;

        if (log.isDebugEnabled()) {
            log.debug("Start processing message for the message type:" + iType);
            log.debug("buffer length: " + nLength);
        }

        try {
            switch (iType) {
                // For handling the connect message.
                case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
                    super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buf, nLength);
                    break;

                // For handling the disconnect message.
                case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT:
                    // Clears all pending listeners before the base disconnect handling runs.
                    cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
                    break;

                // For handling the retry message.
                case DbcAPICodes.DBCAPI_NOTIFY_RETRY:
                    // Retry notices are only logged; pending requests stay registered.
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
                    }
                    break;

                // For handling the connecting message.
                case DbcAPICodes.DBCAPI_NOTIFY_TRYING:
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;

                // For handling the analytics data
                case DbcAPICodes.DBCAPI_NOTIFY_ANALYTICS_RESPONSE:
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" + szKey);
                    }

                    // Even when there is no response, the AnalyticsResponse structure needs at least 12 bytes.
                    if (buf != null && buf.length >= 12
                            && nLength > 0 && nLength >= 12) {
                        final AnalyticsResponse resp = new AnalyticsResponse(buf, nLength);
                        // A response whose turnaround has no registered listener is dropped
                        // without notice. This covers a reply arriving after a disconnect cleared
                        // the map, and a second reply to a request already answered.
                        if (resp != null && analyticsRequestListenerMap.containsKey(resp.getTurnaround()) ) {
                            final Long turnAround = resp.getTurnaround();
                            // Only format type 1 is recognised, as JSON; any other value hands the
                            // listener a null format.
                            final AnalyticsRequest.ANALYTICS_REQUEST_FORMAT respFormat = resp.getQueryFormatType() == 1 ?
                                AnalyticsRequest.ANALYTICS_REQUEST_FORMAT.JSON : null;
                            final AnalyticsRequestListener listener = analyticsRequestListenerMap.get(resp
                                .getTurnaround());
                            if (listener != null) {
                                final DbcAnalyticsEvent analyticsEvent = new DbcAnalyticsEvent(EVENT_SOURCE,
                                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, resp.getResponse(), respFormat);
                                analyticsEvent.setTurnAround(turnAround);
                                // onResponse runs before the entry is removed; if it throws, the
                                // entry stays and the exception leaves processMessage once the
                                // finally block has run.
                                listener.onResponse(analyticsEvent);
                                // Removing after delivery lets each turnaround be answered only
                                // once.
                                analyticsRequestListenerMap.remove(turnAround);
                            }
                        }
                    }
                    break;
                // Rest of the messages.
                default:
                    // Unknown types are logged and otherwise ignored.
                    if (log.isWarnEnabled()) {
                        log.warn("Unhandle message of type: " + iType);
                    }
                    break;
            }
        } finally {
            if (log.isDebugEnabled()) {
                log.debug("After processing size of the turnaround keys: " + analyticsRequestListenerMap.keySet());
            }

            // Cleanup buffer reference.
            buffer = null;
        }
    }
}
