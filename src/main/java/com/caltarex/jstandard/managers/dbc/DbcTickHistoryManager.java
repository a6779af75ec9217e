/*
 * Sends historical tick and intraday bar requests to a native tick server through DbcAPI, then
 * turns the server's callback buffers into events for a HistoricalTickListener. request() chooses
 * either this manager's session and maps or those of the international manager, depending on how
 * the native library classifies the symbol. It stores the listener and request under the caller's
 * turnaround key, then issues the native call. processMessage() routes each notification; for data
 * responses, processTickOrBarResponse() decodes the fixed header, looks up the listener by
 * turnaround and hands the records to one of three decoders. Entries are removed when the
 * completion flag arrives, and a more-data flag makes the request window shift and be sent again.
 * Connect, disconnect and error notifications are coordinated with the international manager
 * through a shared MultiTickHistoryConnections.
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
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.structures.TickBarStructure;
import com.caltarex.jstandard.jna.structures.TickRecordCIDStructure;
import com.caltarex.jstandard.jna.structures.TickRecordStructure;
import com.caltarex.jstandard.jna.structures.TickServerResponseMxStructure;
import com.caltarex.jstandard.jna.structures.TickTradeCIDInfoStructure;
import com.caltarex.jstandard.jna.util.Arrays;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Acts both as the request manager and, as a Runnable, as the body of the thread started in
 * connect(); native notifications reach it through the processMessage override.
 */
class DbcTickHistoryManager extends DbcResourceManager implements TickHistoryManager,Runnable {
	
	private static final Log log = LogFactory.getLog(DbcTickHistoryManager.class);
	
	protected static String EVENT_SOURCE = "DbcTickHistoryManager";
	protected String myEventId = "DbcTickHistoryManager";
	private static String THREAD_NAME = "DbcTickHistoryManagerThread";
	/**
	 * Passed to the superclass constructor and to connectForSession to select which server this
	 * manager connects to; the value is not interpreted here.
	 */
	private static int SERVER_TO_CONNECT = 2;
	
	/**
	 * Pending requests keyed by the caller's turnaround id: the listener to notify for that id. An
	 * entry is added in request() and removed on a failed send, on a completed response or when
	 * the response data type is not recognised.
	 */
	protected Map<Long, HistoricalTickListener> requestListenerMap;
	/**
	 * Same keys as requestListenerMap, holding the request itself so that a more-data response can
	 * adjust its date window and resend it.
	 */
	protected Map<Long, HistoricalTickRequest> requestMap;
	/**
	 * Created only by the no-argument constructor, and only when internationalEnabled is true;
	 * otherwise it stays null and every symbol goes through this manager's own session.
	 */
	private DbcInternationalTickHistoryManager internationalTickHistoryManager;
	/**
	 * Host text taken from the buffer of a successful connect notification; it is cleared when an
	 * automatic-reconnect disconnect is handled.
	 */
	private String connectedHost;
	/**
	 * Read once per instance from ResourceConfig and defaults to true when the key is absent.
	 */
	private boolean internationalEnabled = ResourceConfig.getInstance().getBoolean("jstandard.DBC.InternationalTickHistory.enable", true);
	/**
	 * Shared registry of this manager and the international one, keyed by their event ids; connect
	 * and error notifications are reported through it rather than straight to the listener.
	 */
	protected MultiTickHistoryConnections multiConnections;
	
	/**
	 * Public-facing construction path: builds concurrent maps, then registers this manager and,
	 * when enabled, a separate international manager that has its own maps but the same
	 * MultiTickHistoryConnections.
	 */
	protected DbcTickHistoryManager() {
		// Delegating to the two-map constructor first means multiConnections is still null during
		// that call and is assigned right after.
		this(new ConcurrentHashMap<Long, HistoricalTickListener>(),new ConcurrentHashMap<Long, HistoricalTickRequest>());
		multiConnections = new MultiTickHistoryConnections();
		multiConnections.add(myEventId, this);
		if(internationalEnabled){
			internationalTickHistoryManager = new DbcInternationalTickHistoryManager(new ConcurrentHashMap<Long, HistoricalTickListener>(),new ConcurrentHashMap<Long, HistoricalTickRequest>(), multiConnections);
			multiConnections.add(internationalTickHistoryManager.myEventId,internationalTickHistoryManager);
		}
	}
	
	/**
	 * Lets another manager supply its own maps without creating a MultiTickHistoryConnections or
	 * an international manager; those fields stay null unless set elsewhere.
	 */
	protected DbcTickHistoryManager(Map<Long, HistoricalTickListener> requestListenerMap, Map<Long, HistoricalTickRequest> requestMap) {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
		this.requestListenerMap = requestListenerMap;
		this.requestMap = requestMap;
	}
	
	/**
	 * Sends one historical request and always answers through the listener: onRequested with
	 * SUCCESS, or onRequested followed by onError with an error code. Responses arrive later
	 * through processTickOrBarResponse, keyed by the same turnaround value.
	 */
	public void request(String symbol, HistoricalTickListener historicalTickListener, HistoricalTickRequest tickRequest) {
		// The turnaround comes from the request itself and becomes the map key; a null request
		// leaves it null, so the invalid-parameter event below carries a null turnaround.
		Long turnAround = tickRequest == null ? null : tickRequest.getTurnAround();
		// An empty symbol is rejected the same way as a null one, with INVALID_PARAM.
		if(tickRequest == null || historicalTickListener == null || turnAround == null || symbol == null || symbol.length() == 0){
			// Without a listener there is nobody to notify, so the failure is only logged.
			if(historicalTickListener != null){
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, turnAround, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
				historicalTickListener.onRequested(symbolEvent);
				historicalTickListener.onError(symbolEvent);
			} else {
				log.error("The HistoricalTickListener instance passed in is null");
			}
		} else {
			//TODO: do we need to check for connected status for the international tick manager also?
			if (session != null && session.isConnected()) {
				// Defaults to 0 when the request carries no server turnaround; a more-data
				// response sets one before the request is resent.
				Long serverTurnAround = 0L;
				if(tickRequest.getServerTurnAround() != null){
					serverTurnAround = tickRequest.getServerTurnAround();
				}
				Pointer connectionToUse = Pointer.NULL;
				DbcSession sessionToUse = null;
				Map<Long, HistoricalTickListener> requestListenerMapToUse = null;
				Map<Long, HistoricalTickRequest> requestMapToUse = null; 
				// A return value of 0 from DbcIsInternationalSymbol is treated as international.
				// The connected check above covers only this manager's session, while the
				// international session is checked just before sending.
				if(internationalEnabled && internationalTickHistoryManager != null && DbcAPI.dbcapi.DbcIsInternationalSymbol(symbol) == 0){
					log.debug("Requested symbol is international: " + symbol);
					sessionToUse = internationalTickHistoryManager.session;
					// May be null when the international manager has no session; the null and
					// Pointer.NULL test before sending then leaves requestCode at its sentinel,
					// which is reported as NOTCONNECTED.
					connectionToUse = internationalTickHistoryManager.session != null ? internationalTickHistoryManager.session.getConnection() : null;
					
					requestListenerMapToUse = internationalTickHistoryManager.requestListenerMap;
					requestMapToUse = internationalTickHistoryManager.requestMap;
				} else {
					sessionToUse = this.session;
					connectionToUse = session != null ? session.getConnection() : null;
					requestListenerMapToUse = requestListenerMap;
					requestMapToUse = requestMap;
				}
				// note that the turnaround maps are updated outside of the synchronized block
				if(log.isDebugEnabled()){
					log.debug("Turnaround Key: " + turnAround + ":symbol:"+ symbol +":options:" + tickRequest);
				}
				// the listener and request are mapped even if the request is not sent
				requestListenerMapToUse.put(turnAround, historicalTickListener);
				requestMapToUse.put(turnAround,tickRequest);
				// Stays -999 when no native call is made. A negative value is reported as an
				// ERROR type event and the mapped entries are removed.
				int requestCode = -999;
				// Locks this manager even when the international session is the one in use, so
				// native sends from both paths are serialised on this object.
				synchronized(this) {
					if (sessionToUse != null && connectionToUse != null && connectionToUse != Pointer.NULL) {
						String optionsString = null;
						// INTRADAY requests use the bar API with a bar length; every other period
						// uses the tick API. Both convert their options and bar count into an
						// option string and pass the dates as integers.
						if (tickRequest.getPeriod().equals(HistoricalTickRequest.PERIOD.INTRADAY)) {
							optionsString = DbcUtil.convertToIntradayHistType(tickRequest.getOptions(), tickRequest.getBarCount());
							requestCode = DbcAPI.dbcapi.DbcRequestBarDataMx2(connectionToUse, symbol,
									DbcUtil.convertDateToInteger(tickRequest.getBeginDate()),
									DbcUtil.convertDateToInteger(tickRequest.getEndDate()),
									tickRequest.getIntradayBarLength(), optionsString, 
									turnAround, serverTurnAround);
						}else{
							optionsString = DbcUtil.convertToTickHistType(tickRequest.getOptions(), tickRequest.getBarCount());
							requestCode = DbcAPI.dbcapi.DbcRequestTicDataMx2(connectionToUse, symbol,
									DbcUtil.convertDateToInteger(tickRequest.getBeginDate()),
									DbcUtil.convertDateToInteger(tickRequest.getEndDate()), 
									optionsString, turnAround, serverTurnAround);
						}
						if(log.isDebugEnabled()){
							log.debug("After subscribing to HistoricalBarListener("+ historicalTickListener.getClass()
									.getSimpleName() +"), Symbol("+symbol+"), and Options("+ optionsString 
									+") requestListenerMap:"+requestListenerMapToUse);
						}
					}
				}
				
				// On failure the entries added above are removed again, so no response can later
				// be matched to this turnaround.
				if (requestCode < 0) {
					requestListenerMapToUse.remove(turnAround);
					requestMapToUse.remove(turnAround);
					DbcSymbolEvent errorEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
							turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode == -999 ? DbcCodes.DBCAPI_ERROR.NOTCONNECTED.code() : requestCode));
					historicalTickListener.onRequested(errorEvent);
					historicalTickListener.onError(errorEvent);
				} else {
					// A non-negative native return value is still passed through find, so the
					// SUCCESS event carries whatever code the native call returned.
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
							turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
					historicalTickListener.onRequested(symbolEvent);
				}
			} else {
				// Reached when this manager's own session is missing or not connected; nothing has
				// been mapped yet, so there is nothing to remove.
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
						turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
				historicalTickListener.onRequested(symbolEvent);
				historicalTickListener.onError(symbolEvent);
			}
		}
	}
	
	/**
	 * Left empty so that the superclass does not start its own thread; this class starts its
	 * thread in connect() instead.
	 */
	@Override
	protected void initMainThread() {
		//do nothing, overriding super method
	}
	
	@Override
	public void connect(ConnectionSettings connectionSettings,ConnectionListener connectionListener) throws ResourceManagerException {
		multiConnections.setConnectionListener(connectionListener);
		if(log.isDebugEnabled()){
			log.debug("connecting to tick server");
		}
		this.connect(myEventId,THREAD_NAME, SERVER_TO_CONNECT, connectionSettings, connectionListener);
		if(internationalEnabled){
			if(log.isDebugEnabled()){
				log.debug("connecting to international tick server");
			}
			internationalTickHistoryManager.connect(connectionSettings, connectionListener);
		}
	}
	
	/**
	 * Method for connecting
	 * 
	 * @throws ResourceManagerException 
	 */
	protected void connect(String eventSource, String threadName, int serverToConnect, ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
		// checks for proper parameters before connecting
		if (connectionSettings == null || connectionListener == null) {
			// Thrown before any state changes, so a bad call leaves the manager untouched.
			throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");
		}
		if (session != null && session.isConnected()) {
			// connected already - the connect notification is sent through the multi connection
			multiConnections.notifyConnected();
			return;
		}
		if (session == null) {
			int connectStatus = 0;
			ConnectionException connException = null;
			synchronized(this){
				// Checked again under the lock so that two concurrent connect calls cannot both
				// create a session and a thread.
				if (session == null) {
					setConnectionListener(connectionListener);
					setConnectionSettings(connectionSettings);
					if(log.isDebugEnabled()){
						log.debug("connecting");
					}
					session = new DbcSession(connectionSettings, eventSource);
					try{
						// A ConnectionException is captured instead of thrown so that the thread
						// below is still started and the failure is reported through the listener
						// after the lock is released.
						connectStatus = super.connectForSession(serverToConnect);
					}catch (ConnectionException ce){
						connException = ce;
					}
					// Started even when connectForSession failed; the failure branch below then
					// calls interruptAndWait to stop it.
					thread = new Thread(this,threadName);
					thread.start();
				}
			}
			// Only a session that is not yet connected produces onConnecting; if the connected
			// notification already arrived, nothing more is sent here.
			if (session != null && !session.isConnected()) {
				// connecting status
				if (connException == null) {
					// connectStatus is the return value of connectForSession, mapped to a success
					// code for the connecting event.
					ConnectionEvent event = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(connectStatus));
					getConnectionListener().onConnecting(event);
				} else {
					// something went wrong connecting
					ConnectionEvent event = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
					getConnectionListener().onConnecting(event);
					// A second event object is built for onError, so the connecting event and the
					// error event are separate instances.
					ConnectionEvent eventError = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
					getConnectionListener().onError(eventError);
					if(log.isInfoEnabled()){
						log.info("Calling interruptAndWait inside connect from DbcTickHistoryManager");
					}
					interruptAndWait();
				}
			}
		}
	}

	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		disconnect(iStatus, szKey, manualDisconnect);
	}


	/**
	 * Clears every pending request in all registered managers, then sends onDisconnecting. In
	 * automatic reconnect mode it marks the session disconnected and sends onDisconnected;
	 * otherwise it stops the shared event queue.
	 */
	protected void disconnect(int disconnectingStatus, String szKey,
			boolean manualConnect) {
		if (log.isDebugEnabled()) {
			log.debug("ServerConnection to server lost ....... [status=]:" + disconnectingStatus);
		}
		if(log.isDebugEnabled()){
			log.debug("DM - DBCAPI_NOTIFY_DISCONNECT for :"+ szKey);
		}
		if(log.isDebugEnabled()){
			log.debug("message key: " + szKey);
		}
		// Runs before the listener is told anything, so responses that arrive after a disconnect
		// find no listener and are only logged.
		multiConnections.clearRequestLists();
		if(session != null){
			ConnectionEvent disconnectingEvent = null;
			// A status of 0 gives a SUCCESS disconnecting event; any other status is looked up as
			// an error code.
			if (disconnectingStatus == 0){
				disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
			} else {
				disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(disconnectingStatus));
			}
			getConnectionListener().onDisconnecting(disconnectingEvent);
			// Reconnect handling applies only when the disconnect was not manual and the
			// superclass decides the status allows a reconnect.
			if( !manualConnect && super.shouldReconnect(disconnectingStatus)){
				if(log.isDebugEnabled()){
					log.debug("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey);
				}
				setConnectedHost(null);
				// Clears the shared error bookkeeping so that a later reconnect starts without
				// earlier errors.
				multiConnections.clearErrorsMap();
				// is not synchronized
				session.setConnected(false);
				//sending disconnect message to user
				ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
				getConnectionListener().onDisconnected(disconnectedEvent);
			} else {
				// manual disconnect or no further reconnect: stop the event queue
				//TODO: need to clean up the maps after this has taken care - is this the place?
				multiConnections.stopEventQueue();
			}
		} else {
			// With no session there is nothing to tear down, but a registered listener still
			// receives onDisconnected.
			if (getConnectionListener() != null){
				ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(),
						StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
				getConnectionListener().onDisconnected(disconnectedEvent);
			}
		}
	}
	
	/**
	 * Empties this instance's request map, if there is one, without sending any event to the
	 * listeners it held.
	 */
	protected void clearRequestMap(){
		if(requestMap != null && !requestMap.isEmpty()){
			requestMap.clear();
		}
	}

	/**
	 * Empties the listener map in the same way; it is presumably called alongside clearRequestMap
	 * when pending requests are dropped.
	 */
	protected void clearRequestListenerMap(){
		if(requestListenerMap != null && !requestListenerMap.isEmpty()){
			requestListenerMap.clear();
		}
	}

	/**
	 * This method will be called whenever a message is received from the DBC library
	 * and will parse this message and call the correct listener to notify of this message
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey,
			int messageKeyLength, byte[] buffer, int bufferLength) {
		int iType = messageType, iStatus = messageStatus;
		// The key is used only in log output and in the disconnect path.
		String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);

		if(log.isDebugEnabled()){
			log.debug("Start processing message for the message type:" + iType);
		}
		if(log.isDebugEnabled()){
			log.debug("buffer length: " + bufferLength);
		}
		try{
			switch (iType) {
			case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
				if(log.isDebugEnabled()){
					log.debug("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey);
				}
				// Starts from the superclass's manual-disconnect flag. A non-manual case is turned
				// into manual when shouldReconnect rejects the status, so the listeners treat it
				// as final.
				boolean reconnectManual = MANUAL_DISCONNECT;
				if(!reconnectManual){
					//is not a manual disconnect so we check
					//the normal logic to determine if we should
					//reconnect
					if(!super.shouldReconnect(iStatus)){
						//no further reconnect, so this is treated
						//as a manual disconnect for our listeners
						reconnectManual = true;
					}
				}
				// Only status 0 is a successful connect; the buffer then holds the connected host
				// text.
				if(iStatus == 0){
					String host = DbcUtil.convertBufferToString(buffer, bufferLength);
					setConnectedHost(host);
					multiConnections.connect(myEventId, reconnectManual);
				}else{
					multiConnections.error(myEventId, iStatus, reconnectManual);
				}
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT:
				// The superclass's MANUAL_DISCONNECT flag decides whether disconnect() takes the
				// reconnect path.
				cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_RETRY:
				if(log.isDebugEnabled()){
					log.debug(iStatus + "DM - DBCAPI_NOTIFY_RETRY for :"+ szKey);
				}
				// do nothing for now
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX:
			case DbcAPICodes.DBCAPI_NOTIFY_BAR_CIDRESPONSE_MX:
				if(log.isDebugEnabled()){
					log.debug("DM - DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX for :" + szKey);
				}
				// Tick and bar responses share one header layout, so both notification types use
				// the same decoder, which branches on the data type in the header.
				processTickOrBarResponse(buffer, bufferLength);
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_TRYING:
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
			default:
				if(log.isWarnEnabled()){
					log.warn("Unhandle message of type: " + iType);
				}
				break;
			}
		} finally{
			buffer = null;
		}
	}

	/**
	 * Decodes the response header at the start of the buffer, reports a server error or routes the
	 * records by data type, then resends the request with a shifted window if the server flagged
	 * more data. Buffers shorter than the header are ignored without any event.
	 */
	protected void processTickOrBarResponse(byte[] buffer, int bufferLength) {
		int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
		if(bufferLength > 0 && bufferLength >= tickResponseHeaderSize){
			TickServerResponseMxStructure tickResponseHeader = 
					new TickServerResponseMxStructure(Arrays.copyOfRange(buffer, 0, (tickResponseHeaderSize)));
			if(log.isDebugEnabled()){
				log.debug("DM - TickServerResponseMxStructure:" + tickResponseHeader); //$NON-NLS-1$
			}
			// The header echoes the client's turnaround, and only this instance's
			// requestListenerMap is searched for it.
			Long messageTurnaroundKey = new Long(tickResponseHeader.m_pTurnaround);
			HistoricalTickListener historicalTickListener = requestListenerMap.get(messageTurnaroundKey);
			if(historicalTickListener == null){
				//TODO: One possibility of reaching this is that Tick Response turnaround arrive to the client before
				// the mapping of the turnaround id and the callback has been done.
				log.error("historicalTickListener does not exist for the turnaround returned "
						+ "from the server inside the requestListenerMap: " 
						+ requestListenerMap + ", for server turnaround: " + messageTurnaroundKey + " ");
				return;
			}
			// Taken from the response header rather than the original request.
			String symbol = DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szSymbol);
			boolean messageCompleted = false, moreData = false;
			// Bit 0x10000000 of the flags marks the final chunk, and bit 0x20000000 marks that
			// more data follows. When both are set, for example with flags 0x30000002, the second
			// test resets messageCompleted to false, so the entries stay mapped for the resend.
			if((tickResponseHeader.m_iFlags & 0xf0000000 & 0x10000000) > 0){
				messageCompleted = true;
			}
			if((tickResponseHeader.m_iFlags & 0xf0000000 & 0x20000000) > 0){
				messageCompleted = false;
				moreData = true;
			}
			// A non-zero return code always produces onError. onComplete and removal of the
			// entries follow only when the chunk is final; otherwise the mapping stays for later
			// chunks.
			if(tickResponseHeader.m_iReturnCode != 0){
				//TODO: For now keeping this information only in the error event and not the response event
				//when error occurs because current APIs don't allow you to return that information
				historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
						messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
				if(messageCompleted){
					historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, 
							symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
					requestListenerMap.remove(messageTurnaroundKey);
					requestMap.remove(messageTurnaroundKey);
				}
				return;
			}
			// The low byte of the flags selects the decoder: 2 is plain tick records, 4 is CID
			// records and 1 is intraday bars. For example, flags 0x10000004 gives the CID decoder
			// on a final chunk.
			int dataType = tickResponseHeader.m_iFlags & 0xff;
			if(dataType == 2) {
				processTickResponse(buffer, tickResponseHeader, messageTurnaroundKey, historicalTickListener, symbol,
						messageCompleted);
			} else if(dataType == 4) {
				processTickCIDResponse(buffer, tickResponseHeader, messageTurnaroundKey, historicalTickListener, symbol,
						messageCompleted);
			} else if(dataType == 1) {
				processTickIntradayBarResponse(buffer, tickResponseHeader, messageTurnaroundKey, historicalTickListener, symbol,
						messageCompleted);
			} else {
				historicalTickListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
						messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(dataType)));
				historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, 
						symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE_ERROR.UNKNOWN.find(tickResponseHeader.m_iReturnCode)));
				requestListenerMap.remove(messageTurnaroundKey);
				requestMap.remove(messageTurnaroundKey);
			}

			// Runs after the decoder, and the request is looked up again. If a decoder already
			// removed it, for example on a final chunk or an unknown type, no resend happens.
			if(moreData){
				HistoricalTickRequest historicalTickRequest = requestMap.get(messageTurnaroundKey);
				if(historicalTickRequest != null){
					// Forward requests move the begin date one second past the last returned end.
					// For example, m_tEnd = 1,700,000 seconds gives a begin of 1,700,001,000 ms.
					// Backward requests move the end date one second before m_tBegin instead.
					if(DbcUtil.isForwardRequest(historicalTickRequest.getOptions())){
						long beginDateMilliseconds = tickResponseHeader.m_tEnd*1000L + 1000L;
						historicalTickRequest.setBeginDate(new Date(beginDateMilliseconds));
					} else {
						long endDateMilliseconds = tickResponseHeader.m_tBegin*1000L - 1000L;
						historicalTickRequest.setEndDate(new Date(endDateMilliseconds));
					}
					// A non-zero server turnaround from the response is carried into the next
					// request so that the server can continue from where it stopped.
					if(tickResponseHeader.m_pServerTurnaround != 0){
						historicalTickRequest.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
					}
					if(log.isDebugEnabled()){
						log.debug("Making recursive request with begin time: " + historicalTickRequest.getBeginDate() 
								+ " and end time: " + historicalTickRequest.getEndDate() + " as more data flag is on.");
					}
					// Resent under the same turnaround and listener, so the caller receives
					// another onRequested for this key, followed by further response events.
					request(symbol, historicalTickListener, historicalTickRequest);
				}
			}
		}
		
	}

	/**
	 * Builds one IntradayHistoricalBar per record from the buffer and delivers them all in one
	 * onIntradayResponse event. The event is marked as the last list when the chunk is final, and
	 * the entries are then removed.
	 */
	private void processTickIntradayBarResponse(byte[] buffer, TickServerResponseMxStructure tickResponseHeader,
			Long messageTurnaroundKey, HistoricalTickListener historicalTickListener, String symbol,
			boolean messageCompleted) {
		int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
		List<HistoricalBar> intradayBars = new ArrayList<HistoricalBar>();
		if(log.isDebugEnabled()){
			log.debug("The data response is of type TickBarStructure of size: " + tickResponseHeader.m_iCount);
		}
		// The header options string is parsed for each bar to add partial last tick, base price
		// and price-adjust metadata.
		String options = DbcUtil.getStringFromBytesAndTrim(tickResponseHeader.m_szOptions,true);
		for(int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++){
			// Records have a fixed size of 56 bytes after the header. For example, record 0 covers
			// SIZE to SIZE+56 and record 2 covers SIZE+112 to SIZE+168.
			int from = 0+tickResponseHeaderSize+(56*recordNo);
			int to = from+56;
			TickBarStructure tickBarStructure = new TickBarStructure(Arrays.copyOfRange(buffer, from, to));
			if(log.isDebugEnabled()){
				log.debug("TickBarStructure #:"+(recordNo+1)+"value : " + tickBarStructure);
			}
			intradayBars.add(createIntradayHistoricalBarFromStructure(symbol, tickBarStructure, options));
		}
		if(log.isDebugEnabled()){
			log.debug("For symbol :"+symbol+": HistoricalBar list size: "+intradayBars.size());
		}
		HistoricalTickEvent<HistoricalBar> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalBar>(EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), 
				intradayBars);
		// Both turnarounds are copied onto the event so that listeners can tell which request a
		// chunk belongs to and how the server identifies it.
		historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
		historicalTickEvent.setTurnAround(messageTurnaroundKey);
		historicalTickEvent.setLastHistoricalTickList(messageCompleted);
		historicalTickListener.onIntradayResponse(historicalTickEvent);
		if(messageCompleted){
			historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, 
					symbol, messageTurnaroundKey, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode)));
			requestListenerMap.remove(messageTurnaroundKey);
			requestMap.remove(messageTurnaroundKey);
		}
	}

	/**
	 * Decodes fixed 96-byte CID records and sorts each one into an info, trade or quote record
	 * before delivering them in one onTickRecordCIDResponse event.
	 */
	private void processTickCIDResponse(byte[] buffer, TickServerResponseMxStructure tickResponseHeader,
			Long messageTurnaroundKey, HistoricalTickListener historicalTickListener, String symbol,
			boolean messageCompleted) {
		int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
		List<HistoricalTickRecordCID> cidRecords = new ArrayList<HistoricalTickRecordCID>();
		if(log.isDebugEnabled()){
			log.debug("The data response is of type TickRecordCIDStructure of size: " + tickResponseHeader.m_iCount);
		}
		for(int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++){
			int from = 0+tickResponseHeaderSize+(96*recordNo);
			int to = from+96;
			TickRecordCIDStructure recordCIDStructure = new TickRecordCIDStructure(Arrays.copyOfRange(buffer, from, to));
			//sInfo = 0x40000 vs sTrade = 1
			if((recordCIDStructure.uFlags & 0x40000L) == 0x40000L){
				cidRecords.add(createInfoTickRecordCIDFromStructure(symbol,recordCIDStructure));
			}else if((recordCIDStructure.uFlags & 0x00001L) == 0x00001L){
				cidRecords.add(createTradeTickRecordCIDFromStructure(symbol, recordCIDStructure));
			}else{
				cidRecords.add(createQuoteTickRecordCIDFromStructure(symbol, recordCIDStructure));
			}
		}

		HistoricalTickEvent<HistoricalTickRecordCID> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecordCID>(EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), 
				cidRecords);
		historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
		historicalTickEvent.setTurnAround(messageTurnaroundKey);
		historicalTickEvent.setLastHistoricalTickList(messageCompleted);
		historicalTickListener.onTickRecordCIDResponse(historicalTickEvent);
		if(messageCompleted){
			// The CID and plain tick decoders complete with the fixed DBCAPI SUCCESS code, while
			// the intraday decoder looks up the header return code instead.
			historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, 
					symbol, messageTurnaroundKey, DbcCodes.DBCAPI.SUCCESS));
			requestListenerMap.remove(messageTurnaroundKey);
			requestMap.remove(messageTurnaroundKey);
		}
	}

	/**
	 * Process tick response
	 * 
	 * @param byte[] buffer
	 * @param TickServerResponseMxStructure tickResponseHeader
	 * @param Long messageTurnaroundKey
	 * @param HistoricalTickListener historicalTickListener
	 * @param String symbol
	 * @param boolean messageCompleted
	 */
	private void processTickResponse(byte[] buffer,TickServerResponseMxStructure tickResponseHeader,
			Long messageTurnaroundKey, HistoricalTickListener historicalTickListener, String symbol,
			boolean messageCompleted) {
		int tickResponseHeaderSize = TickServerResponseMxStructure.SIZE;
		List<HistoricalTickRecord> records = new ArrayList<HistoricalTickRecord>();
		if(log.isDebugEnabled()){
			log.debug("The data response is of type TickRecordStructure of size: " + tickResponseHeader.m_iCount);
		}
		// Plain tick records are 40 bytes each; bit 1 of uFlags selects trade over quote, and any
		// other record is decoded as a quote.
		for(int recordNo = 0; recordNo < tickResponseHeader.m_iCount; recordNo++){
			int from = 0+tickResponseHeaderSize+(40*recordNo);
			int to = from+40;
			TickRecordStructure recordStructure = new TickRecordStructure(Arrays.copyOfRange(buffer, from, to));
			if((recordStructure.uFlags & 0x00001L) == 0x00001L){
				records.add(createTradeTickRecordFromStructure(symbol, recordStructure));
			}else{
				records.add(createQuoteTickRecordFromStructure(symbol, recordStructure));
			}
		}
		if(log.isDebugEnabled()){
			log.debug("HistoricalTickRecord list size: "+records.size());
		}
		HistoricalTickEvent<HistoricalTickRecord> historicalTickEvent = new DbcHistoricalTickEvent<HistoricalTickRecord>(EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.TICSRV_RESPONSE.SUCCESS.find(tickResponseHeader.m_iReturnCode), 
				records);
		historicalTickEvent.setServerTurnAround(tickResponseHeader.m_pServerTurnaround);
		historicalTickEvent.setTurnAround(messageTurnaroundKey);
		historicalTickEvent.setLastHistoricalTickList(messageCompleted);
		historicalTickListener.onTickRecordResponse(historicalTickEvent);
		if(messageCompleted){
			historicalTickListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, 
					symbol, messageTurnaroundKey, DbcCodes.DBCAPI.SUCCESS));
			requestListenerMap.remove(messageTurnaroundKey);
			requestMap.remove(messageTurnaroundKey);
		}
	}
	
	/**
	 * Copies the quote fields of a CID record, including qualifier values, into a new quote value,
	 * then fills the common CID fields. The symbol comes from the response header and the type is
	 * set to QUOTE.
	 */
	private HistoricalTickRecordCID<QuoteTickRecordCID> createQuoteTickRecordCIDFromStructure(String symbol, 
			TickRecordCIDStructure recordCIDStructure) {
		HistoricalTickRecordCID<QuoteTickRecordCID> record = new DefaultHistoricalTickRecordCID<QuoteTickRecordCID>();
		QuoteTickRecordCID recordValue = new DefaultQuoteTickRecordCID();
		/**set the value into the object*/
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
		/**copy the value into the to be returned object*/
		record.setSymbol(symbol);
		// Both the record time and the exchange time are converted by the structure itself; the
		// raw flags are kept so that listeners can inspect bits not used here.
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
	 * Same shape as the quote builder but reads the trade part of the data union, including
	 * cumulative volume and VWAP, and tags the record TRADE.
	 */
	private HistoricalTickRecordCID<TradeTickRecordCID> createTradeTickRecordCIDFromStructure(String symbol, 
			TickRecordCIDStructure recordCIDStructure) {
		HistoricalTickRecordCID<TradeTickRecordCID> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCID>();
		TradeTickRecordCID recordValue = new DefaultTradeTickRecordCID();
		/**set the value into the object*/
		recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordCIDStructure.data.sTickTradeCID.cTradeExchange));
		recordValue.setPrice(recordCIDStructure.data.sTickTradeCID.dTradePrice);
		recordValue.setVolume(recordCIDStructure.data.sTickTradeCID.iTradeVolume);
		recordValue.setTotalVolume(recordCIDStructure.data.sTickTradeCID.uCumVolume);
		recordValue.setVolumeWeightedAveragePrice(recordCIDStructure.data.sTickTradeCID.dVWAP);
		recordValue.setQualifiers(recordCIDStructure.data.sTickTradeCID.qualifiers);
		recordValue.setVolumeQualifiers(recordCIDStructure.data.sTickTradeCID.volqualifiers);
		/**copy the value into the to be returned object*/
		record.setSymbol(symbol);
		record.setTime(recordCIDStructure.getDate());
		record.setFlags(recordCIDStructure.uFlags);
		record.setLineId(recordCIDStructure.LineID);
		record.setSequenceSeries(recordCIDStructure.SequenceSeries);
		record.setSequenceNumber(recordCIDStructure.SequenceNumber);
		record.setExchangeTime(recordCIDStructure.getExchangeDate());
		record.setType(HistoricalTickRecord.TYPE.TRADE);
		record.setValue(recordValue);
		if(log.isDebugEnabled()){
			log.debug("HistoricalTickRecordCID value : " + record);
		}
		return record;
	}

	/**
	 * Reads the trade info part of the data union, including the previous sequence number, and
	 * tags the record INFO; only exchange, price and volume are copied besides the common CID
	 * fields.
	 */
	private HistoricalTickRecordCID<TradeTickRecordCIDInfo> 
	createInfoTickRecordCIDFromStructure(String symbol,TickRecordCIDStructure recordCIDInfoStructure) {
		HistoricalTickRecordCID<TradeTickRecordCIDInfo> record = new DefaultHistoricalTickRecordCID<TradeTickRecordCIDInfo>();
		DefaultTradeTickRecordCIDInfo recordValue = new DefaultTradeTickRecordCIDInfo();
		TickTradeCIDInfoStructure struct = recordCIDInfoStructure.data.sTickTradeCIDInfo;
		/**set the value into the object*/
		recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(struct.cTradeExchange));
		recordValue.setPrevSequenceNumber(struct.uPrevSeq);
		recordValue.setPrice(struct.dTradePrice);
		recordValue.setVolume(struct.iTradeVolume);
		/**copy the value into the to be returned object*/
		record.setSymbol(symbol);
		record.setTime(recordCIDInfoStructure.getDate());
		record.setFlags(recordCIDInfoStructure.uFlags);
		record.setLineId(recordCIDInfoStructure.LineID);
		record.setSequenceSeries(recordCIDInfoStructure.SequenceSeries);
		record.setSequenceNumber(recordCIDInfoStructure.SequenceNumber);
		record.setExchangeTime(recordCIDInfoStructure.getExchangeDate());
		record.setType(HistoricalTickRecord.TYPE.INFO);
		record.setValue(recordValue);
		if(log.isDebugEnabled()){
			log.debug("HistoricalTickRecordCIDInfo value : " + record);
		}
		return record;
	}

	/**
	 * create intra day historical bars
	 * 
	 * @param String  symbol
	 * @param TickBarStructure  tickBarStructure
	 * @param String  optionsString
	 * @return HistoricalBar
	 */
	private HistoricalBar createIntradayHistoricalBarFromStructure(String symbol,
			TickBarStructure tickBarStructure,String optionsString) {
		IntradayHistoricalBar historicalBar = new IntradayHistoricalBar();
		/**set the value into the object*/
		historicalBar.setSymbol(symbol);
		historicalBar.setBarLength(tickBarStructure.iBarLength);
		historicalBar.setDate(tickBarStructure.getDate());
		historicalBar.setHigh(tickBarStructure.dHigh);
		historicalBar.setOpen(tickBarStructure.dOpen);
		historicalBar.setLow(tickBarStructure.dLow);
		// The structure's last price becomes the bar close.
		historicalBar.setClose(tickBarStructure.dLast);
		historicalBar.setVolume(new Double(tickBarStructure.iVolume));
		// check for any partial last tic
		
		if((tickBarStructure.uFlags & 0x100L) == 0x100L){
			PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick = DbcUtil.parsePartialLastTickString(optionsString);
			if(partialLastTick != null){
				partialLastTick.setSymbol(symbol);
				partialLastTick.setType(HistoricalTickRecord.TYPE.TRADE);//only trade is available
				// The partial tick's value is the bar itself, so the bar and its partial last tick
				// refer to each other.
				partialLastTick.setValue(historicalBar);
				historicalBar.setPartialLastTick(partialLastTick);
				if(log.isDebugEnabled()){
					log.debug("Partial last tick value received: " + partialLastTick);
				}
				//since we have a partial last tic, we will set it as part of the meta data also
				historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.LASTTIC,
						new DbcLastTickMetaDataResponseOption(partialLastTick));
			}
		}
		/**base price parsing*/
		Double basePrice = DbcUtil.parseBasePriceFromOptionsString(optionsString);
		if(basePrice != null){
			historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.BASE_PRICE,
					new DbcBasePriceMetaDataResponseOption(basePrice));
		}
		/**price force adjust parsing*/
		PriceVolumeAdjustmentRecord priceVolumeAdjustmentRecord = DbcUtil.parsePriceAdjustFromOptionsString(optionsString);
		if(priceVolumeAdjustmentRecord != null){
			historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.PRICE_ADJUST,
					new DbcPriceAdjustMetaDataResponseOption(priceVolumeAdjustmentRecord));
		}
		if(log.isDebugEnabled()){
			log.debug("IntradayHistoricalBar value : " + historicalBar);
		}
		return historicalBar;
	}

	/**
	 * Plain tick records carry only exchange, price, volume and cumulative volume for trades; no
	 * line, sequence or exchange-time fields are set here.
	 */
	private HistoricalTickRecord<TradeTickRecord> createTradeTickRecordFromStructure(
			String symbol, TickRecordStructure recordStructure) {
		HistoricalTickRecord<TradeTickRecord> record = new DefaultHistoricalTickRecord<TradeTickRecord>();
		TradeTickRecord recordValue = new DefaultTradeTickRecord();
		/**set the value into the object*/
		recordValue.setExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sTrade.cTradeExchange));
		recordValue.setPrice(recordStructure.data.sTrade.dTradePrice);
		recordValue.setVolume(recordStructure.data.sTrade.iTradeVolume);
		recordValue.setTotalVolume(recordStructure.data.sTrade.uCumVolume);
		/**copy the value into the to be returned object*/
		record.setSymbol(symbol);
		record.setTime(recordStructure.getDate());
		record.setType(HistoricalTickRecord.TYPE.TRADE);
		record.setValue(recordValue);
		return record;
	}

	/**
	 * Quote counterpart of the plain trade builder: bid and ask exchange, price and size, with no
	 * qualifiers.
	 */
	private HistoricalTickRecord<QuoteTickRecord> createQuoteTickRecordFromStructure(
			String symbol, TickRecordStructure recordStructure) {
		HistoricalTickRecord<QuoteTickRecord> record = new DefaultHistoricalTickRecord<QuoteTickRecord>();
		QuoteTickRecord recordValue = new DefaultQuoteTickRecord();
		/**set the value into the object*/
		recordValue.setAskExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cAskExchange));
		recordValue.setAskPrice(recordStructure.data.sQuote.dAskPrice);
		recordValue.setAskSize(recordStructure.data.sQuote.iAskSize);
		recordValue.setBidExchange(DbcUtil.getStringFromBytesAndTrim(recordStructure.data.sQuote.cBidExchange));
		recordValue.setBidPrice(recordStructure.data.sQuote.dBidPrice);
		recordValue.setBidSize(recordStructure.data.sQuote.iBidSize);
		/**copy the value into the to be returned object*/
		record.setSymbol(symbol);
		record.setTime(recordStructure.getDate());
		record.setType(HistoricalTickRecord.TYPE.QUOTE);
		record.setValue(recordValue);
		return record;
	}

	/**
	 * Null until a successful connect notification arrives, and reset to null when an
	 * automatic-reconnect disconnect is handled.
	 */
	public String getConnectedHost() {
		return connectedHost;
	}

	public void setConnectedHost(String connectedHost) {
		this.connectedHost = connectedHost;
	}
}
