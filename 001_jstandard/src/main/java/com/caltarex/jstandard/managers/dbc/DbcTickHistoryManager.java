/*
 * Fetches historical tick, CID tick and intraday bar data through the native DBC library and hands
 * decoded results to per-request listeners. request stores the listener and request object under
 * the request's turnaround key, then issues a native call on this manager's session or, for
 * symbols the native check marks as international, on the companion international manager's
 * session. processMessage reads each response header, decodes the fixed-size records after it and
 * finds the listener by the header's turnaround key. Completion removes both map entries; a
 * more-data flag reissues the request with a moved end date. Connect and disconnect notices pass
 * through a shared MultiTickHistoryConnections object.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.responseoption.DbcBasePriceMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcLastTickMetaDataResponseOption;
import com.caltarex.jstandard.beans.responseoption.DbcPriceAdjustMetaDataResponseOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultQuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecord;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.DefaultTradeTickRecordCIDInfo;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecord;
import com.caltarex.jstandard.beans.tick.QuoteTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecord;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCID;
import com.caltarex.jstandard.beans.tick.TradeTickRecordCIDInfo;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.TickBarStructure;
import com.caltarex.jstandard.jna.structures.TickRecordCIDStructure;
import com.caltarex.jstandard.jna.structures.TickRecordStructure;
import com.caltarex.jstandard.jna.structures.TickServerResponseMxStructure;
import com.caltarex.jstandard.jna.structures.TickTradeCIDInfoStructure;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts as the Runnable for the processing thread that connect starts under THREAD_NAME.
 */
class DbcTickHistoryManager extends DbcResourceManager implements TickHistoryManager, Runnable {
    private static final Log log = LogFactory.getLog(DbcTickHistoryManager.class);

    /**
     * Static, so every event built by any instance names this source, including events for
     * requests routed to the international manager.
     */
    protected static String EVENT_SOURCE = "DbcTickHistoryManager";
    /**
     * Key under which a manager registers in multiConnections and reports connect and error
     * notices; the international manager is registered under its own value of this field.
     */
    protected String myEventId = "DbcTickHistoryManager";
    private static String THREAD_NAME = "DbcTickHistoryManagerThread";
    /**
     * Server selector handed to the superclass constructor and again to connectForSession when a
     * session is opened.
     */
    private static int SERVER_TO_CONNECT = 2;

    /**
     * Listener per outstanding request, keyed by turnaround; entries are added in request and
     * removed on completion, on an unknown data type, or on a failed native call.
     */
    protected Map<Long, HistoricalTickListener> requestListenerList;
    /**
     * Request object per turnaround key, kept beside the listener so a more-data response can
     * reissue the same request with a moved end date.
     */
    protected Map<Long, HistoricalTickRequest> requestList;
    /**
     * Created only when international history is enabled; request and connect use it only under
     * the same flag, so it stays null otherwise.
     */
    private DbcInternationalTickHistoryManager internationalTickHistoryManager;
    private String connectedHost;
    /**
     * Read once in the constructor; when false, every symbol goes through this manager and no
     * international connection is made.
     */
    private boolean internationalEnabled;
    protected MultiTickHistoryConnections multiConnections;

    /**
     * Main constructor for having usual connections
     */
    protected DbcTickHistoryManager() {
        // Each manager gets its own concurrent maps, so entries can be added and removed from
        // different threads without extra locking.
        this(new ConcurrentHashMap<Long, HistoricalTickListener>(), new ConcurrentHashMap<Long, HistoricalTickRequest>());

        multiConnections = new MultiTickHistoryConnections();
        // Registering this manager first makes it reachable through multiConnections for connect,
        // error and clear calls.
        multiConnections.add(myEventId, this);

        // The delegated constructor has already read internationalEnabled from configuration, so
        // this test sees the configured value.
        if (internationalEnabled) {
            // The international manager receives its own maps but the same multiConnections, so
            // notices from both sessions are gathered in one object.
            internationalTickHistoryManager = new DbcInternationalTickHistoryManager(new ConcurrentHashMap<Long, HistoricalTickListener>(), new ConcurrentHashMap<Long, HistoricalTickRequest>(), multiConnections);
            multiConnections.add(internationalTickHistoryManager.myEventId, internationalTickHistoryManager);
        }
    }

    /**
     * Constructor taking the request maps to use
     */
    protected DbcTickHistoryManager(Map<Long, HistoricalTickListener> requestListenerList, Map<Long, HistoricalTickRequest> requestList) {
        super(EVENT_SOURCE, SERVER_TO_CONNECT);

        // Defaults to true when the key is absent from the configuration.
        this.internationalEnabled = ResourceConfig.getInstance().getBoolean("jstandard.DBC.InternationalTickHistory.enable", true);

        this.requestListenerList = requestListenerList;
        this.requestList = requestList;
    }

    @Override
    public void request(String symbol, HistoricalTickListener historicalTickListener, HistoricalTickRequest tickRequest) {
        // The turnaround value ties later responses back to this listener, so each outstanding
        // request needs a distinct value; a duplicate replaces the earlier listener and request in
        // the maps.
        Long turnAround = tickRequest.getTurnAround();
        // This manager's own session is checked before any routing, so even an international
        // symbol is refused while it is down. A refused request gets onRequested and then onError
        // with a NOTCONNECTED code.
        if (session == null || !session.isConnected() || symbol == null || symbol.length() <= 0) {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            historicalTickListener.onRequested(symbolEvent);
            historicalTickListener.onError(symbolEvent);
            return;
        }
        // A missing server turnaround is sent to the native call as 0.
        Long serverTurnAround = 0L;
        if (tickRequest.getServerTurnAround() != null) {
            serverTurnAround = tickRequest.getServerTurnAround();
        }
        /**
         * Connection pointer to store the right connection to use for making the request
         */
        Pointer connectionToUse = Pointer.NULL;
        DbcSession sessionToUse = null;
        Map<Long, HistoricalTickListener> requestListenerListToUse = null;
        Map<Long, HistoricalTickRequest> requestListToUse = null;
        // A zero result from the native symbol check selects the international manager's session
        // and maps; with the flag off the check is skipped.
        if (internationalEnabled && DbcAPI.dbcapi.DbcIsInternationalSymbol(symbol) == 0) {
            // International symbol
            log.debug("Requested symbol is international: " + symbol);
            sessionToUse = internationalTickHistoryManager.session;
            // A null international session leaves connectionToUse null, which skips the native
            // call below and so ends in the error path.
            connectionToUse = (internationalTickHistoryManager.session != null ? internationalTickHistoryManager.session.getConnection() : null);
            requestListenerListToUse = internationalTickHistoryManager.requestListenerList;
            requestListToUse = internationalTickHistoryManager.requestList;
        } else {
            // Not international symbol
            sessionToUse = session;
            connectionToUse = (session != null ? session.getConnection() : null);
            requestListenerListToUse = requestListenerList;
            requestListToUse = requestList;
        }
        if (log.isDebugEnabled()) {
            log.debug("Key: " + turnAround + ":symbol:" + symbol + ":options:" + tickRequest);
        }
        // Entries are stored before the native call so a response handled right after it can
        // already find its listener; the failure branch below removes them again.
        requestListenerListToUse.put(turnAround, historicalTickListener);
        requestListToUse.put(turnAround, tickRequest);
        // If no usable session or connection pointer is found, no native call is made and -999 is
        // passed to find. That case and any negative native return report ERROR and unmap the request.
        int requestCode = -999;
        // Serialises native request calls through this manager, including reissued requests coming
        // from processMessage on a more-data response.
        synchronized (this) {
            if (sessionToUse != null && connectionToUse != null && connectionToUse != Pointer.NULL) {
                String optionsString = null;

                // Intraday periods ask for bars with the request's bar length; every other period
                // asks for tick data. DbcUtil turns the options and bar count into the option
                // string and both dates into integers.
                if (tickRequest.getPeriod().equals(HistoricalTickRequest.PERIOD.INTRADAY)) {
                    optionsString = DbcUtil.convertToIntradayHistType(tickRequest.getOptions(), tickRequest.getBarCount());
                    // Performing requestBarDataMx to get Intraday historical data.
                    requestCode = DbcAPI.dbcapi.DbcRequestBarDataMx(connectionToUse, symbol, DbcUtil.convertDateToInteger(tickRequest.getBeginDate()), DbcUtil.convertDateToInteger(tickRequest.getEndDate()), tickRequest.getIntradayBarLength(), optionsString, new NativeLong(turnAround), serverTurnAround);
                } else {
                    optionsString = DbcUtil.convertToTickHistType(tickRequest.getOptions(), tickRequest.getBarCount());
                    // Performing requestTicDataMx to get Tick historical data.
                    requestCode = DbcAPI.dbcapi.DbcRequestTicDataMx(connectionToUse, symbol, DbcUtil.convertDateToInteger(tickRequest.getBeginDate()), DbcUtil.convertDateToInteger(tickRequest.getEndDate()), optionsString, new NativeLong(turnAround), serverTurnAround);
                }

                if (log.isDebugEnabled()) {
                    log.debug("After subscribing to HistoricalBarListener(" + historicalTickListener.getClass().getSimpleName() + "), Symbol(" + symbol + "), and Options(" + optionsString + ") requestListenerList:" + requestListenerListToUse);
                }
            }
        }
        // A negative native code, or -999 when no call was made, unmaps the request and reports
        // onRequested and onError with the code looked up through DbcCodes.
        if (requestCode < 0) {
            requestListenerListToUse.remove(turnAround);
            requestListToUse.remove(turnAround);
            DbcSymbolEvent errorEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
            historicalTickListener.onRequested(errorEvent);
            historicalTickListener.onError(errorEvent);
            return;
        }
        // Success here only means the native call accepted the request; records, errors and
        // completion arrive later through processMessage.
        DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
        historicalTickListener.onRequested(symbolEvent);
    }

    /**
     * Left empty; the processing thread is created and started in the protected connect instead.
     */
    @Override
    protected void initMainThread() {
    }

    @Override
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        // The listener is handed to multiConnections first so notices raised while either session
        // connects can reach it.
        multiConnections.setConnectionListener(connectionListener);

        if (log.isDebugEnabled()) {
            log.debug("connecting to tick server");
        }
        connect(myEventId, THREAD_NAME, SERVER_TO_CONNECT, connectionSettings, connectionListener);

        if (internationalEnabled) {
            if (log.isDebugEnabled()) {
                log.debug("connecting to international tick server");
            }
            // The international manager connects with the same settings and listener after this
            // one; an exception thrown by the first connect skips it.
            internationalTickHistoryManager.connect(connectionSettings, connectionListener);
        }
    }

    protected void connect(String eventSource, String threadName, int serverToConnect, ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        // Both arguments are required before any state changes.
        if (connectionSettings == null || connectionListener == null) {
            throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");
        }
        // An already connected session only triggers a connected notification through
        // multiConnections; no new session or thread is created.
        if (session != null && session.isConnected()) {
            multiConnections.notifyConnected();
            return;
        }
        // A session that exists but is not connected falls through both checks, so nothing is
        // done.
        if (session == null) {
            int connectStatus = 0;
            ConnectionException connException = null;
            // The second null check inside the lock keeps two concurrent callers from each
            // creating a session and starting a thread.
            synchronized (this) {
                if (session == null) {
                    setConnectionListener(connectionListener);
                    setConnectionSettings(connectionSettings);
                    if (log.isDebugEnabled()) {
                        log.debug("connecting");
                    }
                    session = new DbcSession(connectionSettings, eventSource);
                    try {
                        // A connection exception is held instead of thrown so the thread still
                        // starts and the failure is reported to the listener below.
                        connectStatus = super.connectForSession(serverToConnect);
                    } catch (ConnectionException ce) {
                        connException = ce;
                    }
                    // The thread runs this object and is started whether or not connectForSession
                    // threw; the error path below stops it again with interruptAndWait.
                    thread = new Thread(this, threadName);
                    thread.start();
                }
            }
            // A session already marked connected skips this reporting. Otherwise a clean start
            // reports onConnecting with the returned status, while a failure reports onConnecting
            // and onError with the exception code mapped through DbcCodes.
            if (session != null && !session.isConnected()) {
                if (connException == null) {
                    ConnectionEvent event = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(connectStatus));
                    getConnectionListener().onConnecting(event);
                } else {
                    ConnectionEvent event = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
                    getConnectionListener().onConnecting(event);
                    ConnectionEvent eventError = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
                    getConnectionListener().onError(eventError);
                    if (log.isInfoEnabled()) log.info("Calling interruptAndWait inside connect from DbcTickHistoryManager");
                    interruptAndWait();
                }
            }
        }
    }

    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        // Also reached from processMessage for the disconnect notice, with MANUAL_DISCONNECT as
        // the flag.
        disconnect(iStatus, szKey, manualDisconnect);
    }

    /**
     * When manualConnect is true, or the superclass says not to reconnect on this status, the
     * event queue is stopped; otherwise the session is prepared for an automatic reconnect.
     */
    protected void disconnect(int disconnectingStatus, String szKey, boolean manualConnect) {
        if (log.isDebugEnabled()) log.debug("ServerConnection to server lost ....... [status=]:" + disconnectingStatus);
        if (log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey);
        if (log.isDebugEnabled()) log.debug("message key: " + szKey);
        // Pending requests are cleared through multiConnections before any listener hears of the
        // disconnect.
        multiConnections.clearRequestLists();

        // Without a session there is nothing to mark; only onDisconnected is sent, and only when a
        // listener is set.
        if (session == null) {
            if (getConnectionListener() != null) {
                ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
                getConnectionListener().onDisconnected(disconnectedEvent);
            }
            return;
        }

        ConnectionEvent disconnectingEvent = null;
        // Status 0 reports a SUCCESS disconnecting event; any other status is reported as ERROR
        // with the code looked up through DbcCodes.
        if (disconnectingStatus == 0) {
            disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
        } else {
            disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(disconnectingStatus));
        }
        getConnectionListener().onDisconnecting(disconnectingEvent);

        if (!manualConnect && super.shouldReconnect(disconnectingStatus)) {
            if (log.isDebugEnabled()) log.debug("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey);
            // The host is cleared so getConnectedHost returns null until the next successful
            // connect notice.
            setConnectedHost(null);
            // Clear disconnectingErrors recorded since last successful connection.
            multiConnections.clearErrorsMap();
            // The session object is kept but marked disconnected; connect creates a new session
            // only when the field is null.
            session.setConnected(false);
            ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
            getConnectionListener().onDisconnected(disconnectedEvent);
        } else {
            /** If we are suppose to stop processing events call this */
            multiConnections.stopEventQueue();
        }
    }

    protected void clearRequestList() {
        // Null and empty maps are left untouched.
        if (requestList != null && !requestList.isEmpty()) {
            requestList.clear();
        }
    }

    protected void clearRequestListenerList() {
        if (requestListenerList != null && !requestListenerList.isEmpty()) {
            requestListenerList.clear();
        }
    }

    @Override
    protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) {
        int iType = messageType;
        int iStatus = messageStatus;
        // Arrays.toString gives the bracketed list of byte values; szKey is used for logging and
        // passed on to the disconnect and trying handlers.
        String szKey = Arrays.toString(messageKey);
        int nKeyLength = messageKeyLength;
        int nLength = bufferLength;

        String symbol = null;
        // Both flags are set from the response header and decide whether a request ends, waits for
        // more chunks, or is reissued.
        boolean messageCompleted = false;
        boolean moreData = false;
        Long messageTurnaroundKey = null;

        if (log.isDebugEnabled()) log.debug("Start processing message for the message type:" + iType);
        if (log.isDebugEnabled()) log.debug("buffer length: " + nLength);
        try {
            switch (iType) {
                case 0: { // DBCAPI_NOTIFY_CONNECT
                    if (log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey);

                    // check to see if manual reconnect
                    boolean manualReconnect = MANUAL_DISCONNECT;
                    if (!manualReconnect && !super.shouldReconnect(iStatus)) {
                        manualReconnect = true; //make sure no loop
                    }
                    if (iStatus == 0) {
                        // On status 0 the buffer holds the host text, stored before
                        // multiConnections is told of the connection.
                        String host = DbcUtil.convertBufferToString(buffer, nLength);
                        setConnectedHost(host);
                        multiConnections.connect(myEventId, manualReconnect);
                    } else {
                        // A nonzero connect status goes to multiConnections as an error for this
                        // manager's key.
                        multiConnections.error(myEventId, iStatus, manualReconnect);
                    }
                    break;
                }
                case 1: // DBCAPI_NOTIFY_DISCONNECT
                    cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
                    break;
                case 41: { // DBCAPI_NOTIFY_RETRY
                    // Retry notices are only logged; no state changes.
                    if (log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);

                    break;
                }
                // tick server responses
                case 82:
                // Both types share one layout: a TickServerResponseMxStructure header followed by
                // m_iCount fixed-size records. A buffer shorter than the header is skipped without
                // any listener call.
                case 83: {
                    if (log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX for :" + szKey);
                    int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
                    if (nLength > 0 && nLength >= tickResponseHeaderSize) {
                        // Only the first SIZE bytes are copied for the header; records are read
                        // from the bytes after it.
                        TickServerResponseMxStructure tickResponseHeader = new TickServerResponseMxStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, 0, TickServerResponseMxStructure.SIZE));
                        messageTurnaroundKey = new Long(tickResponseHeader.m_pTurnaround);
                        // The header's turnaround is the key used for every map lookup and removal
                        // for this response.
                        symbol = new String(DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szSymbol));
                        //For control the complete flag.
                        if ((tickResponseHeader.m_iFlags & 0xf0000000 & 0x10000000) > 0) {
                            messageCompleted = true;
                        }
                        //For control the more data flag.
                        if ((tickResponseHeader.m_iFlags & 0xf0000000 & 0x20000000) > 0) {
                            messageCompleted = false;
                            moreData = true;
                        }
                        if (log.isDebugEnabled()) log.debug("DM - TickServerResponseMxStructure:" + tickResponseHeader);
                        // The low byte picks the record layout: 2 for 40-byte tick records, 4 for
                        // 96-byte CID records and 1 for 56-byte bars; any other value is reported
                        // as an error.
                        int dataType = (tickResponseHeader.m_iFlags & 0x000000FF);

                        if (dataType == 2) {
                            List<HistoricalTickRecord> records = new ArrayList<HistoricalTickRecord>();
                            if (log.isDebugEnabled()) log.debug("The data response is of type TickRecordStructure.");
                            int recordCount = boundedRecordCount(tickResponseHeader.m_iCount, tickResponseHeaderSize, 40, buffer, nLength);
                            for (int recordNo = 0; recordNo < recordCount; recordNo++) {
                                // Record n starts right after the header at n times the record
                                // size; with 40-byte records, record n = 2 spans header+80 up to
                                // header+120.
                                int from = tickResponseHeaderSize + (40 * recordNo);
                                int to = from + 40;
                                TickRecordStructure recordStructure = new TickRecordStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));
                                // Bit 1 of uFlags marks a trade; every other record is decoded as
                                // a quote.
                                if ((recordStructure.uFlags & 1L) == 1L) {
                                    records.add(createTradeTickRecordFromStructure(symbol, recordStructure));
                                } else {
                                    records.add(createQuoteTickRecordFromStructure(symbol, recordStructure));
                                }
                            }
                            if (log.isDebugEnabled()) log.debug("HistoricalTickRecord list size: " + records.size());
                            // The lookup uses this manager's own map; with no listener the decoded
                            // records are dropped.
                            HistoricalTickListener historicalTickListener = requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                // Return code 0 delivers the records; a nonzero code sends onError
                                // for this chunk, and onComplete follows only when the completion
                                // bit is set.
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalTickRecord> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecord>(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), records);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);
                                    historicalTickListener.onTickRecordResponse(historicalTickEvent);
                                    // Only a completed response removes the map entries, so
                                    // intermediate chunks keep the listener reachable for the
                                    // chunks that follow.
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey, DbcCodes.DBCAPI.SUCCESS));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));

                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }
                        } else if (dataType == 4) {
                            List<HistoricalTickRecordCID> cidRecords = new ArrayList<HistoricalTickRecordCID>();
                            if (log.isDebugEnabled()) log.debug("The data response is of type TickRecordCIDStructure. of size: " + tickResponseHeader.m_iCount);

                            int recordCount = boundedRecordCount(tickResponseHeader.m_iCount, tickResponseHeaderSize, 96, buffer, nLength);
                            for (int recordNo = 0; recordNo < recordCount; recordNo++) {
                                int from = tickResponseHeaderSize + (96 * recordNo);
                                int to = from + 96;
                                TickRecordCIDStructure recordCIDStructure = new TickRecordCIDStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));

                                // The info flag 0x40000 is tested before the trade bit, so a
                                // record with both set becomes an INFO record.
                                if ((recordCIDStructure.uFlags & 0x40000L) == 0x40000L) {
                                    cidRecords.add(createInfoTickRecordCIDFromStructure(symbol, recordCIDStructure));

                                } else if ((recordCIDStructure.uFlags & 1L) == 1L) {
                                    cidRecords.add(createTradeTickRecordCIDFromStructure(symbol, recordCIDStructure));
                                } else {
                                    cidRecords.add(createQuoteTickRecordCIDFromStructure(symbol, recordCIDStructure));
                                }
                            }
                            HistoricalTickListener historicalTickListener = requestListenerList.get(messageTurnaroundKey);

                            if (historicalTickListener != null) {
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalTickRecordCID> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecordCID>(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), cidRecords);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);
                                    historicalTickListener.onTickRecordCIDResponse(historicalTickEvent);
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey, DbcCodes.DBCAPI.SUCCESS));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }
                        } else if (dataType == 1) {
                            List<HistoricalBar> intradayBars = new ArrayList<HistoricalBar>();
                            if (log.isDebugEnabled()) log.debug("The data response is of type TickBarStructure of size: " + tickResponseHeader.m_iCount);
                            int recordCount = boundedRecordCount(tickResponseHeader.m_iCount, tickResponseHeaderSize, 56, buffer, nLength);
                            for (int recordNo = 0; recordNo < recordCount; recordNo++) {
                                int from = tickResponseHeaderSize + (56 * recordNo);
                                int to = from + 56;
                                TickBarStructure tickBarStructure = new TickBarStructure(com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, from, to));
                                if (log.isDebugEnabled()) log.debug("TickBarStructure #:" + (recordNo + 1) + "value : " + tickBarStructure);
                                // The header's options string is parsed for every bar, so base
                                // price and price-adjust metadata, when present, are attached
                                // alike to each bar of the response.
                                intradayBars.add(createIntradayHistoricalBarFromStructure(symbol, tickBarStructure, DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szOptions, true)));
                            }

                            if (log.isDebugEnabled()) log.debug("For symbol :" + symbol + ": HistoricalBar list size: " + intradayBars.size());

                            HistoricalTickListener historicalTickListener = requestListenerList.get(messageTurnaroundKey);

                            if (historicalTickListener != null) {
                                if (tickResponseHeader.m_iReturnCode == 0) {
                                    HistoricalTickEvent<HistoricalBar> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalBar>(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), intradayBars);
                                    historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                    historicalTickEvent.setTurnAround(messageTurnaroundKey);
                                    historicalTickEvent.setLastHistoricalTickList(messageCompleted);

                                    historicalTickListener.onIntradayResponse(historicalTickEvent);
                                    if (messageCompleted) {
                                        // Unlike the tick and CID branches, the completion event
                                        // here carries the server return code mapped through
                                        // TICSRV_RESPONSE.
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode)));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                } else {
                                    historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                    if (messageCompleted) {
                                        historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                        requestListenerList.remove(messageTurnaroundKey);
                                        requestList.remove(messageTurnaroundKey);
                                    }
                                }
                            }
                        } else {
                            // For an unknown data type, onError carries that type code and
                            // onComplete the return code; both entries are removed even when the
                            // completion bit is not set.
                            HistoricalTickListener historicalTickListener = requestListenerList.get(messageTurnaroundKey);
                            if (historicalTickListener != null) {
                                historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dataType)));
                                historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
                                requestListenerList.remove(messageTurnaroundKey);
                                requestList.remove(messageTurnaroundKey);
                            }
                        }
                        // Runs after delivery, and because moreData clears messageCompleted, the
                        // entries are still present for the reissue.
                        if (moreData) {
                            HistoricalTickListener historicalTickListener = requestListenerList.get(messageTurnaroundKey);
                            HistoricalTickRequest historicalTickRequest = requestList.get(messageTurnaroundKey);
                            // m_tEnd is in seconds and Date expects milliseconds; a value of 90
                            // becomes 90000 ms after the epoch.
                            long endDateMilliseconds = tickResponseHeader.m_tEnd * 1000L;
                            Date endDate = new Date(endDateMilliseconds);
                            if (historicalTickListener != null && historicalTickRequest != null) {
                                // The stored request object is changed in place, so the next
                                // request ends where the server stopped and keeps the same
                                // turnaround key; a zero server turnaround leaves the stored one
                                // unchanged.
                                historicalTickRequest.setEndDate(endDate);
                                if (tickResponseHeader.m_pServerTurnaround != 0) {
                                    historicalTickRequest.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
                                }
                                if (log.isDebugEnabled()) log.debug("Making recursive request with begin time: " + historicalTickRequest.getBeginDate() + " and end time: " + historicalTickRequest.getEndDate() + " as more data flag is on.");
                                // request re-registers the same key, re-enters the synchronized
                                // block and, if the native call fails, removes the entries and
                                // reports the error to the listener.
                                request(symbol, historicalTickListener, historicalTickRequest);
                            }
                            moreData = false;
                        }
                    }
                    break;
                }
                case 86: {
                    // Type 86 is handled entirely by the superclass with the status and key.
                    super.processDbcNotifyTryingMessage(iStatus, szKey);
                    break;
                }

                default: {
                    // Unrecognised types are logged and otherwise ignored.
                    if (log.isWarnEnabled()) log.warn("Unhandle message of type: " + iType);
                    break;
                }
            }
        } finally {
            // Clears only the local parameter; the caller's array is unaffected.
            buffer = null;
        }
    }

    /**
     * Limits the record count announced in a response header to the records that fit in the received buffer
     */
    private static int boundedRecordCount(int count, int headerSize, int recordSize, byte[] buffer, int bufferLength) {
        if (buffer == null || count <= 0) {
            return 0;
        }
        int available = Math.min(bufferLength, buffer.length) - headerSize;
        if (available <= 0) {
            return 0;
        }
        return Math.min(count, available / recordSize);
    }

    /**
     * Creates HistoricalTickRecordCID instance from structure of type QuoteTickRecordCID
     */
    private HistoricalTickRecordCID<QuoteTickRecordCID> createQuoteTickRecordCIDFromStructure(String symbol, TickRecordCIDStructure recordCIDStructure) {
        // Copies bid and ask prices, sizes, exchanges and both price and volume qualifiers from
        // data.sTickQuoteCID, then the shared time, flags, line and sequence fields from the outer
        // structure.
        HistoricalTickRecordCID<QuoteTickRecordCID> record = new DefaultHistoricalTickRecordCID<QuoteTickRecordCID>();
        QuoteTickRecordCID recordValue = new DefaultQuoteTickRecordCID();

        recordValue.setAskExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cAskExchange));
        recordValue.setAskPrice(recordCIDStructure.data.sTickQuoteCID.dAskPrice);
        recordValue.setAskSize(recordCIDStructure.data.sTickQuoteCID.iAskSize);
        recordValue.setBidExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickQuoteCID.cBidExchange));
        recordValue.setBidPrice(recordCIDStructure.data.sTickQuoteCID.dBidPrice);
        recordValue.setBidSize(recordCIDStructure.data.sTickQuoteCID.iBidSize);
        recordValue.setBidQualifiers(recordCIDStructure.data.sTickQuoteCID.bidqualifiers);
        recordValue.setBidVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.bidvolqualifiers);
        recordValue.setAskQualifiers(recordCIDStructure.data.sTickQuoteCID.askqualifiers);
        recordValue.setAskVolumeQualifiers(recordCIDStructure.data.sTickQuoteCID.askvolqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);
        return record;

    }

    /**
     * Creates HistoricalTickRecordCID instance from structure of type TradeTickRecordCID
     */
    private HistoricalTickRecordCID<TradeTickRecordCID> createTradeTickRecordCIDFromStructure(String symbol, TickRecordCIDStructure recordCIDStructure) {
        // Total volume comes from the cumulative volume uCumVolume and the average price from
        // dVWAP; the shared header fields match those of the quote variant.
        HistoricalTickRecordCID<TradeTickRecordCID> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCID>();
        TradeTickRecordCID recordValue = new DefaultTradeTickRecordCID();

        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickTradeCID.cTradeExchange));
        recordValue.setPrice(recordCIDStructure.data.sTickTradeCID.dTradePrice);
        recordValue.setVolume(recordCIDStructure.data.sTickTradeCID.iTradeVolume);
        recordValue.setTotalVolume(recordCIDStructure.data.sTickTradeCID.uCumVolume);
        recordValue.setVolumeWeightedAveragePrice(recordCIDStructure.data.sTickTradeCID.dVWAP);
        recordValue.setQualifiers(recordCIDStructure.data.sTickTradeCID.qualifiers);
        recordValue.setVolumeQualifiers(recordCIDStructure.data.sTickTradeCID.volqualifiers);

        record.setSymbol(symbol);
        record.setTime(recordCIDStructure.getDate());
        record.setFlags(recordCIDStructure.uFlags);
        record.setLineId(recordCIDStructure.LineID);
        record.setSequenceSeries(recordCIDStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDStructure.SequenceNumber);
        record.setExchangeTime(recordCIDStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);
        if (log.isDebugEnabled()) log.debug("HistoricalTickRecordCID value : " + record);
        return record;
    }

    /**
     * Creates HistoricalTickRecordCIDInfo instance from structure of type TradeTickRecordCIDInfo
     */
    private HistoricalTickRecordCID<TradeTickRecordCIDInfo> createInfoTickRecordCIDFromStructure(String symbol, TickRecordCIDStructure recordCIDInfoStructure) {
        // Reads the sTickTradeCIDInfo view, which adds the previous sequence number to exchange,
        // price and volume, and types the record INFO.
        HistoricalTickRecordCID<TradeTickRecordCIDInfo> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCIDInfo>();
        DefaultTradeTickRecordCIDInfo recordValue = new DefaultTradeTickRecordCIDInfo();

        TickTradeCIDInfoStructure struct = recordCIDInfoStructure.data.sTickTradeCIDInfo;

        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(struct.cTradeExchange));
        recordValue.setPrevSequenceNumber(struct.uPrevSeq);
        recordValue.setPrice(struct.dTradePrice);
        recordValue.setVolume(struct.iTradeVolume);

        record.setSymbol(symbol);
        record.setTime(recordCIDInfoStructure.getDate());
        record.setFlags(recordCIDInfoStructure.uFlags);
        record.setLineId(recordCIDInfoStructure.LineID);
        record.setSequenceSeries(recordCIDInfoStructure.SequenceSeries);
        record.setSequenceNumber(recordCIDInfoStructure.SequenceNumber);
        record.setExchangeTime(recordCIDInfoStructure.getExchangeDate());
        record.setType(HistoricalTickRecord.TYPE.INFO);
        record.setValue(recordValue);
        if (log.isDebugEnabled()) log.debug("HistoricalTickRecordCIDInfo value : " + record);
        return record;
    }

    /**
     * Creates HistoricalBar based instance from structure of type TickBarStructure
     */
    private HistoricalBar createIntradayHistoricalBarFromStructure(String symbol, TickBarStructure tickBarStructure, String optionsString) {
        // Close is taken from dLast and volume is widened to Double; each metadata item is
        // attached only when its parser returns non-null.
        IntradayHistoricalBar historicalBar = new IntradayHistoricalBar();
        historicalBar.setSymbol(symbol);
        historicalBar.setBarLength(tickBarStructure.iBarLength);
        historicalBar.setDate(tickBarStructure.getDate());
        historicalBar.setHigh(tickBarStructure.dHigh);
        historicalBar.setOpen(tickBarStructure.dOpen);
        historicalBar.setLow(tickBarStructure.dLow);
        historicalBar.setClose(tickBarStructure.dLast);
        historicalBar.setVolume(new Double(tickBarStructure.iVolume));
        // Flag 0x100 marks a bar carrying a partial last tick in the options string
        if ((tickBarStructure.uFlags & 0x100L) == 0x100L) {
            // The parsed tick is typed TRADE, points back to this bar as its value, and is also
            // registered as LASTTIC metadata.
            PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick = DbcUtil.parsePartialLastTickString(optionsString);
            if (partialLastTick != null) {
                partialLastTick.setSymbol(symbol);
                partialLastTick.setType(HistoricalTickRecord.TYPE.TRADE);
                partialLastTick.setValue(historicalBar);
                historicalBar.setPartialLastTick(partialLastTick);
                if (log.isDebugEnabled()) {
                    log.debug("Partial last tick value received: " + partialLastTick);
                }
                historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.LASTTIC, new DbcLastTickMetaDataResponseOption(partialLastTick));
            }
        }
        Double basePrice = DbcUtil.parseBasePriceFromOptionsString(optionsString);
        if (basePrice != null) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.BASE_PRICE, new DbcBasePriceMetaDataResponseOption(basePrice));
        }

        PriceVolumeAdjustmentRecord priceVolumeAdjustmentRecord = DbcUtil.parsePriceAdjustFromOptionsString(optionsString);
        if (priceVolumeAdjustmentRecord != null) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.PRICE_ADJUST, new DbcPriceAdjustMetaDataResponseOption(priceVolumeAdjustmentRecord));
        }

        if (log.isDebugEnabled()) log.debug("IntradayHistoricalBar value : " + historicalBar);
        return historicalBar;
    }

    /**
     * Creates HistoricalTickRecord instance from structure of type TradeTickRecord
     */
    private HistoricalTickRecord<TradeTickRecord> createTradeTickRecordFromStructure(String symbol, TickRecordStructure recordStructure) {
        // Plain tick records carry only symbol, time, type and value; none of the flags, line or
        // sequence fields of the CID variants are set.
        HistoricalTickRecord<TradeTickRecord> record = new DefaultHistoricalTickRecord<TradeTickRecord>();
        TradeTickRecord recordValue = new DefaultTradeTickRecord();
        recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sTrade.cTradeExchange));
        recordValue.setPrice(recordStructure.data.sTrade.dTradePrice);
        recordValue.setVolume(recordStructure.data.sTrade.iTradeVolume);
        recordValue.setTotalVolume(recordStructure.data.sTrade.uCumVolume);
        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setType(HistoricalTickRecord.TYPE.TRADE);
        record.setValue(recordValue);
        return record;
    }

    /**
     * Creates HistoricalTickRecord instance from structure of type QuoteTickRecord
     */
    private HistoricalTickRecord<QuoteTickRecord> createQuoteTickRecordFromStructure(String symbol, TickRecordStructure recordStructure) {
        // Copies bid and ask price, size and exchange only; no qualifiers are copied here.
        HistoricalTickRecord<QuoteTickRecord> record = new DefaultHistoricalTickRecord<QuoteTickRecord>();

        QuoteTickRecord recordValue = new DefaultQuoteTickRecord();

        recordValue.setAskExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cAskExchange));
        recordValue.setAskPrice(recordStructure.data.sQuote.dAskPrice);
        recordValue.setAskSize(recordStructure.data.sQuote.iAskSize);
        recordValue.setBidExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cBidExchange));
        recordValue.setBidPrice(recordStructure.data.sQuote.dBidPrice);
        recordValue.setBidSize(recordStructure.data.sQuote.iBidSize);

        record.setSymbol(symbol);
        record.setTime(recordStructure.getDate());
        record.setType(HistoricalTickRecord.TYPE.QUOTE);
        record.setValue(recordValue);
        return record;
    }

    /**
     * Holds the host text from the last successful connect notice; null before that and after a
     * disconnect prepared for automatic reconnect.
     */
    public String getConnectedHost() {
        return connectedHost;
    }

    /**
     * Set from processMessage on a successful connect and reset to null in disconnect.
     */
    public void setConnectedHost(String connectedHost) {
        this.connectedHost = connectedHost;
    }
}
