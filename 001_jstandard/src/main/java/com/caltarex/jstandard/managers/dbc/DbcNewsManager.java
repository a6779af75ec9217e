/*
 * Connects news requests to a native news API through JNA and delivers the parsed results to
 * registered listeners. Three maps keyed by turnaround id hold the listeners: streaming headline
 * subscribers, one-time headline requesters and story requesters. Each public entry point
 * validates its input, registers the listener and calls the native API only for the first listener
 * on a given turnaround; later listeners join the pending entry. processMessage handles incoming
 * native notifications, and processNewsResponse parses news responses from an LRTMessage and
 * passes them to the matching listeners. One-time listeners are dropped once the end-of-response
 * field is seen, and a disconnect clears all three maps before the base class handles it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ErrorCodes;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.NewsRequestStructure;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.NewsManager;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Package-private and Runnable, so initMainThread can start this object on its own named thread;
 * native calls share the session's connection and are serialized by locking this instance.
 */
class DbcNewsManager extends DbcResourceManager implements NewsManager, Runnable {

	private static final Log log = LogFactory.getLog(DbcNewsManager.class);

	/**
	 * EVENT_SOURCE tags every status, headline and story event this class raises; it and the
	 * thread name are built from the simple class name.
	 */
	private static String EVENT_SOURCE  = DbcNewsManager.class.getSimpleName();
	private static String THREAD_NAME   = DbcNewsManager.class.getSimpleName() + "Thread";
	private static int SERVER_TO_CONNECT = 8;

	/**
	 * Streaming subscribers per turnaround, filled by subscribe. They get type 16 headlines
	 * through onUpdate, and the end-of-response marker never removes them; only unsubscribe, a
	 * failed native call or a disconnect does.
	 */
	private Map<Long, Set<NewsListener>> newsListenersMap = new ConcurrentHashMap<Long, Set<NewsListener>>();

	/**
	 * One-time headline requesters per turnaround, filled by request. Each listener is removed
	 * after it gets onComplete, and the entry goes when its set is empty. CopyOnWriteArraySet lets
	 * processNewsResponse remove listeners while iterating over the same set.
	 */
	private Map<Long, Set<NewsRequestListener>> newsRequestListenersMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();

	/**
	 * Story requesters per turnaround, filled by getStory and served by type 18 responses. They
	 * are removed on the end marker just as one-time headline requesters are.
	 */
	private Map<Long, Set<NewsRequestListener>> newsGetStoryMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();
	
	@Override
	protected void setSession(DbcSession session) {
		this.session = session;
	}

	/**
	 * Replaces the whole map. Listeners held only in the old map stop getting responses, because
	 * processNewsResponse reads this field each time.
	 */
	protected void setNewsRequestListenerMap(Map<Long, Set<NewsRequestListener>> newsRequestListenersMap) {
		this.newsRequestListenersMap = newsRequestListenersMap;
	}
	
	protected Map<Long, Set<NewsRequestListener>> getNewsRequestListenersMap() {
		return newsRequestListenersMap;
	}

	protected DbcNewsManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}

	@Override
	protected void initMainThread() {
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	/**
	 * Asks once for headlines. The native call is made only for the first listener on a
	 * turnaround. Any listener that joins later gets an immediate SUCCESS onRequested and shares
	 * the responses of that pending request.
	 */
	public void request(NewsRequest newsRequest, NewsRequestListener newsRequestListener) 
	throws ResourceManagerException {
		// Throws on a null request, listener or turnaround. The null check on newsRequest keeps
		// getTurnAround from running on null, so turnAround below is never null.
		verifyNewsRequest(newsRequest, newsRequestListener, newsRequest==null?null:newsRequest.getTurnAround());
		Long turnAround = newsRequest.getTurnAround();
		// A missing or disconnected session is reported through onError rather than thrown, and
		// nothing is registered.
		if(session == null || session.isConnected() == false) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, 
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);
			return;
		}
		// A listener already in the set is ignored without any callback, so one registration never
		// produces duplicate responses.
		if(newsRequestListenersMap.containsKey(turnAround)) {
			Set<NewsRequestListener> listeners = newsRequestListenersMap.get(turnAround);
			if(listeners.contains(newsRequestListener) == false) {
				listeners.add(newsRequestListener);
				newsRequestListenersMap.put(turnAround, listeners);
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
						DbcCodes.DBCAPI.SUCCESS);
				newsRequestListener.onRequested(event);
				if(log.isDebugEnabled()) {
					log.debug("after request to NewsRequestListener("+newsRequestListener.getClass().getSimpleName()+") " +
							" newsRequestMap:"+newsRequestListenersMap);
				}
			} else {
				if(log.isDebugEnabled()) {
					log.debug("newsRequestListener already exists in newsRequestListenersMap:"+newsRequestListenersMap);
				}
			}
		} else {
			Set<NewsRequestListener> listeners = new CopyOnWriteArraySet<NewsRequestListener>();
			listeners.add(newsRequestListener);
			// putIfAbsent covers another thread that registered this turnaround after the
			// containsKey check. That listener's native request then serves this one, so no second
			// call is made.
			Set<NewsRequestListener> existing = newsRequestListenersMap.putIfAbsent(turnAround, listeners);
			if(existing != null) {
				if(existing.add(newsRequestListener)) {
					newsRequestListener.onRequested(new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
							DbcCodes.DBCAPI.SUCCESS));
				}
				return;
			}
			// Only the first listener reaches this point. The filled structure's allActions and
			// subscribe values are overwritten below.
			NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
			// one-time request: no subscription, no all-actions
			newsRequestStructure.setSubscribe(0);
			newsRequestStructure.setAllActions(0);
			// The value stays at -999 when there is no usable connection. Because that is below
			// zero, the entry is removed just as if the native call had failed.
			int addedSymbol = -999;
			// Locks the instance so native calls on the shared connection from request, subscribe,
			// unsubscribe and getStory do not overlap. The session is checked again inside the
			// lock because a disconnect may have changed it.
			synchronized (this) {
				if(session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					addedSymbol = DbcAPI.dbcapi.DbcRequestNews(session.getConnection(), newsRequestStructure, turnAround);
				}
			}
			// The entry is removed after a failed request, so a later call with the same
			// turnaround sends a fresh native request. The listener still gets onRequested,
			// carrying the code that find maps from the result, for example from -999 when the
			// connection was null.
			if(addedSymbol < 0) {
				newsRequestListenersMap.remove(turnAround);
			}
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
					DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
			newsRequestListener.onRequested(event);
		}
	}
	
	/**
	 * Builds a story request that carries only the story id and format; every filter, search and
	 * time field is zero or null. When no format is given, the URL format code is used. A null
	 * request yields null.
	 */
	protected NewsRequestStructure fillStoryStructure(StoryRequest storyRequest) {
		if(storyRequest == null) {
			return null;
		}
		int allActions = 0;
		int headlineCount = 0;
		int sortOrder = 0;
		String storyID = (storyRequest.getStoryID()!=null)?storyRequest.getStoryID():null;
		int storyFormat = (storyRequest.getStoryFormat() != null)?storyRequest.getStoryFormat().getStoryFormatCode():StoryRequest.NEWS_STORY_FORMAT.URL.getStoryFormatCode();
		String services = null;
		String symbols = null;
		String categories = null;
		String search = null;
		int searchFields = 0;
		int allWords = 0;
		int phrase = 0;
		int booleanQuery = 0;
		int matchWholeWord = 0;
		int matchCase = 0;
		long beginTime = 0;
		long endTime = 0;
		int headlineDays = 0;
		
		return new NewsRequestStructure(0, allActions, headlineCount, sortOrder, 
				storyID, storyFormat, services, symbols, categories, search, 
				searchFields, allWords, phrase, booleanQuery, matchWholeWord, matchCase,
				beginTime, endTime, headlineDays);
	}

	/**
	 * Converts a headline request into the native structure. Booleans become 1 or 0, and lists are
	 * joined with commas, so services ["A","B"] become "A,B". Sort order falls back to DESCENDING
	 * and search fields fall back to HEADLINE. Story id and format stay null and 0, and subscribe
	 * is left for the caller to set.
	 */
	protected NewsRequestStructure fillNewsRequestStructure(NewsRequest newsRequest) {
		if(newsRequest == null) {
			return null;
		}
		int allActions = newsRequest.isSubscribeAllActions()?1:0;
		int headlineCount = newsRequest.getHeadlineCount();
		int sortOrder = (newsRequest.getSortOrder() != null)?newsRequest.getSortOrder().getSortOrder():NewsRequest.NEWS_SORT_ORDER.DESCENDING.getSortOrder();
		String services = newsRequest.getServices() != null?StringUtils.join(newsRequest.getServices(), ","):null;
		String symbols = newsRequest.getSymbols() != null?StringUtils.join(newsRequest.getSymbols(), ","):null;
		String categories = newsRequest.getCategories() != null?StringUtils.join(newsRequest.getCategories(), ","):null;
		String search = newsRequest.getSearch() != null?newsRequest.getSearch():null;
		int searchFields = (newsRequest.getSearchFields() != null)?newsRequest.getSearchFields().getNewsSearchField():NewsRequest.NEWS_SEARCH_FIELDS.HEADLINE.getNewsSearchField();
		int allWords = newsRequest.isMatchAllWords()?1:0;
		int phrase = newsRequest.isPhraseQuery()?1:0;
		int booleanQuery = newsRequest.isFullTextQuery()?1:0;
		int matchWholeWord = newsRequest.isMatchWholeWord()?1:0;
		int matchCase = newsRequest.isMatchCase()?1:0;
		long beginTime  = newsRequest.getBeginTime();
		long endTime = newsRequest.getEndTime();
		int headlineDays = newsRequest.getHeadlineDays();
		
		return new NewsRequestStructure(0, allActions, headlineCount, sortOrder, 
				null, 0, services, symbols, categories, search, searchFields,
				allWords, phrase, booleanQuery, matchWholeWord, matchCase,
				beginTime, endTime, headlineDays);
	}

	/**
	 * Accepts Object so it can check both NewsRequest and StoryRequest. It gathers every problem
	 * into one message joined by "; ". A null request also passes a null turnaround, so that case
	 * reports two messages, or three when the listener is null too.
	 */
	protected void verifyNewsRequest(Object newsRequest, Object newsListener, Long turnAround) 
			throws ResourceManagerException {
		StringBuffer errorBuffer = new StringBuffer();
		if(newsRequest == null) {
			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_REQUEST.getMsg());
		}
		if(newsListener == null) {
			if(errorBuffer.length() > 0) {
				errorBuffer.append("; ");
			}
			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER.getMsg());
		}
		if(turnAround == null) {
			if(errorBuffer.length() > 0) {
				errorBuffer.append("; ");
			}
			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND.getMsg());
		}

		// Before throwing, the listener is told through onError with INVALID_PARAM, but only if it
		// is one of the two listener types; a null listener gets no event.
		if(errorBuffer.length() > 0) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			if(newsListener != null && newsListener instanceof NewsRequestListener) {
				((NewsRequestListener)newsListener).onError(event);
			} else if(newsListener != null && newsListener instanceof NewsListener) {
				((NewsListener)newsListener).onError(event);
			}
			throw new ResourceManagerException(errorBuffer.toString());
		}
	}


	/**
	 * Streaming version of request. The same registration rules apply, confirmations arrive
	 * through onAdded, and native calls are made only for the first listener on a turnaround.
	 */
	public void subscribe(NewsRequest newsRequest, NewsListener newsListener) 
	throws ResourceManagerException {
		verifyNewsRequest(newsRequest, newsListener, newsRequest==null?null:newsRequest.getTurnAround());
		Long turnAround = newsRequest.getTurnAround();
		if(session == null || session.isConnected() == false) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, 
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsListener.onError(event);
			return;
		}

		if(newsListenersMap.containsKey(turnAround)) {
			Set<NewsListener> listeners = newsListenersMap.get(turnAround);
			if(listeners.contains(newsListener) == false) {
				listeners.add(newsListener);
				newsListenersMap.put(turnAround, listeners);
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
						DbcCodes.DBCAPI.SUCCESS);
				newsListener.onAdded(event);
				if(log.isDebugEnabled()) {
					log.debug("after request snapshot to NewsListener("+newsListener.getClass().getSimpleName()+")  newsListenersMap:"+newsListenersMap);
				}
			} else {
				if(log.isDebugEnabled()) {
					log.debug("newsListener already exists in newsRequestMap:"+newsListenersMap);
				}
			}
		} else {
			// The listener is registered before the native call and removed again if the call
			// fails or there is no connection. Unlike request, allActions keeps the value taken
			// from the request.
			Set<NewsListener> listeners = new CopyOnWriteArraySet<NewsListener>();
			listeners.add(newsListener);
			newsListenersMap.put(turnAround, listeners);
			NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
			// streaming subscription
			newsRequestStructure.setSubscribe(1);
			int addedSymbol = -999;
			synchronized (this) {
				if(session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					addedSymbol = DbcAPI.dbcapi.DbcRequestNews(session.getConnection(), newsRequestStructure, turnAround);
				}
			}
			if(addedSymbol < 0) {
				newsListenersMap.remove(turnAround);
			}
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
					DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
			newsListener.onAdded(event);
		}
	}

	/**
	 * A null listener throws without any event. A null turnaround first sends onError and then
	 * throws.
	 */
	public void unsubscribe(Long turnAround, NewsListener newsListener) 
	throws ResourceManagerException {
		if(newsListener == null) {
			throw new ResourceManagerException(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER.getMsg());
		}

		if(turnAround == null) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, null, 
					DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			newsListener.onError(event);
			throw new ResourceManagerException(ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND.getMsg());
		}

		// When connected and the turnaround is known, the listener is removed. The native
		// unsubscribe and onDeleted happen only when the last listener leaves. A listener removed
		// while others remain gets no callback, and one not in the set causes nothing.
		if(session != null && session.isConnected() && newsListenersMap.containsKey(turnAround)) {
			Set<NewsListener> listeners = newsListenersMap.get(turnAround);
			if(listeners.contains(newsListener)) {
				listeners.remove(newsListener);
				if(listeners.isEmpty()) {
					int unsubscribed = -999;
					synchronized (this) {
						if(session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
							unsubscribed = DbcAPI.dbcapi.DbcUnsubscribeNews(session.getConnection(), turnAround);
						}
					}
					
					// The entry is dropped whatever the native result, including -999 when there
					// was no connection, so the turnaround can be subscribed again.
					newsListenersMap.remove(turnAround);
					if(log.isDebugEnabled()) {
						log.debug("after unsubscribing to NewsListener("+newsListener.getClass().getSimpleName()+"), listenersMap:"+newsListenersMap);
					}
					DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
							DbcCodes.DBCAPI_ERROR.UNKNOWN.find(unsubscribed));
					newsListener.onDeleted(statusEvent);
				}
			}
		} else {
			// An unknown turnaround gives INVALID_PARAM, and a known one on a dead session gives
			// NOTCONNECTED. The same event goes to both onDeleted and onError.
			DbcStatusEvent event = null;
			if(newsListenersMap.containsKey(turnAround) == false) {
				event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, 
						DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			} else {
				event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, 
						DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			}
			newsListener.onDeleted(event);
			newsListener.onError(event);
		}
	}

	/**
	 * Requests a story body by id through DbcGetStory. It follows subscribe's registration and
	 * failure rules, using newsGetStoryMap and onRequested.
	 */
	public void getStory(StoryRequest storyRequest, NewsRequestListener newsRequestListener) 
	throws ResourceManagerException {
		verifyNewsRequest(storyRequest, newsRequestListener, storyRequest==null?null:storyRequest.getTurnAround());
		Long turnAround = storyRequest.getTurnAround();
		if(session == null || session.isConnected() == false) {
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, 
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);
			return;
		}
		if(newsGetStoryMap.containsKey(turnAround)) {
			Set<NewsRequestListener> listeners = newsGetStoryMap.get(turnAround);
			if(listeners.contains(newsRequestListener) == false) {
				listeners.add(newsRequestListener);
				newsGetStoryMap.put(turnAround, listeners);
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
						DbcCodes.DBCAPI.SUCCESS);
				newsRequestListener.onRequested(event);
				if(log.isDebugEnabled()) {
					log.debug("after requesting from NewsRequestListener("+newsRequestListener.getClass().getSimpleName()+") only, " +
							"getStoryMap:"+newsGetStoryMap);
				}
			} else {
				if(log.isDebugEnabled()) {
					log.debug("newsRequestListener already exists in newsGetStoryMap:"+newsGetStoryMap);
				}
			}
		} else {
			Set<NewsRequestListener> listeners = new CopyOnWriteArraySet<NewsRequestListener>();
			listeners.add(newsRequestListener);
			newsGetStoryMap.put(turnAround, listeners);
			NewsRequestStructure newsRequestStructure = fillStoryStructure(storyRequest);
			
			int addedSymbol = -999;
			synchronized (this) {
				if(session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					addedSymbol = DbcAPI.dbcapi.DbcGetStory(session.getConnection(), newsRequestStructure, turnAround);
				}
			}
			if(addedSymbol < 0) {
				newsGetStoryMap.remove(turnAround);
			}
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, 
					DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
			newsRequestListener.onRequested(event);
		}
		
	}

	/**
	 * Clearing the maps first keeps listeners registered before the disconnect from matching later
	 * responses. The cleared listeners are not notified.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
		// empty it
		clearListenersMap();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}

	/**
	 * Each map is checked for null because setNewsRequestListenerMap can replace the request map
	 * with any value.
	 */
	private void clearListenersMap() {
		if(newsListenersMap != null && newsListenersMap.isEmpty() == false) {
			newsListenersMap.clear();
		}
		if(newsRequestListenersMap != null && newsRequestListenersMap.isEmpty() == false) {
			newsRequestListenersMap.clear();
		}
		if(newsGetStoryMap != null && newsGetStoryMap.isEmpty() == false) {
			newsGetStoryMap.clear();
		}
	}


	/**
	 * Dispatches native notifications by type. The key bytes are rendered for logging and for the
	 * base handlers, so {1,2} becomes "[1, 2]". Unrecognized types are only logged at warn level.
	 */
	@Override
	protected void processMessage(int type, int status, byte[] key, int keyLen,
			byte[] data, int len) {
		int iType = type;
		int iStatus = status;
		String szKey = Arrays.toString(key);
		int nKeyLength = keyLen;
		int nLength = len;
		try {
			switch (iType) {
			case 0: // connect
				super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, data, nLength);
				break;
			case 1: // disconnect
				cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
				break;
			case 5: if(log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_ENTITLEMENTS for :"+szKey); break;
			case 98:
				if(log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_NEWS_RESPONSE for :"+szKey);
				processNewsResponse(data, nLength);
				break;
			case 41: if(log.isDebugEnabled()) log.debug(iStatus+":DBCAPI_NOTIFY_RETRY :"+szKey); break;
			case 86: // trying
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
			default: if(log.isWarnEnabled()) log.warn("Unhandle message of type: "+iType); break;
			}
		} finally {
			data = null;
		}	
	}

	/**
	 * Nothing is dispatched unless the message has a field matching (94, 6); the message is then
	 * released and the method returns.
	 */
	private void processNewsResponse (final byte [] data, final int length) {
		LRTMessage message = new LRTMessage (data, length);

		boolean findReturnValue = message.find ((short) 94, (short) 6);

		if(!findReturnValue){
			message.release ();
			message = null;
			return;
		}

		// The header has four fields, or five when field 1073 is present. The do-while below reads
		// the fields at positions 0 through totalHeaderFields, so it reads five fields when the
		// total is four.
		int totalHeaderFields = 4;
		int iType = message.getLong();
		// the total-available field adds one more header field when present
		boolean isTotalAvailablePresent = message.findWithoutMoving((short) 1073, (short) 6);
		if (isTotalAvailablePresent) {
			++totalHeaderFields;
		}
		try {
			switch(iType){
			case 16: 
			case 18: 
			case 19: 
			{
				int nFields = 0;
				Long turnAround = null;
				Long count = null;
				
				log.debug ( "Processing a new LRT message." );
				// The first pass uses moveFirst and later passes use moveNext. The loop stops
				// early if the message runs out of fields.
				do {
					boolean movement = false;
					if (nFields == 0) 
						movement = message.moveFirst();
					else
						movement = message.moveNext();
					
					if (movement == false) {
						break;
					}
					
					int fieldType = message.getType();
					if(log.isDebugEnabled()) log.debug("Processing LRT field with identifier of: " + fieldType);
					
					switch (fieldType) {
						case 43: // response count
							count = (long) message.getLong();
							break;
						case 141: // turnaround
							turnAround = message.getTurnAround();
							break;
					}
				}
				while (++nFields <= totalHeaderFields);
				// Dispatch needs both the count and the turnaround from the header and a listener
				// map that knows the turnaround; otherwise the response is dropped. After the
				// header walk, the cursor sits where getLrtNews starts reading items.
				if(turnAround != null && count != null && (newsRequestListenersMap.containsKey(turnAround) || newsListenersMap.containsKey(turnAround) || newsGetStoryMap.containsKey(turnAround))) 
				{
					
					// Story responses are type 18 and go only to story requesters. The end marker
					// is looked up before parsing, and the parsed list is built once.
					if (newsGetStoryMap.containsKey(turnAround) && (iType == 18)) {
						// get listener to deal with this response
						Set<NewsRequestListener> listeners = newsGetStoryMap.get(turnAround);
						if(listeners != null) {
							boolean isNewsResponseEnd = message.findWithoutMoving((short) 1071, (short) 1);
							List<Story> storyList = getLrtNews(message, count, Story.class);
							for(NewsRequestListener listener: listeners) {
								// Each listener gets its own ArrayList copy, so one listener
								// changing its list does not affect the others.
								DbcStoryEvent storyEvent = new DbcStoryEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, new ArrayList<Story>(storyList));
								storyEvent.setTurnAround(turnAround);
								listener.onResponse(storyEvent);
								// On the end marker, each listener gets onComplete and is removed.
								// Removal during the loop is allowed because the set's iterator
								// works on a snapshot.
								if(isNewsResponseEnd) {
									DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
									listener.onComplete(event);
									listeners.remove(listener);
								}
							}
							if(listeners.size() == 0) {
								newsGetStoryMap.remove(turnAround);
							}
						}
					}
					
					
					// Headlines are parsed lazily at most once per message and shared by
					// subscribers and one-time requesters. With no listeners present, the items
					// are never parsed.
					List<Headline> headlineList = null;
					if (newsListenersMap.containsKey (turnAround) && iType == 16) {
						// get listener to deal with this response
						Set<NewsListener> listeners = newsListenersMap.get(turnAround);
						if(listeners != null) {
							for(NewsListener listener: listeners) {
								if(headlineList == null) {
									headlineList = getLrtNews(message, count, Headline.class);
								}
								DbcHeadlineEvent headlineEvent = new DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, new ArrayList<Headline>(headlineList));
								headlineEvent.setTurnAround(turnAround);
								listener.onUpdate(headlineEvent);
							}
						}
					}
					
					if (newsRequestListenersMap.containsKey (turnAround) && iType == 16) {
						// get listener to deal with this response
						Set<NewsRequestListener> requestListeners = newsRequestListenersMap.get(turnAround);
						if(requestListeners != null) {
							// One-time requesters, unlike subscribers, get onComplete and are
							// removed when the end marker is present. The entry is removed once
							// its set is empty.
							boolean isNewsResponseEnd = message.findWithoutMoving((short) 1071, (short) 1);
							for(NewsRequestListener listener: requestListeners) {
								
								if(headlineList == null) {
									headlineList = getLrtNews(message, count, Headline.class);
								}
								DbcHeadlineEvent headlineEvent = new DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, new ArrayList<Headline>(headlineList));
								headlineEvent.setTurnAround(turnAround);
								listener.onResponse(headlineEvent);
								if(isNewsResponseEnd) {
									DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
									listener.onComplete(event);
									requestListeners.remove(listener);
								}
							}
							if(requestListeners.size() == 0) {
								newsRequestListenersMap.remove(turnAround);
							}
						}
					} 
				}
				break;
			}
			default: 
				break;
			}
		} finally {
			// The message is released on every path, including when a listener throws.
			message.release ();
			message = null;
		}
	}

	
	/**
	 * Parses count items of the given type from the current cursor position. A null message, a
	 * null count or a count of zero or less gives an empty list.
	 */
	protected <T> List<T> getLrtNews(LRTMessage message, Long count, Class<T> type) {
		List<T> newsList = new ArrayList<T>();
		if(message == null || count == null || count<=0) {
			return newsList;
		}

		int iType ;
		log.debug ( "Processing a new Headline LRT message" );
		for(int i=0;i<count.intValue();i++) {
			// optional fields raise the number of fields to read for this item
			int totalFields = 6;
			boolean isNewsActionPresent = message.findWithoutMoving((short) 1101, (short) 4);
			if (isNewsActionPresent) {
				++totalFields;
			}
			boolean isCategoriesPresent = message.findWithoutMoving((short) 5, (short) 2);
			if (isCategoriesPresent) {
				++totalFields;
			}
			boolean isSymbolsPresent = message.findWithoutMoving((short) 4, (short) 2);
			if (isSymbolsPresent) {
				++totalFields;
			}
			boolean isStoryFileTypePresent = message.findWithoutMoving((short) 8, (short) 4) ;
			if(isStoryFileTypePresent) {
				++totalFields;
			}
			boolean isStoryBodyPresent = message.findWithoutMoving((short) 84, (short) 2) ;
			if(isStoryBodyPresent) {
				++totalFields;
			}
			int nFields=0;
			String sequenceId = null;
			NewsRequest.NEWS_ACTION newsAction = null;
			Date storyTime = null;
			String headlineText = null;
			String storyId = null;
			List<String> services = null;
			List<String> categories = null;
			List<String> symbols = null;
			StoryRequest.NEWS_STORY_FORMAT storyType = null;
			String storyBody = null;
			
			boolean end = false;
			// Reads the current field, then moves on. It stops at the end-of-response field, when
			// moveNext fails, or after totalFields fields. With six fields, the sixth moveNext
			// leaves the cursor on the next item's first field, which the next pass reads without
			// moving.
			do {
				iType = message.getType();
				if(log.isDebugEnabled()) log.debug("Processing LRT field with identifier of: " + iType);
				end = false;
				switch (iType) {
				case 96: sequenceId = message.getString(); break;
				case 11: storyId = message.getString(); break;
				case 2: headlineText = message.getString(); break;
				case 4: 
					String symbolsString = message.getString();
					if(symbolsString != null && symbolsString.length() > 0) {
						// Splits on runs of whitespace, so "AAA  BBB" gives [AAA, BBB]. An empty
						// or null string leaves the list null.
						symbols = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(symbolsString)));
					}
					break;
				case 1072: 
					String servicesString = message.getString();
					if(servicesString != null && servicesString.length() > 0) {
						services = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(servicesString)));
					}
					break;
				case 5: 
					String categoriesString = message.getString();
					if(categoriesString != null && categoriesString.length() > 0) {
						categories = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(categoriesString)));
					}
					break;
				case 1102: 
					// The 64-bit value is used as milliseconds since the epoch, as the Date
					// constructor defines.
					storyTime = new Date(message.get64BitLong());
					break;
				case 1101: 
					short newsActionShort = message.getWord();
					// Codes from 0 up to the number of NEWS_ACTION values are passed to
					// getNewsAction. Any other code leaves newsAction null.
					if(newsActionShort >= 0 && newsActionShort <= NewsRequest.NEWS_ACTION.values().length) {
						newsAction = NewsRequest.NEWS_ACTION.getNewsAction(newsActionShort);
					}
					break;
				case 8:
					short fileType = message.getWord();
					// A file type is kept only when getNewsStoryFormat knows the code; otherwise
					// storyType stays null.
					if(fileType >= 0 && StoryRequest.NEWS_STORY_FORMAT.getNewsStoryFormat(fileType) != null) {
						storyType = StoryRequest.NEWS_STORY_FORMAT.getNewsStoryFormat(fileType);
					}
					break;
				case 84:
					storyBody = message.getString();
					break;
				case 1071: // end of response
					end = true;
					break;
				}
			} while(end == false && message.moveNext() && ++nFields != totalFields);

			// Items without a story id are skipped, so the list can be shorter than count. The
			// Headline branch is tried first, so Headline.class yields DbcHeadline items.
			// Otherwise a Story type yields DbcStory items, which also carry the body and format.
			if(storyId != null) {
				if(type.isAssignableFrom(Headline.class)) {
					newsList.add(type.cast(new DbcHeadline(storyId, storyTime, headlineText, symbols, services, categories, newsAction, sequenceId)));
				} else if(type.isAssignableFrom(Story.class)) {
					newsList.add(type.cast(new DbcStory(storyId, storyTime, headlineText, symbols, services, categories, newsAction, 
							sequenceId, storyBody, storyType)));
				}
			}
		}
		
		return newsList;
	}

	/**
	 * Compiled once and shared; it splits on one or more whitespace characters.
	 */
	private static final Pattern REGX_PATTERN = Pattern.compile("\\s+");
}
