/*
 * Sends content queries over the native DbcAPI connection and hands each reply back to the
 * listener registered under the request's turnaround key. request checks the query, uses JSON when
 * no format is given, stores the listener in a shared map and issues the native call under the
 * instance lock. processMessage reads content responses as LRT field messages, collecting the
 * turnaround key, the format code and the text, then sends the matching listener one response or
 * one error and removes it. A disconnect empties the map without calling any listener.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.beans.content.ContentRequest.CONTENT_REQUEST_FORMAT;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEnum.TYPE;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.ContentManager;
import com.sun.jna.Pointer;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcContentManager extends DbcResourceManager implements ContentManager, Runnable {
  private static final Log log = LogFactory.getLog(DbcContentManager.class);

  private static String EVENT_SOURCE = DbcContentManager.class.getSimpleName();
  private static String THREAD_NAME = "DbcContentManagerThread";
  private static int SERVER_TO_CONNECT = 8;

  private Map<Long, ContentRequestListener> contentRequestListenerMap = new ConcurrentHashMap<Long, ContentRequestListener>();
  
  protected DbcContentManager() {
    super(EVENT_SOURCE, SERVER_TO_CONNECT);
  }

  /**
   * Replaces the map that request and processMessage both use, so pending entries in the old map
   * are no longer seen by either.
   */
  protected void setContentRequestListenerMap(
      Map<Long, ContentRequestListener> contentRequestListenerMap) {
    this.contentRequestListenerMap = contentRequestListenerMap;
  }

  protected Map<Long, ContentRequestListener> getContentRequestListenerMap() {
    return contentRequestListenerMap;
  }

  @Override
  protected void initMainThread() {
    thread = new Thread(this, THREAD_NAME);
    thread.start();
  }

  @Override
  protected void cleanUpAndDisconnect(final int iStatus, final String szKey,
      boolean manualDisconnect) {
    clearRequestListenerList();
    super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
  }

  /**
   * Pending listeners are dropped without any callback, unlike in the history manager, so a
   * request still waiting at disconnect never hears back.
   */
  protected void clearRequestListenerList() {
    if (!contentRequestListenerMap.isEmpty()) {
      contentRequestListenerMap.clear();
    }
  }

  @Override
  public void request(ContentRequest contentRequest,
      ContentRequestListener contentRequestListener) {
    Long key = contentRequest.getTurnAround();
    String query = contentRequest.getQuery();
    CONTENT_REQUEST_FORMAT format = contentRequest.getFormat();
    
    // An invalid key or an empty query produces onRequested followed by onError with
    // INVALID_PARAM, and nothing is stored in the map.
    if (key == null || query == null || query.length() <= 0) {
      final DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, TYPE.ERROR, key,
          DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
      contentRequestListener.onRequested(event);
      contentRequestListener.onError(event);
      return;
    }
    
    if (format == null) {
      format = CONTENT_REQUEST_FORMAT.JSON;
    }

    if (session != null && session.isConnected()) {
      if (log.isDebugEnabled()) {
        log.debug("Key: " + key + ":request:" + contentRequest.getQuery() + ":format:" + format);
      }

      // The listener is stored before the native call so that a response that follows it can find
      // the listener; a negative result removes the entry again.
      contentRequestListenerMap.put(key, contentRequestListener);
        
      // The value -999 stays if the connection is gone once the lock is held. find() resolves it
      // to DBCAPI_ERROR.UNKNOWN.
      int requestCode = -999;
      // The connection is checked again under the lock because it can drop after the unlocked
      // isConnected test, and the instance lock serializes the native calls.
      synchronized (this) {
        if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
          requestCode = DbcAPI.dbcapi.DbcRequestContent(session.getConnection(), format.getCode(),
              query, key);
        }
      }
      // On a negative code the entry is removed and the mapped code goes out as both onRequested
      // and onError. A code of zero or more only gives onRequested; the content follows in
      // processMessage.
      if (requestCode < 0) {
        contentRequestListenerMap.remove(key);
        final DbcStatusEvent errorEvent = new DbcStatusEvent(EVENT_SOURCE, TYPE.ERROR, key,
            DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
        contentRequestListener.onRequested(errorEvent);
        contentRequestListener.onError(errorEvent);
        return;
      }

      DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, TYPE.SUCCESS, key, 
          DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
      contentRequestListener.onRequested(event);
      if (log.isDebugEnabled()) {
        log.debug("After requesting to ContentRequestListener(" + 
            contentRequestListener.getClass().getSimpleName() + 
            "), contentRequest(" + contentRequest +") and contentRequestListenerMap:" + 
            contentRequestListenerMap);
      }
    }
    else {
      final DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, TYPE.ERROR, key,
          DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
      contentRequestListener.onRequested(event);
      contentRequestListener.onError(event);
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

    if (log.isDebugEnabled()) {
      log.debug("Start processing message for the message type:" + iType);
      log.debug("buffer length: " + nLength);
    }
    
    try {
      switch (iType) {
        case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
          super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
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
        case DbcAPICodes.DBCAPI_NOTIFY_CONTENT_RESPONSE:
          if (log.isDebugEnabled()) {
            log.debug("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :" + szKey);
          }
          // An empty or null buffer is skipped without calling any listener.
          if (buffer != null && nLength > 0) {
            LRTMessage message = new LRTMessage(buffer, nLength);
            int nFields = 0;
  
            Long turnAround = null;
            String content = null;
            int format = 0;
  
            log.debug("Processing a new LRT message.");
            
            while (true) {
              // nFields counts the fields read so far, so the first pass moves to the first field
              // and every later pass moves to the next one.
              boolean movement = nFields == 0 ? message.moveFirst() : message.moveNext();
              if (movement) {
                int type = message.getType();
                if (log.isDebugEnabled()) {
                  log.debug("Processing LRT field with identifier of: " + type);
                }
                boolean end = false;
                // Field type 0 ends the scan, 141 supplies the turnaround key, and 1103 supplies
                // both the format code and the text; other types are skipped but still count
                // toward the field limit.
                switch(type) {
                  case 0x00:
                    end = true;
                    break;
                  case 141:
                    turnAround = message.getTurnAround();
                    break;
                  case 1103:
                    format = message.getFormat();
                    content = message.getJSONOrXMLString(Charset.forName("UTF-8"));
                    // Trimming makes whitespace-only content count as empty, so it is reported as
                    // NO_DATA instead of being delivered.
                    content = content != null ? content.trim() : content;
                    break;
                  default:
                    break;
                }
                
                // Read at most 11 fields unless the end marker comes first
                if (!end && ++nFields <= 10) {
                  continue;
                }
              }
              
              // Reached once per message: after the end marker, when moveFirst or moveNext fails,
              // or when the field limit is hit. Without a turnaround field the message is ignored.
              if (turnAround != null) {
                // Process the incoming msg
                if (contentRequestListenerMap.containsKey(turnAround)) {
                  // Get the format
                  CONTENT_REQUEST_FORMAT respFormat = null;
                  // Only format code 71 maps to JSON; 0 and every other code leave the response
                  // format null.
                  if (format == 0) {
                    // No response format was defined
                    respFormat = null;
                  }
                  else if (format == 71) {
                    respFormat = CONTENT_REQUEST_FORMAT.JSON;
                  }
                  else {
                    respFormat = null;
                  }
                  
                  ContentRequestListener listener = contentRequestListenerMap.get(turnAround);
                    
                  // Non-empty content is delivered as a success and missing or empty content as
                  // NO_DATA; either way the entry is removed, so each request gets exactly one
                  // reply.
                  if (listener != null && content != null && content.length() > 0) {
                    DbcContentEvent contentEvent = new DbcContentEvent(EVENT_SOURCE, TYPE.SUCCESS, 
                        DbcCodes.DBCAPI.SUCCESS, content, respFormat);
                    contentEvent.setTurnAround(turnAround);
                    listener.onResponse(contentEvent);
                    // Once we sent a complete message we can remove the entry for the listener
                    contentRequestListenerMap.remove(turnAround);
                  }
                  else if (listener != null && (content == null || content.length() == 0)) {
                    // We got a null value for the data...so lets notify them of a failure.
                    DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, TYPE.ERROR, turnAround, 
                        DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA);
                    listener.onError(event);
                    // Once we sent a complete message we can remove the entry for the listener
                    contentRequestListenerMap.remove(turnAround);
                  }
                }
              }
              
              // Leaves the loop after the single delivery attempt; only the continue above repeats
              // it.
              break;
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
      if (log.isDebugEnabled()) {
        log.debug("After processing size of the turnaround keys: " + 
            contentRequestListenerMap.keySet());
      }
      buffer = null;
    }
  }
}
