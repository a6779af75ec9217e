/*
 * Sends historical-bar requests over the native DbcAPI connection and routes each reply back to
 * the listener that asked for it. request stores the listener under the request's turnaround key
 * in a shared concurrent map and then issues the native call, passing that key along.
 * processMessage receives raw notifications, parses history responses into bars and finds the
 * listener again by the turnaround key echoed in the response header. One request can be answered
 * in several chunks, and its listener stays in the map until it is removed after a chunk flagged
 * as the last one, after a failed native call, or when a disconnect clears every pending entry
 * with an error.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.responseoption.DbcBackAdjustMetaDataResponseOption;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEnum.TYPE;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.ClientHistoryResponse6Structure;
import com.caltarex.jstandard.jna.structures.DailyBarRecordStructure;
import com.caltarex.jstandard.jna.util.Arrays;
import com.caltarex.jstandard.managers.HistoryManager;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcHistoryManager extends DbcResourceManager implements HistoryManager, Runnable {

  private static final Log log = LogFactory.getLog(DbcHistoryManager.class);

  private static String EVENT_SOURCE = DbcHistoryManager.class.getSimpleName();
  private static String THREAD_NAME = "DbcHistoryManagerThread";
  private static int SERVER_TO_CONNECT = 4;

  /**
   * Pending requests keyed by turnaround. It is written by request and read and emptied by
   * processMessage and clearRequestListenerMap; a ConcurrentHashMap also lets
   * clearRequestListenerMap remove entries while iterating its key set.
   */
  private Map<Long, HistoricalBarListener> requestListenerMap = 
      new ConcurrentHashMap<Long, HistoricalBarListener>();
  
  protected DbcHistoryManager() {
    super(EVENT_SOURCE, SERVER_TO_CONNECT);
  }

  @Override
  public void request(final String symbol, 
      final HistoricalBarListener historicalBarListener, HistoricalBarRequest barRequest) {
    
    // The key is null whenever barRequest is null, so the INVALID_PARAM event below then carries a
    // null turnaround.
    Long key = barRequest == null ? null : barRequest.getTurnAround();
    
    // Any invalid input sends onRequested followed by onError; with no listener to tell, the
    // problem is only logged.
    if (barRequest == null || key == null || historicalBarListener == null ||
        symbol==null || symbol.length() == 0) {
      if (historicalBarListener != null) {
        final DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, symbol, key, 
            DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
        historicalBarListener.onRequested(symbolEvent);
        historicalBarListener.onError(symbolEvent);
      }
      else {
        log.error("The HistoricalBarListener instance passed in is null");
      }
      return;
    }
    
    // This unlocked check fails fast with NOTCONNECTED; the connection is checked again under the
    // lock because it can drop in between.
    if (session != null && session.isConnected()) {
      if (log.isDebugEnabled()) {
        log.debug("Key: " + key + ":symbol:" + symbol + ":request:" + barRequest);
      }

      // The listener is registered before the native call so that a response handled by
      // processMessage soon after the call already finds it; a failed call removes it again below.
      requestListenerMap.put(key, historicalBarListener);
      
      // The value -999 remains if the connection is gone under the lock. It is mapped through
      // find() and reported as TYPE.ERROR, and the listener is removed.
      int requestStatus = -999;
      // The instance lock serializes native calls against the connection, and the null and
      // Pointer.NULL checks make sure a live handle is passed.
      synchronized (this) {
        if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
          String optionsString = DbcUtil.convertToBarHistType(barRequest.getOptions(),
              barRequest.getBarCount(), barRequest.getPeriod());
          
          // The turnaround key is passed to the native call; it comes back in m_pTurnaround of
          // each response header and is how processMessage finds this listener.
          requestStatus = DbcAPI.dbcapi.DbcRequestHistoricalBarData(session.getConnection(),
            symbol, 
            DbcUtil.convertDateToFormattedIntForHistoryManagerRequest(barRequest.getBeginDate()), 
            DbcUtil.convertDateToFormattedIntForHistoryManagerRequest(barRequest.getEndDate()), 
            optionsString, 
            key);
          
          if (log.isDebugEnabled()) {
            log.debug("After requesting to HistoricalBarListener(" +
                historicalBarListener.getClass().getSimpleName() +
                "), Symbol(" + symbol + ") and Options(" + optionsString + 
                "), requestListenerList:" + requestListenerMap);
          }
        }
      }

      // A negative status means the request was not sent. The entry is removed so that no later
      // response or disconnect reaches the listener, and the mapped code goes out in both
      // onRequested and onError.
      if (requestStatus < 0) {
        requestListenerMap.remove(key);
        DbcSymbolEvent errorEvent = new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, symbol, key,
            DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(requestStatus));
        historicalBarListener.onRequested(errorEvent);
        historicalBarListener.onError(errorEvent);
        return;
      }

      // On success only onRequested fires here; bars, completion and errors arrive later through
      // processMessage.
      DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, TYPE.SUCCESS, symbol, key, 
          DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(requestStatus));
      historicalBarListener.onRequested(event);
    } else {
      final DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, symbol, key,
          DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
      historicalBarListener.onRequested(symbolEvent);
      historicalBarListener.onError(symbolEvent);
    }
  }

  @Override
  protected void initMainThread() {
    thread = new Thread(this, THREAD_NAME);
    thread.start();
  }

  @Override
  protected void cleanUpAndDisconnect(final int iStatus, final String szKey,
      boolean manualDisconnect) {

    // Pending listeners are told about the disconnect before the base class processes it.
    clearRequestListenerMap();

    super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
  }

  private void clearRequestListenerMap() {
    if (requestListenerMap != null && !requestListenerMap.isEmpty()) {
      // Each pending listener gets one onError with NOTCONNECTED and a null symbol, but no
      // onComplete; remove() returning null skips an entry that processMessage has already
      // removed.
      for (Long pendingKey : requestListenerMap.keySet()) {
        HistoricalBarListener pendingListener = requestListenerMap.remove(pendingKey);
        if (pendingListener != null) {
          pendingListener.onError(new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, (String) null, pendingKey,
              DbcCodes.DBCAPI_ERROR.NOTCONNECTED));
        }
      }
    }
  }

  @Override
  protected void processMessage(int messageType, int messageStatus, byte[] messageKey, 
      int messageKeyLength, byte[] buffer, int bufferLength) {
    final int iType = messageType;
    final int iStatus = messageStatus;
    final String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);
    final int nKeyLength = messageKeyLength;
    int nLength = bufferLength;
    
    boolean responseSuccessful = false;
    boolean messageCompleted = false;
    int returnCode = 0;
    // Placeholder key used by the finally block when no history header was parsed, which is the
    // case for every message type except 95.
    Long messageTurnaroundKey = new Long(Integer.MIN_VALUE);
    String symbol = null;
    
    if (log.isDebugEnabled()) {
      log.debug("Start processing message for the message type:" + iType);
      log.debug("buffer length: " + nLength);
    }
    
    try {
      // Only type 95 carries bar data; the connect, disconnect and trying notifications are passed
      // to the base class, and type 41 is only logged.
      switch (iType) {
        case 0:
          super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, bufferLength);
          break;
        case 1:
          cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
          break;
        case 41:
          if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_RETRY for :" + szKey);
          }
          break;
        case 86:
          super.processDbcNotifyTryingMessage(iStatus, szKey);
          break;
        case 95:
          if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE for :" + szKey);
          }
          
          // Parse only the response header; the bar records follow it
          ClientHistoryResponse6Structure historyResponseHeader
            = new ClientHistoryResponse6Structure(Arrays.copyOfRange(buffer, 0, 324));
                      
          if (log.isDebugEnabled()) {
            log.debug("DM - ClientHistoryResponse6Structure:" + historyResponseHeader); 
          }
          // These header fields feed both the success path and the error reporting in finally, so
          // they are read before any bars are parsed.
          messageTurnaroundKey = new Long(historyResponseHeader.m_pTurnaround);
          returnCode = historyResponseHeader.m_iReturnCode;
          symbol = DbcUtil.getStringFromBytesAndTrim(historyResponseHeader.m_szSymbol, true);
          
          // When this flag bit is set, the chunk is the last one for the request; it decides
          // whether onComplete fires and whether the listener is removed.
          if ((historyResponseHeader.m_iFlags & 0x10000000L) > 0) {
            log.trace("End of list received for history response, sending out complete event.");
            messageCompleted = true;
          }
          
          List<HistoricalBar> historicalBarList = new ArrayList<HistoricalBar>();
          
          // Fills historicalBarList in place and returns true only when the header's return code
          // is 0.
          responseSuccessful = processHistoryResponseHeader(
              historyResponseHeader, buffer, symbol, historicalBarList);
          
          // Failed processing always leaves the list empty, so this path exits with
          // responseSuccessful false and lets finally report the error. A successful header that
          // declares zero bars fails this test, so it still reaches the listener as a response
          // with an empty list.
          if ((!responseSuccessful || historicalBarList == null) && 
              (historicalBarList.size() <= 0)) {
            responseSuccessful = false;
            break;
          }
          
          // Responses whose turnaround key is no longer registered, for example after completion
          // or a disconnect, are dropped without any callback.
          if ( requestListenerMap.containsKey(messageTurnaroundKey)) {
            HistoricalBarListener listener = requestListenerMap.get(messageTurnaroundKey);
            
            if (listener != null) {
              DbcHistoricalBarEvent historicalBarEvent = new DbcHistoricalBarEvent(EVENT_SOURCE, 
                  TYPE.SUCCESS, symbol, DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode),
                  historicalBarList);
              // Each chunk is delivered as its own onResponse with the raw header flags attached;
              // before the last chunk the listener stays registered so that later chunks still
              // find it.
              historicalBarEvent.setTurnAround(messageTurnaroundKey);
              historicalBarEvent.setLastHistoricalBarList(messageCompleted);
              historicalBarEvent.setFlags(historyResponseHeader.m_iFlags);
              listener.onResponse(historicalBarEvent);
              // Only complete when we have no more data
              if (messageCompleted) {
                listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, TYPE.SUCCESS, symbol, 
                    messageTurnaroundKey, DbcCodes.HIST_RESPONSE.SUCCESS));
                // Clean up any data being cached on our side
                requestListenerMap.remove(messageTurnaroundKey);
              }
            }
          }
          break;
        default:
          if (log.isWarnEnabled()) {
            log.warn("Unhandle message of type: " + iType);
          }
          break;
      }
    }
    finally {
      // If we were not successful with the operation
      if (!responseSuccessful && requestListenerMap.containsKey(messageTurnaroundKey)) {
        HistoricalBarListener listener = requestListenerMap.get(messageTurnaroundKey);
        
        if (listener != null) {
          // On a failed response the listener gets onError for each failed chunk. It is only
          // completed and removed when that chunk carries the end flag; otherwise it stays
          // registered.
          listener.onError(new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, symbol, 
              messageTurnaroundKey, DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));
          if (messageCompleted) {
            listener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, TYPE.ERROR, symbol,
                messageTurnaroundKey, DbcCodes.HIST_RESPONSE_ERROR.UNKNOWN.find(returnCode)));
            // Clean up any data being cached on our side
            requestListenerMap.remove(messageTurnaroundKey);
          }
        }
      }
      
      if (log.isDebugEnabled()) {
        log.debug("After processing size of the turnaround keys: " + 
            requestListenerMap.keySet());
      }
      buffer = null;
    }
  }

  /**
   * Parses the bar records that follow the header into historicalBarList and returns true only for
   * return code 0. The caller's list is filled in place, so callers pass a new list for each
   * response.
   */
  protected boolean processHistoryResponseHeader(ClientHistoryResponse6Structure historyResponseHeader, byte[] buffer,
      final String symbol, List<HistoricalBar> historicalBarList) {
    boolean processedSuccessfully = false;

    int returnType = historyResponseHeader.m_iReturnCode;     
    
    switch(returnType) {
      case 0:
        int iCount = historyResponseHeader.m_iCount;
        // Counts whole records after the header. For example, a 586-byte buffer holds (586 - 324)
        // / 84 = 3 records, the 10 spare bytes being dropped; if the header declares 5, only 3 are
        // parsed, so copyOfRange never reads past the buffer.
        int availableRecords = buffer == null || buffer.length < 324 ? 0 : (buffer.length - 324) / 84;
        if (iCount > availableRecords) {
          log.warn("History response declares " + iCount + " bars but the buffer holds only " +
              availableRecords);
          iCount = availableRecords;
        }
        for (int messageNo = 0; messageNo < iCount; messageNo++) {
          // Bar records of 84 bytes each follow the 324-byte header
          int fromByte = 324+84*messageNo; 
          int toByte = fromByte + 84;
          DefaultHistoricalBar historicalBar = new DefaultHistoricalBar();
          DailyBarRecordStructure historyDayRecord
            = new DailyBarRecordStructure(Arrays.copyOfRange(buffer, fromByte, toByte));
          
          if (log.isDebugEnabled()) {
            log.debug("HistoricalBar buffer start:" + fromByte +
                        ":buffer end:" + toByte);
          }
          
          historicalBar.setSymbol(symbol);
          historicalBar.setDate(historyDayRecord.getDate());
          historicalBar.setOpen(historyDayRecord.dOpen);
          historicalBar.setHigh(historyDayRecord.dHigh);
          historicalBar.setLow(historyDayRecord.dLow);
          historicalBar.setClose(historyDayRecord.dClose);
          historicalBar.setVolume(historyDayRecord.dVolume);
          historicalBar.setOpenInterest(historyDayRecord.dOpenInterest);
          historicalBar.setSettlementDate(historyDayRecord.getSettlementDate());
          historicalBar.setSettlementPrice(historyDayRecord.dSettlementPrice);        
          historicalBar.setTradeDate(historyDayRecord.getTradeDate());
          historicalBar.setAdjustments(historyDayRecord.dAdjustments);
          
          // The factor depends only on the header options, so every bar in the same response gets
          // the same back-adjust metadata; a null or 0 factor adds none.
          Long backAdjustmentFactor = DbcUtil.parseBackAdjustFromOptionsString(
              DbcUtil.getStringFromBytesAndTrim(historyResponseHeader.m_szOptions));
          
          if (backAdjustmentFactor != null && backAdjustmentFactor != 0) {
            historicalBar.addReponseMetaDataResponse(HistoricalBar.RESPONSE_METADATA_OPTION.BACK_ADJUST, 
                new DbcBackAdjustMetaDataResponseOption(backAdjustmentFactor));
          }
          
          if (log.isDebugEnabled()) {
            log.debug("DailyBarRecordStructure update record:" + historyDayRecord);        
          }
          
          historicalBarList.add(historicalBar);
        }
            
        processedSuccessfully = true;
        break;
      // These return codes and every unlisted code below all yield false, which sends
      // processMessage down its error path; the unlisted codes are also logged at debug level.
      case -11:
      case -12:
      case -13:
      case -14:
      case -15:
        processedSuccessfully =  false;
        break;
      default:
        if (log.isDebugEnabled()) {
          log.debug("Process historical message - " +
                  "Unhandle message return type : " + returnType);
        }
        
        break;
    }
    
    return processedSuccessfully;
  }

}
