/*
 * Requests historical bars from the native API over one session and hands the parsed results to
 * per-request listeners. request registers a listener under the request's turnaround key and sends
 * the native call. processMessage later decodes each response's fixed-size header and the bar
 * records after it, and routes events to the listener found under the header's turnaround. An
 * entry leaves the shared listener map when a response carries the end-of-list flag, when sending
 * fails, or on disconnect.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.responseoption.DbcBackAdjustMetaDataResponseOption;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.structures.ClientHistoryResponse6Structure;
import com.caltarex.jstandard.jna.structures.DailyBarRecordStructure;
import com.caltarex.jstandard.managers.HistoryManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcHistoryManager extends DbcResourceManager implements HistoryManager,
		Runnable {

	private static final Log log = LogFactory
			.getLog(DbcHistoryManager.class);

	private static String EVENT_SOURCE = "DbcHistoryManager";

	private static String THREAD_NAME = "DbcHistoryManagerThread";

	private static int SERVER_TO_CONNECT = 4;

	/**
	 * Pending requests keyed by turnaround; being a ConcurrentHashMap, it lets request add entries
	 * while message handling or disconnect cleanup removes or iterates them.
	 */
	private Map<Long, HistoricalBarListener> requestListenerMap = new ConcurrentHashMap<Long, HistoricalBarListener>();

	protected DbcHistoryManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}

	/**
	 * Calls onRequested exactly once on every path, with ERROR or SUCCESS status; bars arrive
	 * later through processMessage. If the session is missing or disconnected, or the native call
	 * returns a negative value, onError follows and no listener stays registered.
	 */
	public void request(String symbol,
			HistoricalBarListener historicalBarListener,
			HistoricalBarRequest barRequest) {

		// The key is passed to the native call, and processMessage looks up listeners by the
		// turnaround read from each response header. A second request with the same turnaround
		// replaces the first listener in the map.
		Long key = barRequest.getTurnAround();

		// Send error to the listener if the connection is not connected.
		if (session == null || !session.isConnected()) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, symbol, barRequest.getTurnAround(),
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

			historicalBarListener.onRequested(symbolEvent);
			historicalBarListener.onError(symbolEvent);
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("Key: " + key + ":symbol:" + symbol + ":request:"
					+ barRequest);
		}

		// Add the listener in the list for the key(identifier). It will be
		// removed from this list when the response come back with
		// DBC_END_OF_LIST.
		requestListenerMap.put(key, historicalBarListener);

		// Send the request only when the session and its connection are set.
		int requestStatus = -999;
		// The connection is checked again under this object's lock right before the native call;
		// if the check fails, requestStatus keeps its initial value.
		synchronized (this) {
			if (session != null && session.getConnection() != null
					&& session.getConnection() != Pointer.NULL) {
				String optionsString = DbcUtil.convertToBarHistType(
						barRequest.getOptions(), barRequest.getBarCount(),
						barRequest.getPeriod());

				// Begin and end dates are converted to native longs and then narrowed to int for
				// the call.
				requestStatus = DbcAPI.dbcapi.DbcRequestHistoricalBarData(session.getConnection(),
						symbol,
						DbcUtil.convertDateToNativeLong(barRequest
								.getBeginDate()).intValue(), DbcUtil
								.convertDateToNativeLong(barRequest.getEndDate()).intValue(),
						optionsString, key);

				if (log.isDebugEnabled()) {
					log.debug("After requesting to HistoricalBarListener("
							+ historicalBarListener.getClass().getSimpleName()
							+ "), Symbol(" + symbol + ") and Options("
							+ optionsString + "), requestListenerList:"
							+ requestListenerMap);
				}
			}
		}

		// If the native call was skipped, -999 is passed to find. That case and any negative native
		// return report ERROR and remove the listener.
		if (requestStatus < 0) {
			// The entry is removed before the listener is called, so any response that later
			// carries this key finds no listener.
			requestListenerMap.remove(key);
			DbcSymbolEvent errorEvent = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, symbol, barRequest.getTurnAround(),
					DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(requestStatus));

			historicalBarListener.onRequested(errorEvent);
			historicalBarListener.onError(errorEvent);
			return;
		}

		// A zero or positive native return counts as success; its value still goes through find to
		// choose the status enum.
		DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, barRequest.getTurnAround(),
				DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(requestStatus));

		historicalBarListener.onRequested(symbolEvent);
	}

	@Override
	protected void initMainThread() {
		// Each call creates and starts a new named thread that runs this object as its Runnable.
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	/**
	 * Listeners are dropped before the base class handles the disconnect. Requests still pending
	 * get onError with NOTCONNECTED and no onComplete.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey,
			boolean manualDisconnect) {
		clearRequestListenerMap();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey,
				manualDisconnect);
	}

	/**
	 * Removes each entry while iterating the key set, which ConcurrentHashMap allows. The removed
	 * listener gets onError with a null symbol and its own key. The null check on the removed
	 * value keeps a listener that another thread already took out from being notified again.
	 */
	private void clearRequestListenerMap() {
		if (requestListenerMap != null && !requestListenerMap.isEmpty()) {
			for (Long pendingKey : requestListenerMap.keySet()) {
				HistoricalBarListener pendingListener = requestListenerMap.remove(pendingKey);
				if (pendingListener != null) {
					pendingListener.onError(new DbcSymbolEvent(EVENT_SOURCE,
							StatusEnum.TYPE.ERROR, (String) null, pendingKey,
							DbcCodes.DBCAPI_ERROR.NOTCONNECTED));
				}
			}
		}
	}

	/**
	 * Only history bar responses lead to listener callbacks. Because routing happens in the
	 * finally block, an exception thrown after the header's turnaround has been read still sends
	 * onError to that listener before it propagates.
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey,
			int messageKeyLength, byte[] buffer, int bufferLength) {

		int iType = messageType;
		int iStatus = messageStatus;
		// java.util.Arrays.toString gives a text form such as "[65, 66]", which is used for
		// logging and passed to the base-class handlers.
		String szKey = Arrays.toString(messageKey);
		int nKeyLength = messageKeyLength;
		int nLength = bufferLength;

		List<HistoricalBar> historicalBarList = new ArrayList<HistoricalBar>();
		boolean responseSuccessful = false;
		int returnCode = 0;
		// Sentinel key for messages that are not history responses; the finally block finds no
		// listener under it unless some request used that turnaround.
		Long messageTurnaroundKey = new Long(Integer.MIN_VALUE);
		boolean messageCompleted = false;
		String symbol = null;

		if (log.isDebugEnabled()) {
			log.debug("Start processing message for the message type:"
					+ iType);
			log.debug("buffer length: " + nLength);
		}

		try {
			switch (iType) {
			case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
				super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, bufferLength);
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT:
				cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_RETRY:
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
				}
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_TRYING:
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
			case DbcAPICodes.DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE: {
				if (log.isDebugEnabled()) {
					log.debug("DM - DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE for :"
							+ szKey);
				}

				// The response header occupies the first 324 bytes of the buffer.
				ClientHistoryResponse6Structure historyResponseHeader = new ClientHistoryResponse6Structure(
						com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, 0,
								324));

				if (log.isDebugEnabled()) {
					log.debug("DM - ClientHistoryResponse6Structure:"
							+ historyResponseHeader);
				}

				messageTurnaroundKey = new Long(
						historyResponseHeader.m_pTurnaround);
				returnCode = historyResponseHeader.m_iReturnCode;
				symbol = DbcUtil
						.getStringFromBytesAndTrim(
								historyResponseHeader.m_szSymbol, true);

				// End-of-list flag
				if ((historyResponseHeader.m_iFlags & 0x10000000L) > 0L) {
					log.trace("End of list received for history response, sending out complete event.");
					// The flag is read before the bars are parsed, so a final packet ends the
					// request whether it succeeds or fails.
					messageCompleted = true;
				}

				responseSuccessful = processHistoryResponseHeader(
						historyResponseHeader, buffer, symbol, historicalBarList);

				break;
			}
			default:
				if (log.isWarnEnabled()) {
					log.warn("Unhandle message of type: " + iType);
				}
			}
		} finally {
			// A success code with zero bars fails this test and falls to the error branch, so the
			// listener gets onError rather than an empty response.
			if (responseSuccessful && historicalBarList != null
					&& historicalBarList.size() > 0) {
				if (requestListenerMap.containsKey(messageTurnaroundKey)) {
					HistoricalBarListener listener = requestListenerMap
							.get(messageTurnaroundKey);

					if (listener != null) {
						DbcHistoricalBarEvent historicalBarEvent = new DbcHistoricalBarEvent(
								EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
								DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode),
								historicalBarList);

						historicalBarEvent.setTurnAround(messageTurnaroundKey);

						// This marks whether the packet carried the end-of-list flag.
						historicalBarEvent
								.setLastHistoricalBarList(messageCompleted);

						listener.onResponse(historicalBarEvent);

						// onComplete follows only the final onResponse, and only then is the entry
						// removed; earlier packets keep the listener registered.
						if (messageCompleted) {
							listener.onComplete(new DbcSymbolEvent(
									EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
									messageTurnaroundKey,
									DbcCodes.HIST_RESPONSE.SUCCESS));
							requestListenerMap.remove(messageTurnaroundKey);
						}

					}
				}
			} else {
				// An error packet without the end-of-list flag sends onError but leaves the
				// listener registered, so one request may get several onError calls.
				if (requestListenerMap.containsKey(messageTurnaroundKey)) {
					HistoricalBarListener listener = requestListenerMap
							.get(messageTurnaroundKey);

					if (listener != null) {
						listener.onError(new DbcSymbolEvent(EVENT_SOURCE,
								StatusEnum.TYPE.ERROR, symbol, messageTurnaroundKey,
								DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));

						if (messageCompleted) {
							listener.onComplete(new DbcSymbolEvent(
									EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
									messageTurnaroundKey,
									DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN
											.find(returnCode)));
							requestListenerMap.remove(messageTurnaroundKey);
						}
					}
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("After processing size of the turnaround keys: "
						+ requestListenerMap.keySet());
			}

			buffer = null;

		}
	}

	/**
	 * For HIST_RESPONSE_SUCCESS, appends m_iCount bars to the caller's list and returns true;
	 * every other code adds nothing and returns false. For example, m_iCount of 3 reads bytes
	 * 324-408, 408-492 and 492-576.
	 */
	protected boolean processHistoryResponseHeader(
			ClientHistoryResponse6Structure historyResponseHeader,
			byte[] buffer, String symbol,
			List<HistoricalBar> historicalBarList) {

		boolean processedSuccessfully = false;

		int returnType = historyResponseHeader.m_iReturnCode;

		switch (returnType) {
		case DbcAPICodes.HIST_RESPONSE_SUCCESS: {
			int iCount = historyResponseHeader.m_iCount;

			// Bar records of 84 bytes each follow the 324-byte header.
			for (int messageNo = 0; messageNo < iCount; messageNo++) {

				int fromByte = 324
						+ (84 * messageNo);
				int toByte = fromByte + 84;

				DefaultHistoricalBar historicalBar = new DefaultHistoricalBar();

				DailyBarRecordStructure historyDayRecord = new DailyBarRecordStructure(
						com.caltarex.jstandard.jna.util.Arrays.copyOfRange(buffer, fromByte, toByte));

				if (log.isDebugEnabled()) {
					log.debug("HistoricalBar buffer start:" + fromByte
							+ ":buffer end:" + toByte);
				}

				historicalBar.setSymbol(symbol);

				historicalBar.setDate(historyDayRecord.getDate());

				historicalBar.setOpen(historyDayRecord.dOpen);

				historicalBar.setHigh(historyDayRecord.dHigh);

				historicalBar.setLow(historyDayRecord.dLow);

				historicalBar.setClose(historyDayRecord.dClose);

				historicalBar.setVolume(historyDayRecord.dVolume);

				historicalBar.setOpenInterest(historyDayRecord.dOpenInterest);

				historicalBar.setSettlementDate(historyDayRecord
						.getSettlementDate());

				historicalBar.setSettlementPrice(historyDayRecord.dSettlementPrice);

				// Parsed from the header's options on each iteration, so every bar of one response
				// gets the same factor.
				Long backAdjustmentFactor = DbcUtil
						.parseBackAdjustFromOptionsString(DbcUtil
								.getStringFromBytesAndTrim(historyResponseHeader.m_szOptions));

				// A null or zero factor leaves the bar without BACK_ADJUST metadata.
				if (backAdjustmentFactor != null
						&& backAdjustmentFactor != 0L) {
					historicalBar.addReponseMetaDataResponse(
							HistoricalBar.RESPONSE_METADATA_OPTION.BACK_ADJUST,
							new DbcBackAdjustMetaDataResponseOption(
									backAdjustmentFactor));
				}

				if (log.isDebugEnabled()) {
					log.debug("DailyBarRecordStructure update record:"
							+ historyDayRecord);
				}

				historicalBarList.add(historicalBar);
			}

			processedSuccessfully = true;

			break;
		}
		// The finally block in processMessage then reports onError with the status found from this
		// same code.
		case DbcAPICodes.HIST_RESPONSE_ERROR_NOT_ENT:
		case DbcAPICodes.HIST_RESPONSE_ERROR_INVALID_SYMBOL:
		case DbcAPICodes.HIST_RESPONSE_ERROR_UNKNOWN:
		case DbcAPICodes.HIST_RESPONSE_ERROR_DUPREQ:
		case DbcAPICodes.HIST_RESPONSE_ERROR_NO_DATA:
			processedSuccessfully = false;
			break;
		default:
			if (log.isDebugEnabled()) {
				log.debug("Process historical message - Unhandle message return type : "
						+ returnType);
			}
		}

		return processedSuccessfully;
	}

}
