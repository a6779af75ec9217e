/*
 * Sends news searches, news subscriptions and story fetches over a native DBC connection, then
 * routes the asynchronous news responses back to the listeners that asked for them. Three
 * concurrent maps keyed by turnaround id hold the listeners for one-shot headline requests,
 * ongoing subscriptions and story fetches. request, subscribe and getStory add a listener, and
 * only the first listener on a turnaround triggers a native call; the entry is dropped again if
 * that call returns a negative code. processMessage hands news responses to processNewsResponse,
 * which reads the turnaround and count from the message header, has getLrtNews turn the remaining
 * fields into Headline or Story objects, and delivers them. A disconnect clears all three maps
 * before the superclass handles it.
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
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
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
 * The class defines no run method, so the thread built in initMainThread runs the one inherited
 * from the superclass.
 */
class DbcNewsManager extends DbcResourceManager implements NewsManager, Runnable
{
	private static final Log log = LogFactory.getLog(DbcNewsManager.class);
	
	/**
	 * Used as the source of every status, headline and story event raised here, and passed to the
	 * superclass constructor.
	 */
	private static String EVENT_SOURCE = "DbcNewsManager";
	private static String THREAD_NAME = "DbcNewsManagerThread";
	
	// news server
	private static int SERVER_TO_CONNECT = 8;
	
	/**
	 * Subscription listeners by turnaround; an entry lives until its last listener unsubscribes, a
	 * native call fails, or a disconnect clears the map. The sets are CopyOnWriteArraySet, so
	 * processNewsResponse can iterate them while other threads add or remove listeners.
	 */
	private Map<Long, Set<NewsListener>> newsListenersMap = new ConcurrentHashMap<Long, Set<NewsListener>>();
	/**
	 * One-shot headline-request listeners by turnaround; an entry is removed once a response
	 * carrying the end marker has been delivered. request and processNewsResponse synchronize on
	 * this map object for their check-then-act steps.
	 */
	private Map<Long, Set<NewsRequestListener>> newsRequestListenersMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();
	/**
	 * Story-fetch listeners by turnaround, with the same lifecycle and locking as
	 * newsRequestListenersMap but filled by getStory.
	 */
	private Map<Long, Set<NewsRequestListener>> newsGetStoryMap = new ConcurrentHashMap<Long, Set<NewsRequestListener>>();

	/**
	 * Splits whitespace-separated lists from responses, e.g. "A  B" gives [A, B]; a leading blank
	 * yields an empty first element, as Pattern.split keeps leading empty strings.
	 */
	private static final Pattern REGX_PATTERN = Pattern.compile("\\s+");
	
	/**
	 * Field caps used by getLrtNews: after each record-count field, at most this many further
	 * fields are read before parsing stops with an error.
	 */
	public static final int MAX_HEADLINE_FIELDS = 10;
    public static final int MAX_STORY_FIELDS = 12;

	/**
	 * Chooses which bean addHeadlineOrStory builds and which field cap getLrtNews applies.
	 */
	enum NEWS_RESPONSE_TYPE
	{
		HEADLINE_RESPONSE, STORY_RESPONSE;
	}

	//////////////////////////////////////////////////////////////////////
	@Override
	protected void setSession(DbcSession session)
	{
		this.session = session;
	}

	/**
	 * The replacement map also becomes the lock object used by request and processNewsResponse.
	 */
	protected void setNewsRequestListenerMap(Map<Long, Set<NewsRequestListener>> newsRequestListenersMap)
	{
		this.newsRequestListenersMap = newsRequestListenersMap;
	}
	
	protected Map<Long, Set<NewsRequestListener>> getNewsRequestListenersMap()
	{
		return newsRequestListenersMap;
	}

	protected Map<Long, Set<NewsListener>> getNewsListenersMap()
	{
		return newsListenersMap;
	}
	
	protected Map<Long, Set<NewsRequestListener>> getNewsGetStoryMap()
	{
		return newsGetStoryMap;
	}

	protected DbcNewsManager()
	{
		// init session
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}
	
	/**
	 * Starts a thread named THREAD_NAME that runs this object.
	 */
	@Override
	protected void initMainThread()
	{
		thread = new Thread(this, THREAD_NAME);

		thread.start();
	}
	
	/**
	 * One-shot headline search. Validation runs first and throws on bad input. When several
	 * callers share a turnaround, only the first sends the native request; a later, distinct
	 * listener joins and gets an immediate SUCCESS onRequested. A listener already in the set gets
	 * no callback at all.
	 */
	public void request(NewsRequest newsRequest, NewsRequestListener newsRequestListener) throws ResourceManagerException
	{
		// The turnaround is read null-safely here; once verifyNewsRequest returns, newsRequest is
		// known to be non-null, so the next line can dereference it.
		verifyNewsRequest(newsRequest, newsRequestListener,  newsRequest == null ? null : newsRequest.getTurnAround() );
		Long turnAround = newsRequest.getTurnAround();
		if(session != null && session.isConnected())
		{
			Set<NewsRequestListener> joinedListeners = null;
			boolean joined = false;
			// Holding the map lock makes the lookup and the put one step, so two concurrent
			// callers on the same turnaround cannot both create a set and both send a native
			// request.
			synchronized (newsRequestListenersMap)
			{
				joinedListeners = newsRequestListenersMap.get(turnAround);
				if(joinedListeners != null)
				{
					joined = joinedListeners.add(newsRequestListener);
				}
				else
				{
					Set<NewsRequestListener> listeners = new CopyOnWriteArraySet<NewsRequestListener>();
					listeners.add(newsRequestListener);
					newsRequestListenersMap.put(turnAround, listeners);
				}
			}
			// A non-null set means a request for this turnaround is already outstanding, so this
			// listener only waits for the shared response.
			if(joinedListeners != null)
			{
				if(joined)
				{
					
					//create event
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					
					newsRequestListener.onRequested(event);
					if(log.isDebugEnabled()) log.debug("after request to NewsRequestListener("+newsRequestListener.getClass().getSimpleName()+")  newsRequestMap:"+newsRequestListenersMap);
				}
				else
				{
					if(log.isDebugEnabled()) log.debug("newsRequestListener already exists in newsRequestListenersMap:" + newsRequestListenersMap);
				}
				
			}
			else
			{

                // send a new, non-subscribing news request
                NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
                // Subscribe 0 makes this a one-shot request, and allActions is forced to 0
                // regardless of the request's subscribeAllActions flag.
                newsRequestStructure.setSubscribe(0);
                newsRequestStructure.setAllActions(0);
                // The -999 sentinel remains whenever there is no connection pointer, so that case
                // also counts as a failure below.
                int addedSymbol = -999;
				
				synchronized (this){
	                // The native call runs under the manager's own monitor, which serializes it
	                // with the other native calls made by this class.
	                if (session!=null && session.getConnection()!=null && session.getConnection() != Pointer.NULL)
	                	addedSymbol = DbcAPI.dbcapi.DbcRequestNews(session.getConnection(), newsRequestStructure, turnAround);
				}
				// On failure the turnaround is freed, so the next request for it creates a fresh
				// set and tries again.
				if(addedSymbol < 0)
					newsRequestListenersMap.remove(turnAround);

                // return status
                DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                // The event type is SUCCESS in every case here; the outcome is carried only by the
                // code that find derives from the native return value.
                newsRequestListener.onRequested(event);
			}
		}
		else
		{
			// Nothing is stored when the session is down; the listener gets a NOTCONNECTED error
			// instead.
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);
		}
	}
	
	/**
	 * Builds a story-fetch structure. Only the story id and format come from the request, with the
	 * format defaulting to URL; all search and list fields are zero or null. Returns null for a
	 * null request.
	 */
	protected NewsRequestStructure fillStoryStructure(StoryRequest storyRequest)
	{
	    // handle null
        if (storyRequest == null)
            return null;

        // 1. Initialize Variables
        int allActions = 0;
        int headlineCount = 0;
        int sortOrder = 0;
        
        String storyID = (storyRequest.getStoryID() != null)? storyRequest.getStoryID() : null;
	        
	    int storyFormat = storyRequest.getStoryFormat() != null ? 
	    		storyRequest.getStoryFormat().getStoryFormatCode() : 
	    			StoryRequest.NEWS_STORY_FORMAT.URL.getStoryFormatCode();
	   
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

        return new NewsRequestStructure(0, allActions, headlineCount, sortOrder, storyID, storyFormat, services, symbols, categories, search, searchFields, allWords, phrase, booleanQuery, matchWholeWord, matchCase, beginTime, endTime, headlineDays);
	}
	
	/**
	 * Converts a search request into the native structure. Lists are joined with commas, e.g.
	 * symbols [AAA, BBB] become "AAA,BBB"; booleans become 1 or 0; sort order defaults to
	 * DESCENDING and search field to HEADLINE. Story fields stay null and 0, and callers set the
	 * subscribe flag afterwards.
	 */
	protected NewsRequestStructure fillNewsRequestStructure(NewsRequest newsRequest) 
	{
        // handle null
        if (newsRequest == null)
            return null;

        // 1. Initialize Variables
        int allActions = newsRequest.isSubscribeAllActions() ? 1 : 0;
        int headlineCount = newsRequest.getHeadlineCount();
        int sortOrder = newsRequest.getSortOrder() != null ? newsRequest.getSortOrder().getSortOrder() : NewsRequest.NEWS_SORT_ORDER.DESCENDING.getSortOrder();
	    String services = newsRequest.getServices() != null ? StringUtils.join(newsRequest.getServices(), ",") : null;
	    String symbols = newsRequest.getSymbols() != null ? StringUtils.join(newsRequest.getSymbols(), ",") : null;	    	
	    String categories = newsRequest.getCategories() != null ? StringUtils.join(newsRequest.getCategories(), ",") : null;
	    String search = newsRequest.getSearch() != null ? newsRequest.getSearch() : null;
	    int searchFields = newsRequest.getSearchFields() != null ? newsRequest.getSearchFields().getNewsSearchField() : NewsRequest.NEWS_SEARCH_FIELDS.HEADLINE.getNewsSearchField();
	    int allWords = newsRequest.isMatchAllWords() ? 1 : 0;
	    int phrase = newsRequest.isPhraseQuery() ? 1 : 0;
	    int booleanQuery = newsRequest.isFullTextQuery() ? 1 : 0;
	    int matchWholeWord = newsRequest.isMatchWholeWord() ? 1 : 0;
	    int matchCase = newsRequest.isMatchCase() ? 1 : 0;
	    long beginTime = newsRequest.getBeginTime();
	    long endTime = newsRequest.getEndTime();
	    int headlineDays = newsRequest.getHeadlineDays();
	        
	    String storyID = null;
	    int storyFormat = 0;
	    	
    	return new NewsRequestStructure(0, allActions, headlineCount, sortOrder, storyID, storyFormat, services, symbols, categories, search, searchFields, allWords, phrase, booleanQuery, matchWholeWord, matchCase, beginTime, endTime, headlineDays);
	}

	/**
	 * Collects every problem before reporting, joining them with "; ". A null request always adds
	 * the turnaround message too, because callers then pass a null turnaround. The listener, if it
	 * is one of the two known types, gets an INVALID_PARAM error event before the exception is
	 * thrown.
	 */
	protected void verifyNewsRequest(Object newsRequest, Object newsListener, Long turnAround) throws ResourceManagerException
	{
		StringBuffer errorBuffer = new StringBuffer();
		if (newsRequest == null)
		{
			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_REQUEST.getMsg());
		}
		if (newsListener == null)
		{
			if (errorBuffer.length() > 0)
			{
				errorBuffer.append("; ");
			}
			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER.getMsg());
		}
		if (turnAround == null)
		{
			if (errorBuffer.length() > 0)
			{
				errorBuffer.append("; ");
			}

			errorBuffer.append(ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND.getMsg());
		}
		if (errorBuffer.length() > 0)
		{
			// notify whichever listener type was passed in
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			
			// The listener is typed Object so one check serves both listener kinds; any other type
			// gets only the exception.
			if(newsListener != null && newsListener instanceof NewsRequestListener)
				((NewsRequestListener)newsListener).onError(event);
			else if(newsListener != null && newsListener instanceof NewsListener)
				((NewsListener)newsListener).onError(event);
			
			throw new ResourceManagerException(errorBuffer.toString());
		}
	}

	/**
	 * Ongoing subscription. The first listener on a turnaround sends a native request with
	 * subscribe 1. A later, distinct listener gets an immediate SUCCESS onAdded, and a duplicate
	 * listener gets nothing.
	 */
	public void subscribe(NewsRequest newsRequest, NewsListener newsListener) throws ResourceManagerException
	{
		verifyNewsRequest(newsRequest, newsListener, newsRequest == null ? null : newsRequest.getTurnAround() );
		Long turnAround = newsRequest.getTurnAround();
		if(session != null && session.isConnected())
		{
			if(newsListenersMap.containsKey(turnAround))
			{
				Set<NewsListener> listeners = newsListenersMap.get(turnAround);
				if(!listeners.contains(newsListener))
				{
					listeners.add(newsListener);
					newsListenersMap.put(turnAround, listeners);
					
					//create event
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					
					newsListener.onAdded(event);
					if(log.isDebugEnabled()) log.debug("after request snapshot to NewsListener("+newsListener.getClass().getSimpleName()+")  newsListenersMap:"+newsListenersMap);
				}
				else
				{
					if(log.isDebugEnabled()) log.debug("newsListener already exists in newsRequestMap:" + newsListenersMap);
				}
				
			}
			else
			{
				// The entry is stored before the native call, so a response arriving straight
				// after the call already finds its listener.
				Set<NewsListener> listeners = new CopyOnWriteArraySet<NewsListener>();
				listeners.add(newsListener);
				newsListenersMap.put(turnAround, listeners);
				
				//create a new subscription
				NewsRequestStructure newsRequestStructure = fillNewsRequestStructure(newsRequest);
				// Unlike request, this keeps the allActions value taken from the request.
				newsRequestStructure.setSubscribe(1);
				int addedSymbol = -999;
				
				synchronized (this){
	                if (session!=null && session.getConnection()!=null && session.getConnection() != Pointer.NULL)
	                	addedSymbol = DbcAPI.dbcapi.DbcRequestNews(session.getConnection(), newsRequestStructure, turnAround);
				}
				// A negative result drops the entry, but onAdded still fires, with a code derived
				// from that result.
				if(addedSymbol < 0)
					newsListenersMap.remove(turnAround);
                
				//return status
				DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
				newsListener.onAdded(event);
			}
		}
		else
		{
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsListener.onError(event);
		}

	}

	/**
	 * A null listener throws with no callback, and a null turnaround sends onError and then
	 * throws. The native unsubscribe is sent only when the last listener for the turnaround
	 * leaves. Removing one of several listeners, or a listener that is not registered, produces no
	 * callback.
	 */
	public void unsubscribe(Long turnAround, NewsListener newsListener) throws ResourceManagerException
	{
		if(newsListener == null)
		{
			throw new ResourceManagerException(ErrorCodes.NEWS_ERROR_CODES.INVALID_OR_NULL_NEWS_LISTENER.getMsg());
		}

		if(turnAround == null)
		{
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, null, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
			newsListener.onError(event);
			throw new ResourceManagerException(ErrorCodes.NEWS_ERROR_CODES.INVALID_TURNAROUND.getMsg());
		}
		
		// The else branch covers both a dropped session and a turnaround with no subscription.
		if(session != null && session.isConnected() && newsListenersMap.containsKey(turnAround))
		{
			Set<NewsListener> listeners = newsListenersMap.get(turnAround);
			if(listeners.contains(newsListener))
			{
				listeners.remove(newsListener);
				if(listeners.isEmpty())
				{
					//we only do lrt delete when we don't have any listners left
					int unsubscribed = -999;
					
					// The -999 sentinel is kept when there is no connection pointer; the map entry
					// is still removed below.
					synchronized (this){
		                if (session!=null && session.getConnection()!=null && session.getConnection() != Pointer.NULL)
		                	unsubscribed = DbcAPI.dbcapi.DbcUnsubscribeNews(session.getConnection(), turnAround);
					}
	                
	                // clean up maps
	                newsListenersMap.remove(turnAround);
	                
	                if(log.isDebugEnabled()) log.debug("after unsubscribing to NewsListener("+newsListener.getClass().getSimpleName()+"), listenersMap:" + newsListenersMap);
	                
	                // Reported as SUCCESS; the native result is carried only in the code.
	                DbcStatusEvent statusEvent = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(unsubscribed));
	                newsListener.onDeleted(statusEvent);
	            }
	        }
	    }
	    else
	    {
	        // An unknown turnaround is reported as INVALID_PARAM even when the session is down;
	        // only a known turnaround gets NOTCONNECTED. Both onDeleted and onError receive the
	        // same event.
	        DbcStatusEvent event = null;

	        if(!newsListenersMap.containsKey(turnAround))
	            event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
	        else
	            event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);

	        newsListener.onDeleted(event);
	        newsListener.onError(event);
	    }
	}
    
	/**
	 * Story fetch. It mirrors request but uses newsGetStoryMap, fillStoryStructure and the native
	 * DbcGetStory call, so story and headline requests with the same turnaround are tracked
	 * separately.
	 */
	public void getStory(StoryRequest storyRequest, NewsRequestListener newsRequestListener) throws ResourceManagerException
	{
		verifyNewsRequest(storyRequest, newsRequestListener,  storyRequest == null ? null : storyRequest.getTurnAround() );
		Long turnAround = storyRequest.getTurnAround(); 
		if(session != null && session.isConnected())
		{
			Set<NewsRequestListener> joinedListeners = null;
			boolean joined = false;
			// Same atomic join-or-create step as in request, this time locked on the story map.
			synchronized (newsGetStoryMap)
			{
				joinedListeners = newsGetStoryMap.get(turnAround);
				if(joinedListeners != null)
				{
					joined = joinedListeners.add(newsRequestListener);
				}
				else
				{
					Set<NewsRequestListener> listeners = new CopyOnWriteArraySet<NewsRequestListener>();
					listeners.add(newsRequestListener);
					newsGetStoryMap.put(turnAround, listeners);
				}
			}
			if(joinedListeners != null)
			{
				if(joined)
				{
					
					//create event
					DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
					
					newsRequestListener.onRequested(event);
					if(log.isDebugEnabled()) log.debug("after requesting from NewsRequestListener("+newsRequestListener.getClass().getSimpleName()+") only, getStoryMap:"+newsGetStoryMap);
				}
				else
				{
					if(log.isDebugEnabled()) log.debug("newsRequestListener already exists in newsGetStoryMap:" + newsGetStoryMap);
				}
				
			}
			else
			{
				
				//send a new story request
				NewsRequestStructure newsRequestStructure = fillStoryStructure(storyRequest);
                int addedSymbol = -999;
                
                synchronized (this){
	                if (session!=null && session.getConnection()!=null && session.getConnection() != Pointer.NULL)
	                	addedSymbol = DbcAPI.dbcapi.DbcGetStory(session.getConnection(), newsRequestStructure, turnAround);
                }
                // On failure the turnaround is freed so a later getStory sends a fresh native
                // call.
                if(addedSymbol < 0)
                	newsGetStoryMap.remove(turnAround);

                // return status
                DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                newsRequestListener.onRequested(event);
			}
		}
		else
		{
			DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			newsRequestListener.onError(event);
		}
	}
	
	/**
	 * The maps are cleared before the superclass handles the disconnect, so late responses for the
	 * old session are dropped in processNewsResponse. The registered listeners receive no callback
	 * from this method.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect)
	{
		//clean up maps
		clearListenersMap();
		
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}
	
	private void clearListenersMap()
	{
		if(newsListenersMap != null && !newsListenersMap.isEmpty())
			newsListenersMap.clear();
		
		if(newsRequestListenersMap != null && !newsRequestListenersMap.isEmpty())
			newsRequestListenersMap.clear();
		
		if(newsGetStoryMap != null && !newsGetStoryMap.isEmpty())
			newsGetStoryMap.clear();
	}

	/**
	 * Dispatches one native notification by type. The key is decoded from bytes and trimmed, and
	 * is used only for logging and for the connect, disconnect and trying handlers.
	 */
	@Override
	protected void processMessage(
			int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength )
	{
		int iType = messageType;
		int iStatus = messageStatus;

		String szKey = DbcUtil.getStringFromBytesAndTrim(messageKey);

		int nKeyLength = messageKeyLength;
		int nLength    = bufferLength;

		try{
			switch (iType)
			{
				case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
					super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength );
					break;
				case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT:
					// MANUAL_DISCONNECT is inherited from the superclass and forwarded unchanged.
					cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
					break;
				case DbcAPICodes.DBCAPI_NOTIFY_NEWS_RESPONSE:
					if(log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_NEWS_RESPONSE for :" + szKey);
					// Only news responses are parsed; retry and entitlement notices are just
					// logged, and unknown types are logged as warnings.
					processNewsResponse( buffer, nLength );
					break;
				case DbcAPICodes.DBCAPI_NOTIFY_RETRY:
					if(log.isDebugEnabled()) log.debug(iStatus+":DBCAPI_NOTIFY_RETRY :" + szKey);
					break;
				case DbcAPICodes.DBCAPI_NOTIFY_TRYING:
					super.processDbcNotifyTryingMessage(iStatus, szKey);
					break;
				case DbcAPICodes.DBCAPI_NOTIFY_ENTITLEMENTS:
					if(log.isDebugEnabled()) log.debug("DM - DBCAPI_NOTIFY_ENTITLEMENTS for :" + szKey);
					break;
				default:
					if (log.isWarnEnabled())
						log.warn("Unhandle message of type: " + iType);
					break;
			}
		}finally{
			buffer = null;
		}
	}
	
	/**
	 * Parses one news response. It first checks the message type field, then reads the header
	 * fields to find the turnaround and item count, and finally delivers parsed items to whichever
	 * of the three maps matches both the turnaround and the response type. The message is released
	 * on every path.
	 */
	private void processNewsResponse(byte[] data, int length) 
	{
		LRTMessage message = new LRTMessage(data, length);
		// If this lookup fails, the message is released and ignored.
		boolean findReturnValue = message.find((short)94, (short)6);
		if (!findReturnValue) {	// bad LRT message
			message.release();
			message = null;
			return;
		}
				
		// The header is four fields, or five when the optional field checked below is present.
		int totalHeaderFields = 4;
		int iType = message.getLong();
		// findWithoutMoving tests for the field without changing the cursor; the header loop below
		// restarts from moveFirst anyway.
		boolean isTotalAvailablePresent = message.findWithoutMoving((short)1073, (short)6);
		if(isTotalAvailablePresent) {
			totalHeaderFields ++;
		}
		try 
		{
			// 0x12 shares the header parsing, but none of the three delivery branches below test
			// for it.
			switch(iType) 
			{
			//NEWSREQUEST_SEARCH = 10h   handle snapshot and update
			case 0x10:
			//NEWSREQUEST_HEADLINES = 12h
			case 0x12: 
			
		    //NEWSREQUEST_GETSTORY = 13h
		    case 0x13:
				int nFields = 0;
				Long turnAround = null;
				Long count = null;
					
				log.debug("Processing a new LRT message.");
					
				boolean movement = false;
				// Reads the first field, then moves on one field per pass. Because nFields is
				// checked after it is incremented, a four-field header reads fields 0 through 4,
				// five in all, before stopping. The cursor stays on the last field read, and
				// getLrtNews starts by reading that same field.
				do
				{
					movement = false;
					if(nFields == 0)
					{
						movement = message.moveFirst();
					}
					else
					{
						movement = message.moveNext();
					}
						
					if(!movement)
					{
						break;
					}
						
					int iType2 = message.getType();
					if(log.isDebugEnabled()) log.debug("Processing LRT field with identifier of: " + iType2);
					switch(iType2) 
					{
						case 43: // news response count
								count = (long)message.getLong();
								break;
						case 141: // news response turnaround
								turnAround =message.getTurnAround();
								break;
						default:
					}
					nFields += 1;
					if (nFields > totalHeaderFields)
						break;
					
				} while(true);
				
				
				// Without both a turnaround and a count, or with a turnaround no map knows, for
				// example after a disconnect cleared the maps, the response is dropped.
				if((turnAround == null || count == null) || (!newsRequestListenersMap.containsKey(turnAround) && 
						!newsListenersMap.containsKey(turnAround) && !newsGetStoryMap.containsKey(turnAround)))
				{
					break;
				}
				
				if(newsGetStoryMap.containsKey(turnAround) && iType == 0x13) 
				{    //NEWSREQUEST_GETSTORY = 13h
					
					if (log.isDebugEnabled()) log.debug("processNewsResponse: newsGetStoryMap: NEWSREQUEST_GETSTORY: turnAround="+turnAround+" length="+length+" values="+Arrays.toString(data));
					
					Set<NewsRequestListener> listeners = newsGetStoryMap.get(turnAround);
					if(listeners != null)
					{
						// The end marker is looked up before getLrtNews moves the cursor.
						boolean isNewsResponseEnd = message.findWithoutMoving((short)1071, (short)1);
                        List<Story> storyList = getLrtNews(message, count, NEWS_RESPONSE_TYPE.STORY_RESPONSE);

                        //create story event
						DbcStoryEvent storyEvent = new DbcStoryEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, storyList);
						storyEvent.setTurnAround(turnAround);
						// The entry is removed before delivery, and only if it still holds this
						// same set. A getStory arriving during delivery then starts a fresh
						// request instead of joining a finished one.
						if(isNewsResponseEnd)
						{
							synchronized (newsGetStoryMap)
							{
								if(newsGetStoryMap.get(turnAround) == listeners)
									newsGetStoryMap.remove(turnAround);
							}
						}

						// CopyOnWriteArraySet iterates over a snapshot, so removing listeners
						// inside the loop cannot throw ConcurrentModificationException.
						for(NewsRequestListener listener : listeners)
		                {
							listener.onResponse(storyEvent);
		                	if(isNewsResponseEnd)
		                	{
		                		//forward status event
		                		DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
		                		listener.onComplete(event);
		                		listeners.remove(listener);
		                	}
		                }

						// Drops the entry once the set is empty, unless another call has already
						// replaced it.
						if (listeners.size() == 0 && newsGetStoryMap.get(turnAround) == listeners)
						{
							newsGetStoryMap.remove(turnAround);
						}
					}
				}//end NEWSREQUEST_GETSTORY
				
				// getLrtNews advances the message cursor, so a second parse would start where the
				// first stopped. Headlines parsed for subscribers are therefore kept here and
				// reused for one-shot listeners of the same turnaround.
				List<Headline> searchHeadlines = null;
				if(newsListenersMap.containsKey(turnAround) && iType == 0x10) //NEWSRESPONSE_SEARCH
				{
					if(log.isDebugEnabled()) log.debug("processNewsResponse: newsListenersMap: NEWSREQUEST_SEARCH: turnAround="+turnAround+" length="+length+" values="+Arrays.toString(data));  
							
					Set<NewsListener> listeners = newsListenersMap.get(turnAround);
					if(listeners != null)
					{
						List<Headline> headlineList = getLrtNews(message, count, NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE);
						
						if(log.isDebugEnabled()) log.debug("processNewsResponse: newsListenersMap: NEWSREQUEST_SEARCH: headlineList size = " + headlineList.size());
						searchHeadlines = headlineList;
						
						//create headline event
						DbcHeadlineEvent headlineEvent = new DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, headlineList);
						headlineEvent.setTurnAround(turnAround);
	                        
						for(NewsListener listener : listeners)
						{
							listener.onUpdate(headlineEvent);
						}
					}
				}
						
				if(newsRequestListenersMap.containsKey(turnAround) && iType == 0x10) //NEWSRESPONSE_SEARCH 
				{			
					if (log.isDebugEnabled()) log.debug("processNewsResponse: newsRequestListenersMap: NEWSREQUEST_SEARCH: turnAround="+turnAround+" length="+length+" values="+Arrays.toString(data));
					Set<NewsRequestListener> requestListeners = newsRequestListenersMap.get(turnAround);
					if(requestListeners != null)
					{     
						boolean isNewsResponseEnd = message.findWithoutMoving((short)1071, (short)1);
                        List<Headline> headlineList;
                        // A copy gives the one-shot listeners their own list, separate from the
                        // one the subscribers received.
                        if(searchHeadlines != null)
                        	headlineList = new ArrayList<Headline>(searchHeadlines);
                        else
                        	headlineList = getLrtNews(message, count, NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE);
						              
						DbcHeadlineEvent headlineEvent = new DbcHeadlineEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, headlineList);
						headlineEvent.setTurnAround(turnAround);
						
						// Same remove-only-if-unchanged step as in the story branch, locked on the
						// request map.
						if(isNewsResponseEnd)
						{
							synchronized (newsRequestListenersMap)
							{
								if(newsRequestListenersMap.get(turnAround) == requestListeners)
									newsRequestListenersMap.remove(turnAround);
							}
						}
						for(NewsRequestListener listener : requestListeners)
		                {
							listener.onResponse(headlineEvent);
		                	if(isNewsResponseEnd)
		                	{
		                		//forward status event
		                		DbcStatusEvent event = new DbcStatusEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, DbcCodes.DBCAPI.SUCCESS);
		                		listener.onComplete(event);
		                		requestListeners.remove(listener);
		                	}
		                }
						
						if (requestListeners.size() == 0 && newsRequestListenersMap.get(turnAround) == requestListeners)
						{
							newsRequestListenersMap.remove(turnAround);
						}
					}
				}//end NEWSREQUEST_SEARCH 
						
				default:
					break;
			} 
		} finally {
			// Released whether parsing finished, broke out early or threw.
			message.release();
			message = null;
		}
	}
	
	/**
	 * Walks fields from the current cursor, collecting values until a record-count field closes an
	 * item. It stops at the end marker, at the end of the buffer, or when the field cap is
	 * exceeded. Returns an empty list for a null message or a count that is null or not positive.
	 * The caller's element type T must match responseType.
	 */
	protected <T> List<T> getLrtNews(LRTMessage message, Long count, NEWS_RESPONSE_TYPE responseType)  
	{
		List<T> newsList = new ArrayList<T>();

		if (message == null || count == null || count <= 0) {
			return newsList;
		}

		log.debug("Processing a new Headline LRT message");

		// Declare local variables for the headline
		String sequenceId = null;
		NewsRequest.NEWS_ACTION newsAction = null;
		Date storyTime = null;
		String storyId = null;
		List<String> services = null;
		List<String> categories = null;
		List<String> symbols = null;
		String headlineText = null;
		StoryRequest.NEWS_STORY_FORMAT storyType = null;
		String storyBody = null;
		// Holds the last record-count value read; it is checked after the loop to decide on a
		// trailing item.
		short recCount = 0;
		int nFields = 0;
		boolean end = false;
		int maxFields = MAX_HEADLINE_FIELDS;		

		if (responseType == NEWS_RESPONSE_TYPE.STORY_RESPONSE)
		{
			maxFields = MAX_STORY_FIELDS;
		}
		do {
			int iType = message.getType();
			if (log.isDebugEnabled()) log.debug("Processing LRT field with identifier of: " + iType);
			switch(iType)  
			{
				case 1102: // headline date
					storyTime = new Date(message.get64BitLong());			
					break;
				case 2: // headline text
					headlineText = message.getString();				
					break;
				case 8: // file type
					short fileType = message.getWord();
					// An unknown or negative file type leaves storyType null.
					if(fileType >=0 && StoryRequest.NEWS_STORY_FORMAT.getNewsStoryFormat(fileType) != null)  
					{
						storyType = StoryRequest.NEWS_STORY_FORMAT.getNewsStoryFormat(fileType);
					}
					break;
				case 1101: // news action
					short newsActionShort = message.getWord();
					// Values 0 through values().length pass this check and are handed to
					// getNewsAction; other values leave newsAction null.
					if (newsActionShort >=0 && newsActionShort <= NewsRequest.NEWS_ACTION.values().length)
					{
						newsAction = NewsRequest.NEWS_ACTION.getNewsAction(newsActionShort);
					}
					break;
				case 5: // categories
					String categoriesString = message.getString();
		            if (categoriesString != null && categoriesString.length() > 0)
		            {
		            	// For example "A B" becomes [A, B]; an empty string leaves the list null.
		            	categories = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(categoriesString)));
		            }
					break;
				case 4: // symbols
					String symbolsString = message.getString();
		            if (symbolsString != null && symbolsString.length() > 0)
		            {
		            	symbols = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(symbolsString)));
		            }		           
					break;
				case 11: // story id
					storyId = message.getString();
					break;
				case 96: // sequence id
					sequenceId = message.getString();
					break;
				case 1072: // services
					String servicesString = message.getString();
		            if (servicesString != null && servicesString.length() > 0)
		            {
		            	services = new ArrayList<String>(Arrays.asList(REGX_PATTERN.split(servicesString)));
		            }		           
					break;
				case 84: // story body
					storyBody = message.getString();
					break;
				case 1070: // record count, closes the current item
					recCount = message.getWord();
					// An item without a story id is dropped, but its fields are still reset below
					// so they cannot leak into the next item.
					if (storyId != null) { 
					// only add the item if a story id was received for it
						addHeadlineOrStory(responseType, newsList, sequenceId, newsAction, storyTime, storyId, services, categories, symbols, headlineText, storyType, storyBody);
					}

					// we have hit the end of the current item, re-initialize the variables since we're going to process the next item
					sequenceId = null;
					newsAction = null;
					storyTime = null;
					storyId = null;
					services = null;
					categories = null;
					symbols = null;
					headlineText = null;
					storyType = null;
					storyBody = null;
					// Resetting nFields makes the cap count fields per item. For headlines, ten
					// fields after a record count are processed, and the eleventh successful
					// moveNext ends the loop before that field is read.
					nFields = 0;
					
					break;
				case 1071: // end of news response
					end = true;
					break;
				default:
					break;
			}
			
			// The end marker is checked before moving, so no field beyond it is read.
			if (end)
			{
				if (log.isDebugEnabled()) log.debug("Quitting getLrtNews loop, received LRT_TYPE_NEWSRESPONSE_END");
				break;
			}
			if (!message.moveNext())
			{
				if (log.isDebugEnabled()) log.debug("Quitting getLrtNews loop, reached end of data buffer");
				break;
			}
			nFields += 1;
			if (nFields > maxFields) {
				log.error("Quitting getLrtNews loop, there was an issue processing the response, more LRT fields per Headline or Story: " + nFields + " than maximum expected: " + maxFields);
				break;
			}
		} while(true);
		
		// detected the end of data without having received the record count for the last item;
		// add it if a story id was received and it is the last expected record
		if (storyId != null && recCount == count-1) {
			// A trailing item with no closing record count is added only when the last record
			// count read equals count minus 1; with count 3, a last record count of 2 keeps it and
			// a last of 1 drops it.
			addHeadlineOrStory(responseType, newsList, sequenceId, newsAction, storyTime, storyId, services, categories, symbols, headlineText, storyType, storyBody);
		}

		return newsList;
	}

	/**
	 * Appends a DbcHeadline or a DbcStory according to responseType; headlines leave out storyBody
	 * and storyType. The cast to T is unchecked, so a caller whose list type does not match
	 * responseType fails only where it reads the elements.
	 */
	protected <T> void addHeadlineOrStory(NEWS_RESPONSE_TYPE responseType, List<T> newsList, String sequenceId, NewsRequest.NEWS_ACTION newsAction, Date storyTime, String storyId, List<String> services, List<String> categories, List<String> symbols, String headlineText, StoryRequest.NEWS_STORY_FORMAT storyType, String storyBody)  
	{
		if (log.isDebugEnabled()) log.debug("Adding a Headline or story with the following values: " + "storyId: " + storyId + ", storyTime: " + storyTime + ", headlineText: " + headlineText + ", symbols: " + symbols + ", services: " + services + ", categories: " + categories + ", newsAction: " + newsAction + ", sequenceId: " + sequenceId + ", storyBody: " + storyBody + ", storyType: " + storyType);
		if (responseType == NEWS_RESPONSE_TYPE.HEADLINE_RESPONSE ) 
		{
			newsList.add((T) new DbcHeadline(storyId, storyTime, headlineText, symbols, services, categories, newsAction, sequenceId));
		} 
		else if (responseType == NEWS_RESPONSE_TYPE.STORY_RESPONSE)
		{
			newsList.add((T) new DbcStory(storyId, storyTime, headlineText, symbols, services, categories, newsAction, sequenceId, storyBody, storyType));
		}
	}	
}
