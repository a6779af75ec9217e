/*
 * Connects quote subscriptions, one-shot snapshot requests, option-month and option-root queries
 * and key lookups to the native DbcAPI calls, then routes the replies back to the listeners that
 * asked for them. Each public entry point checks the session, records the caller in one of the
 * concurrent maps (keyed by symbol, ROS command string, lookup key or turnaround), and only then
 * calls DbcAddDMSymbol, DbcDeleteDMSymbol or DbcRequestKey under the instance lock. Native
 * callbacks enter through processMessage, which handles connect, disconnect, extended status and
 * LRT data. processLrt splits LRT data into per-quote updates (processDataLrt) and info records
 * (processInfoLrt). Map entries are removed when a request completes or fails, and all six maps
 * are cleared on disconnect.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;
import com.caltarex.jstandard.event.OptionMonthsEvent;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;
import com.caltarex.jstandard.jna.structures.DMMessageExStructure;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.QuoteManager;
import com.sun.jna.Pointer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DbcQuoteManager is the implementation of <tt>QuoteManager</tt> interface
 * which uses the native JNA library to access dbClient functions.
 * 
 * In order to request or subscribe, you have to implement
 * <tt>QuoteRequestListener</tt> or <tt>QuoteListener</tt> respectively and
 * handle several callback methods.
 * 
 */

class DbcQuoteManager extends DbcResourceManager implements QuoteManager, Runnable {
	private static final Log log = LogFactory
			.getLog(DbcQuoteManager.class);
    
    /**
     * Source name stamped on every event built here, and also passed to the base constructor.
     */
    private static String EVENT_SOURCE = "DbcQuoteManager";
    private static String THREAD_NAME = "DbcQuoteManagerThread";
    
    /** This variable represents second server being connected & monitored. */
    private static int SERVER_TO_CONNECT = 1;
    
    /**
     * Maps each symbol to its streaming listeners. While a key is present, a native advise symbol
     * is expected to exist for it: subscribe calls DbcAddDMSymbol only when the key is absent, and
     * unsubscribe deletes the native symbol when the set becomes empty. processDataLrt may move a
     * set from a display key to the real key.
     */
    private Map<String, Set<QuoteListener>> quoteListenerMap = new ConcurrentHashMap<String, Set<QuoteListener>>();
    /**
     * Maps each pending lookup key to its listeners. keyLookup fills it for lookup types other
     * than IDCO22 and OSI21, and sendResponseForKey or sendResponseErrorForKey removes the entry
     * once the reply is delivered.
     */
    private Map<String, Set<QuoteKeyListener>> quoteKeyListenerMap = new ConcurrentHashMap<String, Set<QuoteKeyListener>>();
    /**
     * Maps a request turnaround to the listener that receives snapshot quotes. A second request
     * with the same turnaround replaces the earlier listener. The entry is removed on an
     * end-of-list or error status, or after the first quote for requests without a chain type.
     */
    private Map<Long, QuoteRequestListener> quoteRequestListenerMap = new ConcurrentHashMap<Long, QuoteRequestListener>();
    /**
     * Uses the same keys as quoteRequestListenerMap and is updated alongside it. processDataLrt
     * reads the stored request's chain type to decide whether the first quote completes the
     * request.
     */
    private Map<Long, QuoteRequest> quoteRequestMap =  new ConcurrentHashMap<Long, QuoteRequest>();;
    /**
     * Holds future-option month listeners under the ROS command key form of the symbol.
     * processInfoLrt looks them up with the key string carried in the reply and removes the entry
     * after answering.
     */
    private Map<String, Set<OptionMonthsListener>> optionMonthsListenersMap = new ConcurrentHashMap<String, Set<OptionMonthsListener>>();
    /**
     * Holds stock-option root listeners under the ROS command request string. The entry is
     * consumed by processInfoLrt when it reaches the option roots record.
     */
    private Map<String, Set<StockOptionRootsListener>> stockOptionRootsListenersMap = new ConcurrentHashMap<String, Set<StockOptionRootsListener>>();;
    /**
     * Counter behind nextTurnaround. It is shared by every instance in the JVM and is only
     * advanced inside that static synchronized method.
     */
    private static volatile long TURNAROUND = 0;


    /**
     * The Constructor.
     * 
     */
    protected DbcQuoteManager() {
        // Passes the event source name and the server index to the base class, which owns the
        // session and the message thread field.
        super(EVENT_SOURCE, SERVER_TO_CONNECT);
    }

    /**
     * 
     * @see com.caltarex.jstandard.managers.QuoteManager#subscribe(java.lang.String,
     * com.caltarex.jstandard.event.QuoteListener)
     */
    public synchronized void subscribe(String symbol, QuoteListener quoteListener) {
        // The whole method holds this instance's monitor, so the nested synchronized block
        // re-enters the same lock and subscribe cannot interleave with unsubscribe. When the
        // session is absent or disconnected, the listener gets onAdded and then onError, both
        // carrying the same NOTCONNECTED event.
        if (session != null && session.isConnected()) {
        	
            // A symbol that already has listeners already has its native advise in place. The new
            // listener is only added to the set and told SUCCESS, with no native call. A listener
            // that is already present gets no callback at all, only a debug log line.
            if (quoteListenerMap.containsKey(symbol)){
                Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
           
                if (! listeners.contains(quoteListener)) {
                    listeners.add(quoteListener);
                    quoteListenerMap.put(symbol, listeners);
                    
                    DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
                    quoteListener.onAdded(event);
                    if (log.isDebugEnabled())
                    	log.debug("after subscribing to QuoteListener(" + quoteListener.getClass().getSimpleName() + ") only, listenersMap:" + quoteListenerMap);
                    
                } else {
                    if (log.isDebugEnabled())
                    	log.debug("QuoteListener already exist in listenersMap:" + quoteListenerMap);
                }
                
            } else {
                // no key exists and so we should add a dmSymbol for this key.
                Set<QuoteListener> listeners = new CopyOnWriteArraySet<QuoteListener>();
                // The map entry is created before the native call and removed again if the
                // connection handle turns out to be missing. This way a failed add leaves no entry
                // behind.
                listeners.add(quoteListener);
                quoteListenerMap.put(symbol, listeners);

                // Every path past the following block either returns or overwrites this value with
                // the native return code.
                int addedSymbol = -999;
                synchronized (this) {
                    // Re-tests the raw connection handle after isConnected was checked above. A
                    // null handle and Pointer.NULL are both treated as not connected.
                    if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
                        quoteListenerMap.remove(symbol);
                        DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                                DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                        quoteListener.onAdded(symbolEvent);
                        quoteListener.onError(symbolEvent);
                        return;
                    } else {
                        addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), symbol, DbcAPIEnums.REQUESTTYPE.eADVISE
                                .ordinal());
                    }
                }

                // The event type is SUCCESS on this path. The native return code is translated by
                // DBCAPI_ERROR.UNKNOWN.find into the status that the listener inspects.
                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol,
                        DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                quoteListener.onAdded(event);
                if (log.isDebugEnabled())
                	log.debug("after subscribing to QuoteListener(" + quoteListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + quoteListenerMap);
            }
        } else {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            quoteListener.onAdded(symbolEvent);
            quoteListener.onError(symbolEvent);
        }
    }

    /**
     * Subscribes quoteListener to each member of a chain. It sends a snapshot bundle request for
     * the chain root, and for every quote in the response it calls subscribe with that quote's
     * symbol, so quoteListener receives one onAdded per member. quoteRequest must be non-null and
     * must carry a chain type; otherwise INVALID_PARAM is reported through onAdded and then
     * onError.
     */
    public void subscribeChain(String symbol, final QuoteListener quoteListener, QuoteRequest quoteRequest) {
        if (session != null && session.isConnected()) {
        	
        	QuoteRequestListener internalSubscribeChainQuoteRequestListener = new QuoteRequestListener() {
        		// Counts the quotes that arrived. At completion, zero means the chain produced
        		// nothing to subscribe.
        		int totalSubscription = 0;
				@Override
				public void onResponse(QuoteEvent quoteEvent) {
                    Quote quote = quoteEvent.getQuote();
                    totalSubscription++;
                    // Runs on the message-processing path and takes the manager lock through the
                    // synchronized subscribe. A member symbol seen for the first time therefore
                    // triggers its own native advise.
                    subscribe(quote.getSymbol(), quoteListener);
                }

                @Override
                public void onRequested(SymbolEvent symbolEvent) {
                    /*
                     * No need to act on onAdded event for this internal
                     * subscribe, subscribing happens after each of the returning
                     * quotes arrive
                     */
                }

				@Override
				public void onError(SymbolEvent symbolEvent) {
					quoteListener.onError(symbolEvent);
				}
				
				@Override
				public void onError(StatusEvent statusEvent) {
					quoteListener.onError(statusEvent);
				}

				@Override
				public void onComplete(SymbolEvent symbolEvent) {
					// For example, a bundle that returns no quotes still ends with onComplete.
					// totalSubscription is then 0, so quoteListener receives a NO_DATA error; a
					// non-empty chain reports nothing extra at completion.
					if (totalSubscription == 0) {
						DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(symbolEvent.getSource(),
								StatusEnum.TYPE.ERROR, symbolEvent.getSymbol(),
								DbcCodes.eSTATUS.NO_DATA);
						quoteListener.onError(symbolErrorEvent);
					}
				}

            };

            if (quoteRequest.getChainType() != null) {
                // The bundle reuses the caller's turnaround, so quotes and end-of-list statuses
                // for it reach the internal listener through quoteRequestListenerMap. Only the
                // chain type and the filters are copied from the caller's request.
                BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                if (quoteRequest.getFilters() != null) {
                    for (QuoteRequestFilter<?> filter : quoteRequest.getFilters()) {
                        bundleQuoteRequest.addFilter(filter);
                    }
                }
                request(symbol, internalSubscribeChainQuoteRequestListener, bundleQuoteRequest);
            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
                        DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
                quoteListener.onAdded(symbolEvent);
                quoteListener.onError(symbolEvent);
            }
        } else {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            quoteListener.onAdded(symbolEvent);
            quoteListener.onError(symbolEvent);
        }
    }

    /**
     * Requests option roots for symbol as a one-shot snapshot of a ROS command symbol. Listeners
     * wait in stockOptionRootsListenersMap until processInfoLrt handles record 494 and removes the
     * entry. A null symbol with a non-null listener gives INVALID_PARAM through onRequested and
     * onError; a null listener gets no callback.
     */
    @Override
    public void requestStockOptionRoots(String symbol, StockOptionRootsListener stockOptionRootsListener) {
        if (symbol != null && stockOptionRootsListener != null) {
            if (session != null && session.isConnected()) {
                String rosCommandSymbol = DbcUtil.convertSymbolToRosCommandRequest(symbol, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);

                Set<StockOptionRootsListener> listeners = stockOptionRootsListenersMap.get(rosCommandSymbol);

                int addedSymbol = -999;
                // A request for the same ROS command string is already pending, so this caller
                // joins it without a second native call. The status reported below is computed
                // from a return code of 0. Unlike subscribe, a listener that is already present
                // still receives onRequested.
                if (listeners != null && listeners.size() > 0) {
                    if ( ! listeners.contains(stockOptionRootsListener)) {
                        listeners.add(stockOptionRootsListener);
                    } else {
                    	if (log.isDebugEnabled())
                    		log.debug("The StockOptionRootsListener is already registered for the given symbol.");
                    }
                    addedSymbol = 0;
                } else {
                    listeners = new CopyOnWriteArraySet<StockOptionRootsListener>();
                    listeners.add(stockOptionRootsListener);
                    stockOptionRootsListenersMap.put(rosCommandSymbol, listeners);
                    synchronized (this) {
                        if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
                            stockOptionRootsListenersMap.remove(rosCommandSymbol);
                            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                            stockOptionRootsListener.onRequested(symbolEvent);
                            stockOptionRootsListener.onError(symbolEvent);
                            return;
                        } else {
                            // Issued as eREQUESTSNAPSHOT: one reply is expected, after which the
                            // map entry is removed.
                            addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), rosCommandSymbol, DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
                        }
                    }
                }

                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                stockOptionRootsListener.onRequested(event);
                if (log.isDebugEnabled()) 
                	log.debug("after requesting stock option roots to StockOptionRootsListener(" + stockOptionRootsListener.getClass().getSimpleName() + ") and rosCommandSymbol(" + rosCommandSymbol + "), stockOptionRootsListenersMap:" + stockOptionRootsListenersMap);

            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                stockOptionRootsListener.onRequested(symbolEvent);
                stockOptionRootsListener.onError(symbolEvent);
            }
        } else {
            if (stockOptionRootsListener != null ) {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
                stockOptionRootsListener.onRequested(symbolEvent);
                stockOptionRootsListener.onError(symbolEvent);
            }
        }
    }

    /**
     * Chooses a strategy by chain type. FUTURE_OPTIONS sends a native snapshot that processInfoLrt
     * answers through record 117. STOCK_OPTIONS sends a bundle request and derives the months from
     * each quote's expiration date. A null or any other chain type yields a NO_DATA onError with
     * no onRequested. Null arguments give INVALID_PARAM only when the listener itself is non-null.
     */
    @Override
    public void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener, QuoteRequest quoteRequest) {
        if (symbol != null && optionMonthsListener != null && quoteRequest != null) {
            if (session != null && session.isConnected()) {
                if ((quoteRequest.getChainType() != null) && (quoteRequest.getChainType().equals(QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS))) {
                    // The string sent natively and the map key come from two separate conversions.
                    // Entries are stored under the key form, not the request form.
                    String rosCommandSymbol = DbcUtil.convertSymbolToRosCommandRequest(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
                    String symbolKeyForMap = DbcUtil.convertSymbolToRosCommandKey(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);

                    Set<OptionMonthsListener> listeners = optionMonthsListenersMap.get(symbolKeyForMap);

                    int addedSymbol = -999;
                    // Same joining rule as requestStockOptionRoots: a pending query for this key
                    // absorbs the caller without another native call, and the status is computed
                    // from a return code of 0.
                    if (listeners != null && listeners.size() > 0) {
                        if ( ! listeners.contains(optionMonthsListener)) {
                            listeners.add(optionMonthsListener);
                        } else {
                        	if (log.isDebugEnabled())
                        		log.debug("The OptionMonthsListener is already registered for the given symbol.");
                        }
                        addedSymbol = 0;
                    } else {
                        listeners = new CopyOnWriteArraySet<OptionMonthsListener>();
                        listeners.add(optionMonthsListener);
                        optionMonthsListenersMap.put(symbolKeyForMap, listeners);
                        synchronized (this) {
                            if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
                                optionMonthsListenersMap.remove(symbolKeyForMap);
                                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                                optionMonthsListener.onRequested(symbolEvent);
                                optionMonthsListener.onError(symbolEvent);
                                return;
                            } else {
                                addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(), rosCommandSymbol, DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
                            }
                        }
                    }

                    DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
                    optionMonthsListener.onRequested(event);
                    if (log.isDebugEnabled()) 
                    	log.debug("after requesting future option months to optionMonthsListener(" + optionMonthsListener.getClass().getSimpleName() + ") and rosCommandSymbol(" + rosCommandSymbol + "), optionMonthsListenersMap:" + optionMonthsListenersMap);

                }
                else if ((quoteRequest.getChainType() != null) && (quoteRequest.getChainType().equals(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS))) {
                    QuoteRequestListener internalOptionMonthsQuoteRequestListener = new QuoteRequestListener() {

                        int totalSubscription = 0;
                        // Collects distinct month strings in the order each first appears across
                        // the bundle's quotes.
                        List<String> monthYearList = new ArrayList<String>();

                        public void onRequested(SymbolEvent symbolEvent) {
                            optionMonthsListener.onRequested(symbolEvent);
                        }

                        public void onResponse(QuoteEvent quoteEvent) {
                            Quote quote = quoteEvent.getQuote();
                            totalSubscription++;
                            // An eight-digit yyyyMMdd expiration is parsed and reprinted as
                            // MMMyyyy in the default locale, so all expirations within one month
                            // collapse to a single entry. Quotes without the field still count
                            // toward totalSubscription.
                            if (! quote.isFieldNull(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD) && quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD) != null) {
                                try {
                                    final String dayString = (String) quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD);
                                    SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
                                    SimpleDateFormat to = new SimpleDateFormat("MMMyyyy");
                                    final String monthYearString = to.format(from.parse(dayString));
                                    if (! monthYearList.contains(monthYearString)) {
                                        monthYearList.add(monthYearString);
                                    }
                                } catch (ParseException e) {
                                    // An unparseable date is skipped after printing the stack
                                    // trace. Collection continues with the next quote.
                                    e.printStackTrace();
                                }
                            }
                        }

                        public void onError(SymbolEvent symbolEvent) {
                            optionMonthsListener.onError(symbolEvent);
                        }

                        public void onError(StatusEvent statusEvent) {
                            optionMonthsListener.onError(statusEvent);
                        }

                        public void onComplete(SymbolEvent symbolEvent) {
                            // A bundle with zero quotes ends with a NO_DATA onError and no
                            // onComplete. Otherwise the listener receives one onResponse holding
                            // the full month list, followed by onComplete with SUCCESS.
                            if (totalSubscription == 0) {
                                final DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(symbolEvent.getSource(),
                                        StatusEnum.TYPE.ERROR, symbolEvent.getSymbol(), DbcCodes.eSTATUS.NO_DATA);
                                optionMonthsListener.onError(symbolErrorEvent);
                            } else {
                                final OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, monthYearList);
                                optionMonthsListener.onResponse(optionMonthEvent);

                                final DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
                                optionMonthsListener.onComplete(event);
                            }
                        }
                    };

                    // Unlike subscribeChain, the caller's filters are not copied. Only the
                    // turnaround and the chain type reach the bundle request.
                    BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                    bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                    request(symbol, internalOptionMonthsQuoteRequestListener, bundleQuoteRequest);
                }
                else {
                    DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.eSTATUS.NO_DATA);
                    optionMonthsListener.onError(symbolErrorEvent);
                }
            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                optionMonthsListener.onRequested(symbolEvent);
                optionMonthsListener.onError(symbolEvent);
            }
        } else {
            if (optionMonthsListener != null) {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
                optionMonthsListener.onRequested(symbolEvent);
                optionMonthsListener.onError(symbolEvent);
            }
        }
    }

    /**
     * Public snapshot entry point: delegates with no lookup type, so the options conversion
     * receives null for symbolType.
     */
    public void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
        request(symbol, null, quoteRequestListener, quoteRequest);
    }
        
    /**
     * Registers the listener and the request under the request's turnaround. It then builds the
     * native command as the converted symbol, followed by the filters, followed by the options,
     * each joined with one space and left out when blank. For example, symbol S, blank filters and
     * options O give "S O". Finally it issues the command as a snapshot.
     */
    private void request(String symbol, LOOKUPTYPE symbolType,
    		QuoteRequestListener quoteRequestListener,
			QuoteRequest quoteRequest) {
		if (session != null && session.isConnected()) {
			// Registration happens before the native call, so any reply carrying this turnaround
			// can find the listener.
			quoteRequestListenerMap.put(quoteRequest.getTurnAround(),
					quoteRequestListener);
			quoteRequestMap.put(quoteRequest.getTurnAround(), quoteRequest);

			String convertedSymbol = DbcUtil.convertToRequestSnapshotSymbol(
					symbol, quoteRequest);
			String convertedFilters = DbcUtil
					.convertToRequestSnapshotFilters(quoteRequest);
			String convertedOptions = DbcUtil
					.convertToRequestSnapshotOptions(symbolType, quoteRequest);
			String symbolWithOptionsAndFilters = convertedSymbol;

			if (StringUtils.isNotBlank(convertedFilters))
				symbolWithOptionsAndFilters = symbolWithOptionsAndFilters + " "
						+ convertedFilters;
			if (StringUtils.isNotBlank(convertedOptions))
				symbolWithOptionsAndFilters = symbolWithOptionsAndFilters + " "
						+ convertedOptions;

			int addedSymbol = -999;
			synchronized (this) {

				if (session == null || session.getConnection() == null
						|| session.getConnection() == Pointer.NULL) {
					// This event, and the success one below, carry the turnaround so the listener
					// can match it to its request.
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
							EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol,
							quoteRequest.getTurnAround(),
							DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
					quoteRequestListener.onRequested(symbolEvent);
					quoteRequestListener.onError(symbolEvent);
					return;

				} else {
					addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session
							.getConnection(), symbolWithOptionsAndFilters,
							DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
				}
			}

			DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.SUCCESS, symbol, quoteRequest.getTurnAround(),
					DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
			quoteRequestListener.onRequested(event);
			if (log.isDebugEnabled()) {
				log.debug("after request snapshot to QuoteRequestListener("
						+ quoteRequestListener.getClass().getSimpleName()
						+ ") and SymbolWithOptionsAndFilters("
						+ symbolWithOptionsAndFilters
						+ "), quoteRequestListenerMap:" + quoteRequestListenerMap);
			}

		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.ERROR, symbol, quoteRequest.getTurnAround(),
					DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteRequestListener.onRequested(symbolEvent);
			quoteRequestListener.onError(symbolEvent);
		}
	}

    /**
     * 
     * @see com.caltarex.jstandard.managers.QuoteManager#unsubscribe(java.lang.String,
     * com.caltarex.jstandard.event.QuoteListener)
     */
    public synchronized void unsubscribe(String symbol, QuoteListener quoteListener) {
		// Returns early when the session is not connected, symbol or listener is null, or the
		// symbol has no listeners. Only the not-connected case notifies the listener, with
		// onDeleted and then onError. A listener that is not in the symbol's set also returns with
		// no callback.
		if (session == null || !session.isConnected() || symbol == null 
				|| quoteListener == null || !quoteListenerMap.containsKey(symbol)) {
			if (session == null || ! session.isConnected()) {
	            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
	            quoteListener.onDeleted(symbolEvent);
	            quoteListener.onError(symbolEvent);
			}
			return;
		}
		
		Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
		
		if (listeners == null || ! listeners.contains(quoteListener))
			return;
        
		// The native symbol is deleted only when the last listener leaves. Removing one of several
		// listeners just reports SUCCESS with no native call.
		listeners.remove(quoteListener);
            
		if (listeners.isEmpty()) {

			// if listeners is empty, remove quoteAdvise symbol
			int deletedSymbol = -999;
			synchronized (this) {
				if (session != null && session.getConnection() != null
						&& session.getConnection() != Pointer.NULL)
					deletedSymbol = DbcAPI.dbcapi.DbcDeleteDMSymbol(session
							.getConnection(), symbol);
				else {
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent(
							EVENT_SOURCE,
							StatusEnum.TYPE.ERROR,
							symbol,
							DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
					quoteListener.onDeleted(symbolEvent);
					quoteListener.onError(symbolEvent);
					return;
				}
			}
			// The map entry is dropped only after DbcDeleteDMSymbol has been called. Its return
			// code becomes the status of the onDeleted event.
			quoteListenerMap.remove(symbol);
			if (log.isDebugEnabled())
				log.debug("after unsubscribing to QuoteListener(" + quoteListener.getClass().getSimpleName() + ") and Symbol(" + symbol + "), listenersMap:" + quoteListenerMap);

			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN
							.find(deletedSymbol));
			quoteListener.onDeleted(symbolEvent);
		} else {
			// otherwise, just print log
			if (log.isDebugEnabled())
				log.debug("after unsubscribing to QuoteListener(" + quoteListener.getClass().getSimpleName() + ") only, listenersMap:" + quoteListenerMap);

			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
			quoteListener.onDeleted(symbolEvent);
		}
    }

    /**
     * Mirrors subscribeChain. It takes a snapshot of the chain and calls unsubscribe for each
     * returned quote's symbol, reporting failures through onAdded and onError. onComplete does
     * nothing, so an empty chain produces no callback.
     */
    public void unsubscribeChain(String symbol, final QuoteListener quoteListener, QuoteRequest quoteRequest) {
        if (session != null && session.isConnected()) {
            QuoteRequestListener internalUnsubscribeChainQuoteRequestListener = new QuoteRequestListener() {
                public void onResponse(QuoteEvent quoteEvent) {
                    Quote quote = quoteEvent.getQuote();
                    unsubscribe(quote.getSymbol(), quoteListener);
                }

                public void onRequested(SymbolEvent symbolEvent) {
                    /*
                     * No need to act on onAdded event for this internal
                     * unsubscribe, unsubscribing happens after each of the
                     * returning quotes arrive
                     */
                }

                public void onError(SymbolEvent symbolEvent) {
                    quoteListener.onError(symbolEvent);
                }

                public void onError(StatusEvent statusEvent) {
                    quoteListener.onError(statusEvent);
                }

                public void onComplete(SymbolEvent symbolEvent) {
                }
            };

            if (quoteRequest.getChainType() != null) {
                BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
                bundleQuoteRequest.setChainType(quoteRequest.getChainType());
                if (quoteRequest.getFilters() != null) {
                    for (QuoteRequestFilter<?> filter : quoteRequest.getFilters()) {
                        bundleQuoteRequest.addFilter(filter);
                    }
                }
                request(symbol, internalUnsubscribeChainQuoteRequestListener, bundleQuoteRequest);
            } else {
                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
                quoteListener.onAdded(symbolEvent);
                quoteListener.onError(symbolEvent);
            }
        } else {
            DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            quoteListener.onAdded(symbolEvent);
            quoteListener.onError(symbolEvent);
        }
    }

    /**
     * Starts the thread that runs this manager.
     * 
     * @see com.caltarex.jstandard.managers.dbc.DbcResourceManager#initMainThread()
     */
    @Override
    protected void initMainThread() {
        // Starts a thread named THREAD_NAME whose Runnable is this manager. The thread field
        // belongs to the base class.
        thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    /**
     * Cleanup the resources and inform all listeners of the disconnect
     * 
     * @param iStatus -
     *            successful or not
     * @param szKey -
     *            key associated with the disconnect message
     * @param manualDisconnect -
     *            passed on to the disconnect processing
     */
    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect) {
        
        // Runs before the base disconnect handling. Each unsubscribe inside it sees the session as
        // it stands at that moment: if the session already reports not connected, quote listeners
        // receive onDeleted and onError with NOTCONNECTED instead of a native delete.
        clearListenersMap();
        // the listeners are cleared before the disconnect itself is processed
    	super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }

    /**
     * This is to clear client's listenerMaps on disconnect.
     */
    private void clearListenersMap() {

        // unsubscribe every registered quote listener
        if (quoteListenerMap != null && quoteListenerMap.isEmpty() == false) {
            // Iterating the ConcurrentHashMap key set while unsubscribe removes keys does not
            // throw. The CopyOnWriteArraySet loop also walks a snapshot, so removing listeners
            // during the loop is allowed.
            Set<String> listenersMapKeysIterator = quoteListenerMap.keySet();
            if (listenersMapKeysIterator != null && listenersMapKeysIterator.isEmpty() == false) {
                for (String symbol : listenersMapKeysIterator) {
                   if (symbol != null) {
                       Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
                       if (listeners != null && listeners.isEmpty() == false) {
                           for (QuoteListener listener : listeners) {
                               if (listener != null) {
                                   unsubscribe(symbol, listener);
                               }
                           }
                       }
                   }
                }
            }
            // Clears whatever is left, including sets whose unsubscribe returned early.
            quoteListenerMap.clear();
        }

        // The remaining maps are cleared without notifying their listeners.
        if (quoteKeyListenerMap != null && quoteKeyListenerMap.isEmpty() == false) {
            quoteKeyListenerMap.clear();
        }

        if (quoteRequestListenerMap != null && quoteRequestListenerMap.isEmpty() == false) {
            quoteRequestListenerMap.clear();
        }

        if (quoteRequestMap != null && quoteRequestMap.isEmpty() == false) {
            quoteRequestMap.clear();
        }

        if (optionMonthsListenersMap != null && optionMonthsListenersMap.isEmpty() == false ) {
            optionMonthsListenersMap.clear();
        }

        if ( stockOptionRootsListenersMap != null && stockOptionRootsListenersMap.isEmpty() == false) {
            stockOptionRootsListenersMap.clear();
        }
    }

    /**
     * Process incoming messages of varying types.
     * 
     * @param iType -
     *            Type of Message
     * @param iStatus -
     *            Status of Message
     * @param messageKey_ -
     *            Userid/key name associated with message
     * @param nKeyLength_ -
     *            Length of Key name
     * @param buffer_ -
     *            Incoming message
     * @param nLength_ -
     *            Total data length
     */
    @Override
    protected void processMessage(int iType, int iStatus, byte[] messageKey_, int nKeyLength_, byte[] buffer_,
            int nLength_) {
        // Called for each native notification. It dispatches on the message type, and a type with
        // no case is only logged as a warning.
        try {
            switch (iType) {
            case DbcAPICodes.DBCAPI_NOTIFY_CONNECT: // connect
                // On a successful connect (status 0), a fixed comma-separated request is sent with
                // eREQUEST. The handle test is repeated after taking the lock. The base connect
                // handling runs for every status.
                if (iStatus == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("101,");
                    sb.append("59,");
                    sb.append("ROSCOMMAND_DEFAULT,");
                    sb.append("60,");
                    sb.append(127510);

                    if (session != null && session.getConnection() != null
                            && session.getConnection() != Pointer.NULL) {
                        synchronized (this) {
                            if (session != null && session.getConnection() != null
                                    && session.getConnection() != Pointer.NULL) {
                                int firstSymbolRequestReturn = DbcAPI.dbcapi.DbcAddDMSymbol(
                                        session.getConnection(), sb.toString(), DbcAPIEnums.REQUESTTYPE.eREQUEST.ordinal());
                                if (log.isDebugEnabled())
                                	log.debug("firstSymbolRequestReturn (" + sb.toString() + ") : " + firstSymbolRequestReturn);
                            }
                        }
                        
                    }
                }
                super.processDbcNotifyConnectMessage(iStatus, DbcUtil.getStringFromBytesAndTrim(messageKey_), nKeyLength_, buffer_, nLength_);
                break;

            case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT: // disconnect
                 // Goes through cleanUpAndDisconnect, so listener maps are emptied before the base
                 // class processes the disconnect.
                 cleanUpAndDisconnect(iStatus, DbcUtil.getStringFromBytesAndTrim(messageKey_), MANUAL_DISCONNECT);
                break;

            case DbcAPICodes.DBCAPI_DM_LRT: // data LRT
                processLrt(buffer_, nLength_);
                break;
                
            case DbcAPICodes.DBCAPI_NOTIFY_RETRY: // retry
            	if (log.isDebugEnabled())
            		log.debug(iStatus + ":DBCAPI_NOTIFY_RETRY :" + DbcUtil.getStringFromBytesAndTrim(messageKey_));
            	break;
                
            case DbcAPICodes.DBCAPI_NOTIFY_TRYING: // trying
                super.processDbcNotifyTryingMessage(iStatus, DbcUtil.getStringFromBytesAndTrim(messageKey_));
                break;   
                
            case DbcAPICodes.DBCAPI_DM_MESSAGE_EX: // extended info DM message
                final DMMessageExStructure dmm = new DMMessageExStructure();

                // The raw buffer is copied into the structure's native memory and read back into
                // its fields only when it holds at least a full structure. A shorter message is
                // ignored.
                if (nLength_ >= dmm.size()) {
                    dmm.getPointer().write(0, buffer_, 0, dmm.size());
                    dmm.read();
                    StatusEnum<?> eStatus;
                    String symbol;
                    // For INVALID_SYMBOL or NO_DATA, the status comes from the status type, and
                    // NO_DATA is refined through dwArgs[0]. Every streaming listener of the symbol
                    // in szText1 receives onError and is then unsubscribed. Finally the snapshot
                    // request identified by dwArgs[1] is failed.
                    if (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.INVALID_SYMBOL.ordinal() 
                    		|| dmm.iStatusType == DbcAPIEnums.STATUSTYPE.NO_DATA.ordinal()) {
                        eStatus = DbcCodes.eSTATUS.UNKNOWN.find(dmm.iStatusType);
                        if (eStatus == DbcCodes.eSTATUS.NO_DATA) {
                            eStatus = DbcCodes.eSTATUS_NO_DATA.UNKERROR.find(dmm.dwArgs[0]);
                        }

                        symbol = DbcUtil.getStringFromBytesAndTrim(dmm.szText1);
                        Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
                        if (listeners != null) {
                            // The loop walks a CopyOnWriteArraySet snapshot, so unsubscribe can
                            // remove entries while it runs. The last removal also deletes the
                            // native symbol.
                            for (QuoteListener quoteListener : listeners) {
                                DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, symbol, eStatus);
                                quoteListener.onError(symbolEvent);
                                unsubscribe(symbol, quoteListener);
                            }

                        }

                        // Error statuses carry the turnaround in dwArgs[1], while end-of-list
                        // statuses below carry it in dwArgs[0].
                        Long quoteTurnaround = (long) dmm.dwArgs[1];
                        completeMessageErrorResponse(quoteTurnaround, dmm, eStatus);

                    } else if (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_LIST.ordinal() 
                    		|| dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_SERVER_LIST.ordinal()) {
                        Long quoteTurnaround = (long) dmm.dwArgs[0];
                        completeMessageSuccessResponse(quoteTurnaround, dmm);
                    }
                }

                break;

            default:
                if (log.isWarnEnabled())
                	log.warn("Unhandle message of type: " + iType);
                break;
            }

        } finally {
        	buffer_ = null;
        }
    }
    

    /**
     * Reports an error for the request with the given turnaround and removes it.
     * 
     * @param quoteTurnaround
     * @param dmm
     * @param eStatus
     */
    private void completeMessageErrorResponse(Long quoteTurnaround, DMMessageExStructure dmm, StatusEnum<?> eStatus) {
        // Sends onError and then onComplete, both ERROR with the same status and the symbol from
        // szText1. It then drops both map entries so later messages for this turnaround are
        // ignored. An unknown turnaround is ignored.
        if (quoteTurnaround != null) {
            QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
            if (requestListener != null) {
                requestListener.onError(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteTurnaround, eStatus));
                requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteTurnaround, eStatus));
                
                quoteRequestListenerMap.remove(quoteTurnaround);
                quoteRequestMap.remove(quoteTurnaround);
            }
        } 
    }

    /**
     * Completes the request with the given turnaround and removes it.
     * 
     * @param quoteTurnaround
     * @param dmm
     */
    private void completeMessageSuccessResponse(Long quoteTurnaround, DMMessageExStructure dmm) {
        // Sends a single SUCCESS onComplete and drops both map entries. This is where bundle and
        // chain requests finish, since processDataLrt completes only requests without a chain
        // type.
        if (quoteTurnaround != null) {
            QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
            if (requestListener != null) {
                requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteTurnaround,DbcCodes.DBCAPI.SUCCESS));
                quoteRequestListenerMap.remove(quoteTurnaround);
                quoteRequestMap.remove(quoteTurnaround);
            }
        }
    }

    /**
     * Process the single data LRT
     * 
     * @param pData_
     * @param length_
     */
    private void processLrt(byte[] pData_, int length_) {
        // When the record located by find is missing, the message is released and dropped.
        // Otherwise the byte read there picks the handler: the eight listed values go to
        // processDataLrt, 90 goes to processInfoLrt, and any other value is ignored. The finally
        // block releases the message on every path after a successful find, including exceptions
        // thrown by handlers.
        LRTMessage message = new LRTMessage(pData_, length_);

        boolean findReturnValue = message.find((short) 1, (short) 1);
        if (!findReturnValue) {
            message.release();
            message = null;
            return; // SOMETHING IS BROKEN IN THE MESSAGE
        }

        final int iCat = message.getByte();

        try {
            switch (iCat) {
            case 65:
            case 66:
            case 71:
            case 72:
            case 73:
            case 75:
            case 76:
            case 89:
                processDataLrt(pData_, length_);
                break;
            case 90: // info category
                processInfoLrt(message, pData_, length_);
                break;
            }
        } finally {
            message.release();
            message = null;
        }
    }

    /**
     * Process the fields of an info LRT message.
     * 
     * @param message
     * @param pData_
     * @param length_
     */
    protected void processInfoLrt(LRTMessage message, byte[] pData_, int length_) {
    	// Walks the info message field by field. It keeps the turnaround, key symbol, lookup key
    	// and value array in locals, and acts immediately on records 117, 494 and 495 using what
    	// earlier fields set. The key record must therefore precede 117 or 494, and the turnaround
    	// must precede 495. Only the end record (type 0) reaches sendResponseForKey; running out
    	// of fields or exceeding the field limit returns without it.
    	if (log.isDebugEnabled())
    		log.debug("process Info Lrt");
        String key = null;
        String symbol = null;
        Long tempQuoteTurnaround = null;
        String[] valuesAsArray = null;
        
        // nFields counts handled fields and is tested after each one. The 201st field raises it to
        // 201, which is above 200, so at most 201 fields are handled before returning.
        final int maxLRTs = 200;
        int nFields = 0;
        while (true) {

            boolean movement = false;

            if (nFields == 0) {
                movement = message.moveFirst();
            } else {
                movement = message.moveNext();
            }

            if (movement != true) {
                return;
            }

            final int iType = message.getType();
            boolean end = false;
            switch (iType) {
            case 141: // turnaround
                // The last turnaround seen wins. Record 495 uses whatever value is current when it
                // is reached.
                final Long value = new Long(message.getLong());               
                tempQuoteTurnaround = value;
                break;
            case 0: // end of message
            	if (log.isDebugEnabled())
            		log.debug("LRT_TYPE_END");
                end = true;
                break;
            case 13: // key
            	// A null string keeps the previously read symbol.
            	String keyString = message.getString();
            	if (keyString != null) {
            		symbol = keyString;
            		if (log.isDebugEnabled())
            			log.debug("symbol:" + symbol);
            	}
            	break;
            case 117: // future option months
            	// Uses the symbol from the key record. Without waiting listeners, the error is
            	// logged and only this record is skipped.
            	Set<OptionMonthsListener> optionMonthsListeners = optionMonthsListenersMap.get(symbol);
                if (optionMonthsListeners == null || optionMonthsListeners.size() == 0) {
                	log.error("Listener map for option Months does not contain requested symbol:" + symbol);
                    break;
                }

            	// A null array becomes an empty list, so listeners still get onResponse, with no
            	// months, followed by onComplete.
            	String[] optionMonthArray = message.getStringArray();
            	List<String> optionMonthsList = null;
            	if (optionMonthArray != null)
            		optionMonthsList = Arrays.asList(optionMonthArray);
            	else
            		// empty list
            		optionMonthsList = new ArrayList<String>();
            		
            	if (log.isDebugEnabled())
            		log.debug("Months List: " + optionMonthsList);
            	
                // Events carry the plain symbol converted back from the ROS command form rather
                // than the map key.
                String realSymbol = DbcUtil.convertFromRosCommandToSymbol(symbol, QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
                OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, realSymbol, optionMonthsList );
                DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, realSymbol, DbcCodes.DBCAPI.SUCCESS);

                for ( OptionMonthsListener optionMonthsListener : optionMonthsListeners ) {
                    optionMonthsListener.onResponse(optionMonthEvent);
                    optionMonthsListener.onComplete(event);
                }

                // Removing the entry means one reply answers every waiting listener exactly once.
                // A later query issues a fresh native request.
                optionMonthsListenersMap.remove(symbol);
            	
            	break;

            // single-value lookup keys
            case 132:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 486:
            case 1061:
            case 1063:
            case 1065:
            case 1067:
                if (true) {
                    // A later single-key record overwrites an earlier one, and the value-array
                    // records below behave the same way. Only the last key and the last array
                    // reach sendResponseForKey.
                    key = message.getString();
                    if (log.isDebugEnabled())
                    	log.debug("PROCESSING A SINGLE RECORD AS KEY; TYPE: " + iType + "; VALUE: " + key);

                }
                break;
            // Type 218 is passed over on purpose, without the debug line the default case would
            // write.
            case 218:
                break;
            // array values returned for a lookup key
            case 458:
            case 487:
            case 1024:
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1029:
            case 1062:
            case 1064:
            case 1066:
            case 1068:
                if (true) {
                    valuesAsArray = message.getStringArray();
                    if (log.isDebugEnabled())
                    	log.debug("PROCESSING ARRAY RECORD AS VALUE; TYPE: " + iType + "; VALUE: "
                                + Arrays.toString(valuesAsArray));
                }
                break;
                
            case 494: // stock option roots
            	Set<StockOptionRootsListener> stockOptionRootsListeners = stockOptionRootsListenersMap.get(symbol);
	            	if (stockOptionRootsListeners == null || stockOptionRootsListeners.size() == 0) {
	            	log.error("Listener map for stock option roots does not contain requested symbol:" + symbol);
	                break;
	            }

            	String erootsRealSymbol = DbcUtil.convertFromRosCommandToSymbol(symbol, QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
            	
            	// The quote is built from the whole message. One clone of it is shared by every
            	// listener in the loop.
            	DbcQuote quote = new DbcQuote(erootsRealSymbol);
            	quote.setMessage(pData_, length_);
            	
            	DbcStockOptionsRootEvent stockOptionRootEvent= new DbcStockOptionsRootEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, erootsRealSymbol, (DbcQuote) quote.clone());
            	DbcSymbolEvent erootsCompleteEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, erootsRealSymbol, DbcCodes.DBCAPI.SUCCESS);

                for ( StockOptionRootsListener stockOptionRootsListener : stockOptionRootsListeners ) {
                     stockOptionRootsListener.onResponse(stockOptionRootEvent);
                     stockOptionRootsListener.onComplete(erootsCompleteEvent);
                }
                stockOptionRootsListenersMap.remove(symbol);
                
            	break;
            	
            case 495: // bundle list
            	
            	// Each array element describes one quote. Only the first element also gets the
            	// full message data, then every element is parsed with parseBundleItem.
            	String[] bundleArray = message.getStringArray();
            	
            	if (bundleArray != null) {
            		List<DbcQuote> bundleQuoteList = new LinkedList<DbcQuote>();
	            	
            		for (int b = 0; b< bundleArray.length; b++) {
	            		String bundleItemString = bundleArray[b];
	            		DbcQuote quote2 = new DbcQuote("");
            		
	            		if (b == 0) {
	            			// the first item is the requested symbol
	            			quote2.setMessage(pData_, length_);
	            		}
	            		
	            		parseBundleItem(bundleItemString, quote2);
	            		bundleQuoteList.add(quote2);
            		} 
	            	
	            	// The break leaves only the switch, so the field loop goes on. Quotes are
	            	// built even when no listener waits for this turnaround.
	            	if (tempQuoteTurnaround == null || ! quoteRequestListenerMap.containsKey(tempQuoteTurnaround)) {
	            		break;
	            	}
	            	
	            	QuoteRequestListener requestListener = quoteRequestListenerMap.get(tempQuoteTurnaround);
	            	if ( requestListener == null || (bundleQuoteList == null)) {
		            	break;
		            }
	            	
					int bundleSize = bundleQuoteList.size();
					// Quotes go out in array order, each tagged with the turnaround. onComplete is
					// not sent here; it arrives through completeMessageSuccessResponse or
					// completeMessageErrorResponse.
					for (int b = 0; b < bundleSize; b++) {
						DbcQuote q = bundleQuoteList.get(b);
						DbcQuoteEvent quoteEvent = new DbcQuoteEvent(
								EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, q
										.getSymbol(), DbcCodes.DBCAPI.SUCCESS, q);
						quoteEvent.setTurnAround(tempQuoteTurnaround);

						requestListener.onResponse(quoteEvent);
					}
            	}
            	
            	break;	
            	
            default:
            	if (log.isDebugEnabled())
            		log.debug("Unhandled LRT_TYPE:" + iType);
                break;
            }
            if (end == true) {
                break;
            }
            // The counter rises only after a field has been handled. The first pass therefore uses
            // moveFirst, and every later pass uses moveNext.
            nFields++;
            if (nFields > maxLRTs) {
                return;
            }
        }

        // Start to process collected data and send out proper event.
        if (key != null) {
            sendResponseForKey(key, valuesAsArray);
        }
    }

    /**
     * Sends the looked-up symbols to the listeners of the given key.
     * 
     * @param key
     * @param esymbols
     */
    private void sendResponseForKey(String key, String[] esymbols) {

        // An empty key only logs. A non-empty value array for a registered key goes to each
        // listener as onResponse and then onComplete, after which the entry is removed. A null or
        // empty array becomes a key-not-found error, and values for an unregistered key are
        // dropped.
        if (StringUtils.isNotEmpty(key)) {
        	if (esymbols != null && esymbols.length > 0){
        			if (quoteKeyListenerMap.containsKey(key)) {	
	                final Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(key);
	                for (QuoteKeyListener listener : listeners) {
	                    final DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, esymbols, DbcCodes.DBCAPI.SUCCESS);
	                    listener.onResponse(symbolEvent);
	                    
	                    final DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, key, DbcCodes.DBCAPI.SUCCESS);
	                    listener.onComplete(keyLookupEvent);
	
	                }
	                quoteKeyListenerMap.remove(key);
        		} 
            } else {
            	sendResponseErrorForKey(key);
            }
        } else {
        	if (log.isDebugEnabled())
        		log.debug("Returned CUSIP value did not match any of listener values.");
        }
    }

    /**
     * Reports a key-not-found error to the listeners of the given key.
     * 
     * @param keyString
     */
    private void sendResponseErrorForKey(String keyString) {
        // Each listener receives onError and then onComplete with the same SYM_KEY_NOT_FOUND
        // event, and the key is removed so a retry starts a new native request.
        if (quoteKeyListenerMap.containsKey(keyString)) {
            final Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(keyString);
            for (QuoteKeyListener listener : listeners) {
                final DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, keyString, DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
                listener.onError(keyLookupEvent);
                listener.onComplete(keyLookupEvent );
            }
            quoteKeyListenerMap.remove(keyString);
        }

    }
    
    /**
     * Splits the item on "|" into alternating type and value pairs. For example,
     * "345|XYZ|123|12.5" sets the symbol and key field to XYZ and the strike to 12.5. A trailing
     * unpaired element is skipped by the loop bound: "119|A|122" has length 3, so only i=0 runs. A
     * non-numeric type or strike throws NumberFormatException.
     */
    protected DbcQuote parseBundleItem(String bundleItemString, DbcQuote quote) {
		String[] bundleItemArray = bundleItemString.split("\\|");
		boolean isFuture = false;
		for (int i = 0; i < bundleItemArray.length - 1; i = i + 2) {
			final int lrtType = Integer.valueOf(bundleItemArray[i])
					.intValue();
			String value = bundleItemArray[i + 1];
			switch (lrtType) {
			case 119:
				if (value != null) {
					// assign root
					quote.putField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, value.trim());

				}
				break;
			case 122:
				if (value != null) {
					// assign expiration date
				    if (isFuture) {
				         // check to see if date needs to be formatted to a valid expiration date string.
				         value = DbcUtil.fixIncorrectFutureDateFormat(value);
				    }
					quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, value);

				}
				break;
				
			case 123:
				if (value != null) {
					// assign strike fields

					final Double strike = Double.parseDouble(value.trim());
					quote.putField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, strike);
				}
				break;
			case 345:
				if (value != null) {
					quote.setSymbol(value.trim());
					quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD, value.trim());
				}
				break;
			case 497:
			    // Once a 497 value has 'F' as its fourth character, any 122 field that follows it
			    // in the same item goes through fixIncorrectFutureDateFormat. A 122 field before
			    // it does not. The fall-through into default only breaks.
			    if (value != null && value.length() > 3 && value.charAt(3) == 'F'){
			        isFuture = true;
			    }
			default:
				break;
			}
		}
		return quote;
	}

    /**
     * Process the Data Lrts and send out the generated event
     * 
     * @param pData_
     * @param length_
     */
    void processDataLrt(byte[] pData_, int length_) {
        // Builds a quote from the message and reads its key info, using the deprecated accessor
        // when the client flag is set. The quote is then routed either as a streaming update when
        // there is no turnaround, or as a snapshot response when there is one; it never goes both
        // ways.
        final DbcQuote quote = new DbcQuote("");
        quote.setMessage(pData_, length_);
        DbcQuote.KeyInfo keyInfo;
        if (DbcQuote.clientIsUsingDeprecatedGetFields){
        	keyInfo = quote.getDeprecatedKeyInfo();  // deprecated getKeyInfo
        }
        else {
        	keyInfo = quote.getKeyInfo();
        }
        quote.setSymbol(keyInfo.key);

        Long quoteTurnaround = keyInfo.turnaround;

        // move listeners registered under the display key to the real key
        if (keyInfo.displayKey != null) {
            // Listeners subscribed under a display key move to the real key's set, because updates
            // are dispatched by the real key. For example, listeners under display key A with real
            // key B are merged into B's set, or become B's set, and A is removed.
            Set<QuoteListener> quoteListeners = quoteListenerMap.get(keyInfo.displayKey);
            if (quoteListeners != null) {
                Set<QuoteListener> existingQuoteListeners = quoteListenerMap.get(keyInfo.key);
                if (existingQuoteListeners != null) {
                    for (QuoteListener quoteListener : quoteListeners) {
                        existingQuoteListeners.add(quoteListener);
                    }
                } else {
                    quoteListenerMap.put(keyInfo.key, quoteListeners);
                }
                quoteListenerMap.remove(keyInfo.displayKey);
            }
        }


        Set<QuoteListener> listeners = null;
        if (quoteTurnaround == null) {
            listeners = quoteListenerMap.get(keyInfo.key);

            if (listeners != null) {
                for (QuoteListener listener : listeners) {
                    listener.onUpdate(new DbcQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, keyInfo.key, DbcCodes.DBCAPI.SUCCESS, quote));
                }
            }
        }

        // snapshot responses; requests without a chain type complete on the first quote
        if (quoteTurnaround != null) {
            QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
            if (requestListener != null) {
                DbcQuoteEvent quoteEvent = new DbcQuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, keyInfo.key,
                        DbcCodes.DBCAPI.SUCCESS, quote);
                quoteEvent.setTurnAround(quoteTurnaround);
                requestListener.onResponse(quoteEvent);
                
                final QuoteRequest originalQuoteRequest = quoteRequestMap.get(quoteTurnaround);
                
                if (originalQuoteRequest != null) {
                    QuoteRequest.CHAIN_TYPE chainType = originalQuoteRequest.getChainType();
                    // A request without a chain type expects a single quote, so the first one
                    // completes it and frees the turnaround. Chain requests stay registered until
                    // an end-of-list or error status arrives.
                    if (chainType == null) {
                        requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, keyInfo.key, quoteTurnaround, DbcCodes.DBCAPI.SUCCESS));
                        quoteRequestListenerMap.remove(quoteTurnaround);
                        quoteRequestMap.remove(quoteTurnaround);
                    }
                }

            }
        }
    }

    /**
     * Multi-symbol requests are not supported by this implementation and always throw
     * NotSupportedException.
     */
    @Override
    public void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
        throw new NotSupportedException("Multiple symbols implementation is not available for DBC.");
    }

    /**
     * An empty key or null type reports UNKNOWN through onRequested and onError. A pending lookup
     * for the same key absorbs a new listener with a SUCCESS onRequested and no native call; a
     * listener already present gets nothing. A new key goes either to handleIdcoOsiLookup or into
     * quoteKeyListenerMap with DbcRequestKey, whose reply is handled by processInfoLrt and
     * sendResponseForKey.
     */
    public void keyLookup(final String requestKey, final LOOKUPTYPE symbolType, QuoteKeyListener quoteKeyListener) {
        if (StringUtils.isEmpty(requestKey) || symbolType == null) {
            if (log.isDebugEnabled())
            	log.debug("Valid Key and SymbolType should be passed in to the keyLookup method.");

            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, requestKey, DbcCodes.DBCAPI_ERROR.UNKNOWN);
            quoteKeyListener.onRequested(keyLookupEvent);
            quoteKeyListener.onError(keyLookupEvent);
            return;
        }
        
        if (session != null && session.isConnected()) {
            if (quoteKeyListenerMap.containsKey(requestKey)) {
                Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(requestKey);

                if (! listeners.contains(quoteKeyListener)) {
                    listeners.add(quoteKeyListener);
                    quoteKeyListenerMap.put(requestKey, listeners);

                    DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, requestKey, DbcCodes.DBCAPI.SUCCESS);
                    quoteKeyListener.onRequested(keyLookupEvent);
                    if (log.isDebugEnabled()) 
                    	log.debug("After keylookup to QuoteKeyListener(" + quoteKeyListener.getClass().getSimpleName() + ") only, listenersMap:" + quoteKeyListenerMap);

                } else {
                    if (log.isDebugEnabled())
                    	log.debug("The QuoteKeyListener is already registered for the given key.");
                }
            } else {
                // set up the listener, create a new quoteKeyListenerSet if needed
                if (symbolType.equals(LOOKUPTYPE.IDCO22) || symbolType.equals(LOOKUPTYPE.OSI21)) {
                    // IDCO22 and OSI21 keys are resolved through a snapshot request and are never
                    // placed in quoteKeyListenerMap. A repeated lookup of the same key therefore
                    // issues another request.
                    handleIdcoOsiLookup(requestKey, symbolType, quoteKeyListener);
                    
                } else {
                    Set<QuoteKeyListener> listeners = new CopyOnWriteArraySet<QuoteKeyListener>();
                    listeners.add(quoteKeyListener);
                    quoteKeyListenerMap.put(requestKey, listeners);

                    // The lookup type is mapped to a native conversion type, and its ordinal is
                    // passed to DbcRequestKey.
                    DbcAPIEnums.ECONVTYPE econvType = DbcUtil.mapToDbcEconvType(symbolType);

                    int requestFlag = -999;
                    synchronized (this) {
                        if (session == null || session.getConnection() == null || session.getConnection() == Pointer.NULL) {
                            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, requestKey, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
                            quoteKeyListener.onRequested(keyLookupEvent);
                            quoteKeyListener.onError(keyLookupEvent);
                            return;
                            
                        } else {
                            requestFlag = DbcAPI.dbcapi.DbcRequestKey(session.getConnection(), requestKey, econvType.ordinal(), null);
                        }
                    }

                    DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, requestKey, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestFlag));
                    quoteKeyListener.onRequested(keyLookupEvent);
                }

                if (log.isDebugEnabled())
                	log.debug("After keylookup to QuoteKeyListener(" + quoteKeyListener.getClass().getSimpleName() + ") and Key(" + requestKey + "), listenersMap:" + quoteKeyListenerMap);
            }
        } else {
            DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, requestKey, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
            quoteKeyListener.onRequested(keyLookupEvent);
            quoteKeyListener.onError(keyLookupEvent);
        }
    }

    /**
     * Resolves an IDCO22 or OSI21 key through a snapshot request on the IDCO22 field.
     * 
     * @param requestKey
     * @param symbolType
     * @param quoteKeyListener
     */
    protected void handleIdcoOsiLookup(String requestKey, LOOKUPTYPE symbolType, QuoteKeyListener quoteKeyListener) {
        // lookupKey keeps the caller's key for every event, while the requested key gets "U"
        // appended for OSI21. The snapshot always uses the IDCO22 lookup type and a fresh
        // turnaround from nextTurnaround.
        final String lookupKey = requestKey;
    	if (symbolType.equals(LOOKUPTYPE.OSI21)) {
	        requestKey = requestKey + "U";
        }
        
        final QuoteKeyListener finalQuoteKeyListener = quoteKeyListener;
        
        request( requestKey, LOOKUPTYPE.IDCO22, new QuoteRequestListener() {

            // Always forwards SUCCESS, whatever status the snapshot event carried. A failure
            // surfaces separately through the onError mapping below.
            @Override
            public void onRequested(SymbolEvent symbolEvent) {

            	if (log.isDebugEnabled())
            		log.debug("QuoteSnapshot for IDCO22, request complete for lookup key:" + lookupKey);

                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(
                				EVENT_SOURCE, 
                				StatusEnum.TYPE.SUCCESS, 
                				lookupKey, 
                				DbcCodes.DBCAPI.SUCCESS);
                finalQuoteKeyListener.onRequested(keyLookupEvent);

            }

            @Override
            public void onError(StatusEvent statusEvent) {
            	if (log.isDebugEnabled())
            		log.debug("QuoteSnapshot for IDCO22, error occured for lookup key:" + lookupKey + ", with status: " + statusEvent.getStatusString());

                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(
                				EVENT_SOURCE, 
                				StatusEnum.TYPE.ERROR, 
                				lookupKey, 
                				DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
                finalQuoteKeyListener.onError(keyLookupEvent);
            }

            @Override
            public void onError(SymbolEvent symbolEvent) {

            	if (log.isDebugEnabled())
            		log.debug("QuoteSnapshot for IDCO22, error occured for lookup key:" + lookupKey + ", with status: " + symbolEvent.getStatusString());

                DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(
                				EVENT_SOURCE, 
                				StatusEnum.TYPE.ERROR, 
                				lookupKey, 
                				DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
                finalQuoteKeyListener.onError(keyLookupEvent);
            }

            // The symbol of the returned quote is handed to the key listener as the lookup result.
            @Override
            public void onResponse(QuoteEvent quoteEvent) {
            	if (log.isDebugEnabled())
            		log.debug("QuoteSnapshot for IDCO22, response received for lookup key:" + lookupKey + ", found symbol:" + quoteEvent.getQuote().getSymbol() );

                SymbolEvent symbolEvent = new DbcSymbolEvent(
                				EVENT_SOURCE, 
                				StatusEnum.TYPE.SUCCESS, 
                				quoteEvent.getQuote().getSymbol(), 
                				DbcCodes.DBCAPI.SUCCESS);
                
                finalQuoteKeyListener.onResponse(symbolEvent);
            }

		    // Forwards a SUCCESS onComplete even after an error completion. In that case
		    // completeMessageErrorResponse has already produced onError first.
		    public void onComplete(SymbolEvent symbolEvent) {
                final DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, lookupKey, DbcCodes.DBCAPI.SUCCESS);
                finalQuoteKeyListener.onComplete(keyLookupEvent);
		    }
        }, new DefaultQuoteRequest(Long.valueOf(nextTurnaround())));
    }

    /**
     * Static and synchronized, so turnarounds are unique across all instances in the JVM. The
     * pre-increment means the first call returns 1.
     */
    private static synchronized long nextTurnaround() {
        return TURNAROUND += 1L;
    }
}
