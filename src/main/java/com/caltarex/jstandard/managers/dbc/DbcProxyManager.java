/*
 * Handles one DBC connection and dispatches its incoming notifications by message type. Connect,
 * trying and disconnect notifications go to handlers inherited from DbcResourceManager, while
 * analytics and content responses are forwarded to two sub-managers. Client requests also go
 * straight to the matching sub-manager. initMainThread copies the inherited session into both
 * sub-managers before it starts the worker thread, so the session must already exist when it runs.
 * On disconnect, both sub-managers' listener lists are cleared before the base disconnect handling
 * runs.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.managers.ProxyManager;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcProxyManager extends DbcResourceManager implements ProxyManager, Runnable
{
    private static final Log log = LogFactory.getLog(DbcProxyManager.class);

    private static String EVENT_SOURCE = "DbcProxyManager";

    private static String THREAD_NAME = "DbcProxyManagerThread";

    private static int SERVER_TO_CONNECT = 8;

    /**
     * Both sub-managers are created along with this object, but they receive the session only in
     * initMainThread.
     */
    private DbcAnalyticsManager analyticsManager = new DbcAnalyticsManager();

    private DbcContentManager contentManager = new DbcContentManager();

    public DbcProxyManager()
    {
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
    }

    /**
     * Pure delegation: the analytics manager keeps the listener, and the listener is dropped when
     * cleanUpAndDisconnect clears that manager's list.
     */
    public void request(AnalyticsRequest analyticsRequest, AnalyticsRequestListener analyticsRequestListener)
    {
        analyticsManager.request(analyticsRequest, analyticsRequestListener);
    }

    @Override
    protected void initMainThread()
    {
        // This class declares no run method, so the thread runs the one it inherits. The session
        // is handed to the sub-managers before start(), so the new thread sees it.
        thread = new Thread(this, THREAD_NAME);

        contentManager.setSession(session);
        analyticsManager.setSession(session);

        thread.start();
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect)
    {
        // The listener lists are cleared first, so pending analytics and content requests lose
        // their listeners before the base class processes the disconnect.
        analyticsManager.clearRequestListenerList();
        contentManager.clearRequestListenerList();
        super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }

    public void request(ContentRequest contentRequest, ContentRequestListener contentRequestListener)
    {
        contentManager.request(contentRequest, contentRequestListener);
    }

    /*
    *  A virtual function to process each message.
    */
    @Override
    protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength)
    {
        // The key is turned into text with Arrays.toString, so bytes {65, 66} become "[65, 66]".
        // That text is used only for logging and by the inherited handlers, while the sub-managers
        // still get the raw byte array.
        final int iType = messageType;
        final int iStatus = messageStatus;
        final String szKey = Arrays.toString(messageKey);
        final int nKeyLength = messageKeyLength;
        final int nLength = bufferLength;

        if (log.isDebugEnabled()) {
            log.debug("Start processing message for the message type:" + iType);
            log.debug("buffer length: " + nLength);
        }
        try {
            switch (iType) {
                case DbcAPICodes.DBCAPI_NOTIFY_CONNECT: { // connect
                    super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
                    break;
                }
                case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT: // disconnect
                    // The inherited MANUAL_DISCONNECT flag is passed through unchanged, whatever
                    // the status code.
                    cleanUpAndDisconnect(iStatus, szKey, this.MANUAL_DISCONNECT);
                    break;
                // Retry notifications are only logged, and no state changes.
                case DbcAPICodes.DBCAPI_NOTIFY_RETRY: // retry
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
                    }
                    break;
                case DbcAPICodes.DBCAPI_NOTIFY_TRYING: { // trying
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;
                }
                case DbcAPICodes.DBCAPI_NOTIFY_ANALYTICS_RESPONSE: { // analytics response
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_ANALYTICS_RESPONSE for :" + szKey);
                    }

                    // The sub-manager gets the original, untouched arguments rather than the
                    // locals copied above.
                    analyticsManager.processMessage(messageType, messageStatus, messageKey, messageKeyLength, buffer, bufferLength);
                    break;
                }

                case DbcAPICodes.DBCAPI_NOTIFY_CONTENT_RESPONSE: { // content response
                    if (log.isDebugEnabled()) {
                        log.debug("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :" + szKey);
                    }

                    contentManager.processMessage(messageType, messageStatus, messageKey, messageKeyLength, buffer, bufferLength);

                    break;
                }
                // Any type without a case is logged as a warning and dropped, so a new
                // notification type needs its own case here to take effect.
                default:
                    if (log.isWarnEnabled())
                        log.warn("Unhandle message of type: " + iType);
                    break;
            }
        }

        finally {
            // The finally block runs even when a handler throws, but nothing is caught, so the
            // exception still reaches the caller.
            if (log.isDebugEnabled())
                log.debug("After processing event");

            // Empty out these components
            buffer = null;
        }
    }
}
