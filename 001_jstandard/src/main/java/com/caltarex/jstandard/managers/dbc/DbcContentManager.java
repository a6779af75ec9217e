/*
 * Sends content queries over the native DbcAPI connection and routes each asynchronous reply to
 * the listener that asked for it. request stores the listener in a concurrent map under the
 * request's turnaround key, then makes the native call. processMessage parses content-response
 * messages, looks the listener up by the turnaround field in the reply, and removes it once a
 * response or a no-data error is delivered. Connect, trying and disconnect notifications go to
 * base-class handlers, and a disconnect first empties the map, so requests still pending then get
 * no later callback.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.ContentManager;
import com.sun.jna.Pointer;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcContentManager extends DbcResourceManager implements ContentManager, Runnable {

	private static final Log log = LogFactory.getLog(DbcContentManager.class);

	private static String EVENT_SOURCE = "DbcContentManager";

	private static String THREAD_NAME = "DbcContentManagerThread";

	private static int SERVER_TO_CONNECT = 8;

	/**
	 * Pending requests by turnaround key: request adds entries and processMessage reads and
	 * removes them, and a second request with the same key replaces the first listener.
	 */
	private Map<Long,ContentRequestListener> contentRequestListenerMap = new ConcurrentHashMap<Long,ContentRequestListener>();

	protected DbcContentManager(){
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}

	/**
	 * Swaps the map instance, and every later request, response lookup and disconnect clear uses
	 * the new one.
	 */
	protected void setContentRequestListenerMap(Map<Long, ContentRequestListener> contentRequestListenerMap) {
		this.contentRequestListenerMap = contentRequestListenerMap;
	}

	protected Map<Long, ContentRequestListener> getContentRequestListenerMap() {
		return contentRequestListenerMap;
	}

	@Override
	protected void initMainThread() {
		// The thread executes this object's run method.
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		// Listeners are dropped before the base disconnect handling, so no reply for a request
		// made before the disconnect can reach its listener.
		clearRequestListenerList();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}

	protected void clearRequestListenerList() {
		if(!contentRequestListenerMap.isEmpty()){
			contentRequestListenerMap.clear();
		}
	}

	@Override
	public void request(ContentRequest contentRequest,ContentRequestListener contentRequestListener) {
		// The turnaround value is both the map key and the id given to the native call, and
		// replies are matched back to it through field 141.
		Long key = contentRequest.getTurnAround();
		String query = contentRequest.getQuery();
		ContentRequest.CONTENT_REQUEST_FORMAT format = contentRequest.getFormat();

		// A null key or a null or empty query fails with INVALID_PARAM. Every failure path calls
		// onRequested and then onError with the same event, while a null format just falls back to
		// JSON.
		if(key != null && query != null && query.length()>0){
			if(format == null){
				format = ContentRequest.CONTENT_REQUEST_FORMAT.JSON;//default to JSON
			}

			// Not being connected gives a NOTCONNECTED error before any listener is stored.
			if((session != null && session.isConnected())){

				if(log.isDebugEnabled()){
					log.debug("Key: "+ key+":request:"+contentRequest.getQuery()+":format:"+format);
				}

                int requestCode = -999;
                // The listener is registered before the native call so a reply handled quickly by
                // processMessage already finds it.
                contentRequestListenerMap.put(key,contentRequestListener);
                synchronized(this) {
                    // The connection is checked again under the lock. If it is null or
                    // Pointer.NULL, no call is made and requestCode stays -999, which takes the
                    // error branch below.
                    if( (session!=null) && (session.getConnection()!=null) && (session.getConnection()!=Pointer.NULL) ) {
                        requestCode = DbcAPI.dbcapi.DbcRequestContent(session.getConnection(),format.getCode(), query,key);
                    }
                }
                // Any negative result removes the listener again, so a failed request leaves no
                // entry in the map.
                if(requestCode < 0){
                    contentRequestListenerMap.remove(key);
                    DbcStatusEvent errorEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
                    contentRequestListener.onRequested(errorEvent);
                    contentRequestListener.onError(errorEvent);
                    return;
                }
				// On success only onRequested fires, and the listener stays in the map until a
				// content response or a disconnect removes it.
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, key, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestCode));
				contentRequestListener.onRequested(event);

				if(log.isDebugEnabled()){
					log.debug("After requesting to ContentRequestListener("+contentRequestListener.getClass().getSimpleName()+"), contentRequest("+contentRequest+") and contentRequestListenerMap:"+contentRequestListenerMap);
				}
			}else{
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
				contentRequestListener.onRequested(event);
				contentRequestListener.onError(event);
			}
		}else{
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			contentRequestListener.onRequested(event);
			contentRequestListener.onError(event);
		}
	}

	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength) {
		int iType = messageType;
		int iStatus = messageStatus;
		// The key bytes are kept in Arrays.toString form, for example bytes 65 and 66 give "[65,
		// 66]", and this string is only passed on or logged.
		String szKey = Arrays.toString(messageKey);
		int nKeyLength = messageKeyLength;
		byte[] pBuffer = buffer;
		int nLength= bufferLength;

		if(log.isDebugEnabled()){
			log.debug("Start processing message for the message type:"+iType);
			log.debug("buffer length: "+nLength);
		}

		try {
			switch(iType){

			case 0: // notify connect
				super.processDbcNotifyConnectMessage(iStatus,szKey,nKeyLength,pBuffer,nLength);
				break;

			case 41: // notify retry
				if (log.isDebugEnabled())
					log.debug("DM - DBCAPI_NOTIFY_RETRY for :"+szKey);
				break;

			case 1: // notify disconnect
				cleanUpAndDisconnect(iStatus,szKey,MANUAL_DISCONNECT);
				break;

			case 86: // notify trying
				super.processDbcNotifyTryingMessage(iStatus,szKey);
				break;

                        case 97: // notify content response
                            if (log.isDebugEnabled())
                                    log.debug("DM - DBCAPI_NOTIFY_CONTENT_RESPONSE for :"+szKey);

                            // A missing or empty buffer is skipped, so no listener hears anything
                            // for it.
                            if((pBuffer != null) && (nLength > 0)){

                            LRTMessage message = new LRTMessage(pBuffer, nLength);

                            int nFields = 0;

                            Long turnAround = null;
                            String content = null;
                            int format = 0;

                            log.debug("Processing a new LRT message.");

                            boolean bMove = false;

                            // The first pass calls moveFirst and later ones call moveNext. The
                            // loop stops when a move fails, when an end field of type 0 is read,
                            // or after the eleventh field, since ++nFields reaches 11 there and
                            // exceeds 10.
                            do {
                                if (nFields == 0)
                                    bMove = message.moveFirst();
                                else
                                    bMove = message.moveNext();

                                if (bMove) {


                                    iType = message.getType();
                                    if (log.isDebugEnabled())
                                                log.debug("Processing LRT field with identifier of: " + iType);

                                        boolean end = false;

                                    switch (iType) {
                                        case 141: // turnaround field
                                            turnAround = message.getTurnAround();
                                            break;

                                        // If several content fields appear, the last one wins.
                                        // Trimming turns whitespace-only content into an empty
                                        // string, which is reported as NO_DATA below.
                                        case 1103: // JSON or XML content field, carries the format too
                                            format = message.getFormat();
                                            Charset charset = Charset.forName("UTF-8");
                                            content = message.getJSONOrXMLString(charset);
                                            if (content != null) {
                                                content = content.trim();
                                            }
                                            break;

                                        case 0: // end field
                                            end = true;
                                            break;

                                    }

                                        if (end)
                                                bMove = false;
                                } else {
                                        bMove = false;
                                }

                                if (++nFields > 10)
                                        bMove = false;
                            }while (bMove);

                                // A reply without a turnaround field is dropped, and so is one
                                // whose key is no longer mapped because it was already answered or
                                // cleared on disconnect.
                                if ((turnAround!= null) && (contentRequestListenerMap.containsKey(turnAround))) {

                                    ContentRequest.CONTENT_REQUEST_FORMAT respFormat = null;

                                    // Only format code 71 is mapped; any other code leaves
                                    // respFormat null in the event.
                                    if( format == 71){ // JSON format
                                        respFormat = ContentRequest.CONTENT_REQUEST_FORMAT.JSON;
                                    }

                                    ContentRequestListener listener = contentRequestListenerMap.get(turnAround);
                                    // The listener is removed right after delivery, so a later
                                    // reply with the same turnaround is dropped.
                                    if (listener != null && content!=null && (content.length() > 0)) {
                                            DbcContentEvent contentEvent = new DbcContentEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,  DbcCodes.DBCAPI.SUCCESS, content,respFormat);
                                            contentEvent.setTurnAround(turnAround);
                                            listener.onResponse(contentEvent);
                                            contentRequestListenerMap.remove(turnAround);
                                } else if (listener != null && (content == null || content.length() == 0)){
                                            DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA);
                                            listener.onError(event);
                                            contentRequestListenerMap.remove(turnAround);
                                    }
                            }
                    }
                    break;

			default:
				// Any other message type is only logged and otherwise ignored.
				if(log.isWarnEnabled()) log.warn("Unhandle message of type: "+iType);
				break;
			}
		} finally {
			if(log.isDebugEnabled()){
				log.debug("After processing size of the turnaround keys: "+contentRequestListenerMap.keySet());
			}

			pBuffer = null;
		}
	}
}
