/*
 * Bridges a native market-data session to Java listeners: callers subscribe to streaming quotes,
 * request snapshots and option chains, look up symbols by key, or ask for option months and stock
 * option roots. Each call stores its listener in a map before sending a symbol string through
 * DbcAPI.dbcapi. Replies arrive in processMessage, which routes connect, disconnect, status and
 * LRT messages; processLrt passes data records to processDataLrt and info records to
 * processInfoLrt. Those parsers find the waiting listener by symbol, key or request turnaround, so
 * the maps are the state shared between caller threads and the receiving thread, and a disconnect
 * empties them all.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.CATEGORY;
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
import com.caltarex.jstandard.event.StatusEnum.TYPE;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.SpecsAPI;
import com.caltarex.jstandard.jna.beans.CidData;
import com.caltarex.jstandard.jna.beans.CidFieldData;
import com.caltarex.jstandard.jna.beans.CidPriceFieldData;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;
import com.caltarex.jstandard.jna.structures.DMMessageExStructure;
import com.caltarex.jstandard.jna.util.LRTMessage;
import com.caltarex.jstandard.managers.QuoteManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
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
 * Extends DbcResourceManager for session and connection handling and is also the Runnable target
 * of the thread started in initMainThread. Requests leave through the public methods and replies
 * come back through the overridden processMessage; the six maps below tie each reply to the
 * listener that asked for it.
 */
class DbcQuoteManager extends DbcResourceManager implements QuoteManager, Runnable {
	
	private static final Log log = LogFactory.getLog(DbcQuoteManager.class);

	/**
	 * Source string stamped on the events this manager creates, except the NO_DATA errors built in
	 * chain completions, which reuse the incoming event's source.
	 */
	private static String EVENT_SOURCE = "DbcQuoteManager";
	private static String THREAD_NAME = "DbcQuoteManagerThread";
	private static int SERVER_TO_CONNECT = 1;
	
	/**
	 * Streaming subscriptions, from symbol to the listeners receiving onUpdate. The sets are
	 * CopyOnWriteArraySet, so the error branch of processMessage and clearListenersMap can
	 * unsubscribe while iterating them. A symbol's key is removed once its last listener leaves,
	 * and case 397 of processDataLrt can move a set to another key.
	 */
	private Map<String, Set<QuoteListener>> quoteListenerMap = new ConcurrentHashMap<String, Set<QuoteListener>>();
	/**
	 * Pending key lookups, from key to listeners. Entries are one-shot: sendResponseForKey or
	 * sendResponseErrorForKey removes a key once the info reply for it is handled.
	 */
	private Map<String, Set<QuoteKeyListener>> quoteKeyListenerMap = new ConcurrentHashMap<String, Set<QuoteKeyListener>>();
	/**
	 * Snapshot and chain requests by turnaround; a later request with the same turnaround replaces
	 * the earlier listener. An entry leaves when processDataLrt completes a non-chain request,
	 * when an end-of-list or error status arrives in processMessage, or on disconnect.
	 */
	private Map<Long, QuoteRequestListener> quoteRequestListenerMap = new ConcurrentHashMap<Long, QuoteRequestListener>();
	/**
	 * Original request per turnaround, kept in step with quoteRequestListenerMap. processDataLrt
	 * reads it only to tell chain requests, which wait for an end-of-list status, from single
	 * snapshots, which complete with their first data record.
	 */
	private Map<Long, QuoteRequest> quoteRequestMap = new ConcurrentHashMap<Long, QuoteRequest>();
	/**
	 * Future-option month requests keyed by DbcUtil.convertSymbolToRosCommandKey. processInfoLrt
	 * looks them up with the symbol read from the reply. Entries are not removed after a reply,
	 * only overwritten by a later request for the same key or cleared on disconnect.
	 */
	private Map<String, OptionMonthsListener> optionMonthsListenersMap = Collections.synchronizedMap(new HashMap<String, OptionMonthsListener>());
	/**
	 * Stock option root requests keyed by the full ROS command string sent natively, which
	 * processInfoLrt matches against the reply's symbol field. As with the months map, entries
	 * stay until overwritten or cleared.
	 */
	private Map<String, StockOptionRootsListener> stockOptionRootsListenersMap = Collections.synchronizedMap(new HashMap<String, StockOptionRootsListener>());

	protected DbcQuoteManager() {
		super(EVENT_SOURCE, SERVER_TO_CONNECT);
	}

	/**
	 * Synchronized so the check-then-add on a symbol's listener set and the decision to send the
	 * native advise happen as one step. Only the first listener of a symbol triggers
	 * DbcAddDMSymbol; later ones join the set and get an immediate SUCCESS onAdded. A listener
	 * already in the set gets no callback at all.
	 */
	public synchronized void subscribe(String symbol, QuoteListener quoteListener) {
		if (session != null && session.isConnected()) {
			if (quoteListenerMap.containsKey(symbol)) {
				Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
				if (!listeners.contains(quoteListener)) {
					listeners.add(quoteListener);
					// The set was already changed in place, so putting the same object back leaves
					// the map's contents as they were.
					quoteListenerMap.put(symbol, listeners);
					DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
					quoteListener.onAdded(event);
					if (log.isDebugEnabled()) {
						log.debug("after subscribing to QuoteListener("
								+ quoteListener.getClass().getSimpleName()
								+ ") only, listenersMap:" + quoteListenerMap);
					}
				} else {
					if (log.isDebugEnabled()) {
						log.debug("QuoteListener already exist in listenersMap:"
								+ quoteListenerMap);
					}
				}
			} else {
				// For the first listener of a symbol, the set is placed in the map before the
				// native call, so a data record that arrives right after the advise already finds
				// its subscriber.
				Set<QuoteListener> listeners = new CopyOnWriteArraySet<QuoteListener>();
				listeners.add(quoteListener);
				quoteListenerMap.put(symbol, listeners);
				int addedSymbol = -999;
				// Serialize native API calls on this manager.
				synchronized (this) {
					// The native call is skipped when the session has no connection or a NULL
					// pointer; addedSymbol then keeps its initial value, and that value is what
					// DbcCodes.DBCAPI_ERROR.UNKNOWN.find translates.
					if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
						addedSymbol = DbcAPI.dbcapi
							.DbcAddDMSymbol(
									session.getConnection(),
									DbcUtil.convertToAdviseOptions(symbol),
									DbcAPIEnums.REQUESTTYPE.eADVISE.ordinal());
				}
				// The event type is SUCCESS whatever the native result, so the listener learns the
				// outcome from the status found from addedSymbol.
				DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
				quoteListener.onAdded(event);
				if (log.isDebugEnabled()) {
					log.debug("after subscribing to QuoteListener("
							+ quoteListener.getClass().getSimpleName()
							+ ") and Symbol(" + symbol + "), listenersMap:"
							+ quoteListenerMap);
				}
			}
		} else {
			// When not connected, the listener still gets onAdded and then onError, both carrying
			// NOTCONNECTED, and nothing is recorded in the map.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteListener.onAdded(symbolEvent);
			quoteListener.onError(symbolEvent);
		}
	}

	/**
	 * Subscribes a listener to every member of a chain in two phases. A bundle snapshot request
	 * lists the members, and the internal request listener calls subscribe for each symbol it
	 * receives, so the caller's listener ends up registered per contract, not under the chain
	 * symbol.
	 */
	public void subscribeChain(final String symbol,
			final QuoteListener quoteListener,
			QuoteRequest quoteRequest) {
		if (session != null && session.isConnected()) {
			// Adapter between the snapshot request and the caller's listener; its counter only
			// records whether any member arrived.
			QuoteRequestListener internalSubscribeChainQuoteRequestListener = new QuoteRequestListener() {
				int totalSubscription = 0;

				public void onResponse(QuoteEvent quoteEvent) {
					Quote quote = quoteEvent.getQuote();
					// The count is raised before subscribing so onComplete can report NO_DATA when
					// the chain came back empty. Each subscribe sends its own onAdded to the
					// caller's listener.
					totalSubscription += 1;
					subscribe(quote.getSymbol(), quoteListener);
				}

				// The snapshot's own acknowledgment is not forwarded; the caller hears about each
				// member through subscribe's onAdded instead.
				public void onRequested(SymbolEvent symbolEvent) {

				}

				public void onError(SymbolEvent symbolEvent) {
					quoteListener.onError(symbolEvent);
				}

				public void onError(StatusEvent statusEvent) {
					quoteListener.onError(statusEvent);
				}

				// Called from processMessage on an end-of-list status, or after an invalid-symbol
				// or no-data status. If no member ever arrived, the caller gets a NO_DATA onError;
				// otherwise nothing is sent.
				public void onComplete(SymbolEvent symbolEvent) {
					if (totalSubscription == 0) {
						DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(symbolEvent.getSource(), TYPE.ERROR,
								symbolEvent.getSymbol(), DbcCodes.eSTATUS.NO_DATA);
						quoteListener.onError(symbolErrorEvent);
					}
				}
			};

			// A chain type is required. The bundle copies the caller's turnaround, chain type and
			// filters, and request stores the internal adapter under that turnaround.
			if (quoteRequest.getChainType() != null) {
				BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(quoteRequest.getTurnAround());
				bundleQuoteRequest.setChainType(quoteRequest.getChainType());
				if (quoteRequest.getFilters() != null) {
					for (QuoteRequestFilter<?> filter : quoteRequest
							.getFilters()) {
						bundleQuoteRequest.addFilter(filter);
					}
				}
				request(symbol, internalSubscribeChainQuoteRequestListener, bundleQuoteRequest);
			} else {
				// Without a chain type, the same onAdded and onError pair as in the disconnected
				// case is sent, carrying INVALID_PARAM.
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
						TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
				quoteListener.onAdded(symbolEvent);
				quoteListener.onError(symbolEvent);
			}
		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteListener.onAdded(symbolEvent);
			quoteListener.onError(symbolEvent);
		}
	}

	/**
	 * Sends a one-time ROS command built from the symbol and STOCK_OPTIONS. The answer is not tied
	 * to a turnaround; it comes back as a type 494 info LRT whose symbol field must equal
	 * rosCommandSymbol, which is why that same string is the map key.
	 */
	public void requestStockOptionRoots(String symbol,
			StockOptionRootsListener stockOptionRootsListener) {
		if (session != null && session.isConnected()) {
			String rosCommandSymbol = DbcUtil
					.convertSymbolToRosCommandRequest(
							symbol,
							QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
			// The listener is stored before the native call so the reply cannot arrive ahead of
			// it.
			stockOptionRootsListenersMap.put(rosCommandSymbol,
					stockOptionRootsListener);
			int addedSymbol = -999;
			// Serialize native API calls on this manager.
			synchronized (this) {
				if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
					addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(),rosCommandSymbol,DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
			}
			// onRequested receives the caller's plain symbol, not the command string, together
			// with the translated native return code.
			DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
			stockOptionRootsListener.onRequested(event);
			if (log.isDebugEnabled()) {
				log.debug("after requesting stock option roots to StockOptionRootsListener("
						+ stockOptionRootsListener.getClass().getSimpleName()
						+ ") and rosCommandSymbol(" + rosCommandSymbol
						+ "), stockOptionRootsListenersMap:"
						+ stockOptionRootsListenersMap);
			}
		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			stockOptionRootsListener.onRequested(symbolEvent);
			stockOptionRootsListener.onError(symbolEvent);
		}
	}

	/**
	 * Chooses a source by chain type. FUTURE_OPTIONS sends a ROS command and waits for a type 117
	 * info LRT. STOCK_OPTIONS runs a bundle snapshot of the chain and derives the months from each
	 * contract's expiration date. Any other or null chain type fails with NO_DATA and sends no
	 * onRequested.
	 */
	public void requestOptionMonths(String symbol,
			final OptionMonthsListener optionMonthsListener,
			QuoteRequest quoteRequest) {
		if (session != null && session.isConnected()) {
			if (quoteRequest.getChainType() != null
					&& quoteRequest.getChainType().equals(
							QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS)) {
				String rosCommandSymbol = DbcUtil
						.convertSymbolToRosCommandRequest(
								symbol,
								QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
				// The listener is keyed by convertSymbolToRosCommandKey, while the command sent
				// uses convertSymbolToRosCommandRequest. processInfoLrt finds the listener with
				// the symbol read from the reply, so that symbol has to be in the key form.
				optionMonthsListenersMap.put(DbcUtil
						.convertSymbolToRosCommandKey(
								symbol,
								QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS),
						optionMonthsListener);
				int addedSymbol = -999;	
				// Serialize native API calls on this manager.
				synchronized (this) {
					if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
						addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(session.getConnection(),rosCommandSymbol,DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
				}
				DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol,DbcCodes.DBCAPI_ERROR.UNKNOWN.find(addedSymbol));
				optionMonthsListener.onRequested(event);
				if (log.isDebugEnabled()) {
					log.debug("after requesting future option months to optionMonthsListener("
							+ optionMonthsListener.getClass().getSimpleName()
							+ ") and rosCommandSymbol(" + rosCommandSymbol
							+ "), optionMonthsListenersMap:"
							+ optionMonthsListenersMap);
				}
			} else if (quoteRequest.getChainType() != null
					&& quoteRequest.getChainType().equals(
							QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS)) {
				// Collects expiration months while the chain snapshot streams in, then reports
				// them as one list on completion.
				QuoteRequestListener internalOptionMonthsQuoteRequestListener = new QuoteRequestListener() {
					int totalSubscription = 0;
					// Distinct month strings in arrival order; the list is never sorted.
					List<String> monthYearList = new ArrayList<String>();

					public void onResponse(QuoteEvent quoteEvent) {
						Quote quote = quoteEvent.getQuote();
						totalSubscription += 1;
						// Quotes without an expiration date still count toward totalSubscription.
						// A chain whose members all lack dates therefore completes with an empty
						// list, not NO_DATA.
						if (quote.isFieldNull(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD)==false
									&& quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD)!=null) {
							String dayString = (String) quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD);
							// The formats are created per response, so no SimpleDateFormat
							// instance is shared between threads. The yyyyMMdd value is parsed and
							// rewritten as a month abbreviation in the default locale followed by
							// a four-digit year, so every expiration within one month collapses
							// into one entry.
							SimpleDateFormat from = new SimpleDateFormat("yyyyMMdd");
							SimpleDateFormat to = new SimpleDateFormat(
									"MMMyyyy");						
							try {
								String monthYearString = to
										.format(from.parse(dayString));
								if (!monthYearList.contains(monthYearString)) {
									monthYearList.add(monthYearString);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					}

					// Unlike subscribeChain, the snapshot's acknowledgment is forwarded, so the
					// caller's onRequested reports the outcome of the bundle request.
					public void onRequested(SymbolEvent symbolEvent) {
						optionMonthsListener.onRequested(symbolEvent);
					}

					public void onError(SymbolEvent symbolEvent) {
						optionMonthsListener.onError(symbolEvent);
					}

					public void onError(StatusEvent statusEvent) {
						optionMonthsListener.onError(statusEvent);
					}

					// Runs once per chain, when processMessage sees the end-of-list status. The
					// caller receives onResponse with the collected months and then onComplete, or
					// a NO_DATA onError if no quote arrived.
					public void onComplete(SymbolEvent symbolEvent) {
						if (totalSubscription == 0) {
							DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(symbolEvent.getSource(), TYPE.ERROR,
									symbolEvent.getSymbol(), DbcCodes.eSTATUS.NO_DATA);
							optionMonthsListener.onError(symbolErrorEvent);
						} else {
							OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE,
									TYPE.SUCCESS, symbol, monthYearList);
							optionMonthsListener.onResponse(optionMonthEvent);
							DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,
									TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS);
							optionMonthsListener.onComplete(event);
						}
					}
				};
				BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(
						quoteRequest.getTurnAround());
				bundleQuoteRequest.setChainType(quoteRequest.getChainType());
				request(symbol, internalOptionMonthsQuoteRequestListener, bundleQuoteRequest);
			} else {
				DbcSymbolEvent symbolErrorEvent = new DbcSymbolEvent(EVENT_SOURCE,
						TYPE.ERROR, symbol, DbcCodes.eSTATUS.NO_DATA);
				optionMonthsListener.onError(symbolErrorEvent);
			}
		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			optionMonthsListener.onRequested(symbolEvent);
			optionMonthsListener.onError(symbolEvent);
		}

	}

	/**
	 * Public snapshot entry point. It passes a null LOOKUPTYPE, which reaches
	 * DbcUtil.convertToRequestSnapshotOptions unchanged; keyLookup is the only caller that
	 * supplies a type.
	 */
	public void request(String symbol,QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
		this.request(symbol, (LOOKUPTYPE) null, quoteRequestListener,quoteRequest);
	}

	/**
	 * Shared by every snapshot path, including the chain helpers and keyLookup. The listener and
	 * request are stored under the request's turnaround before the native call, because replies
	 * from processDataLrt, processInfoLrt and processMessage are routed only by that number.
	 */
	private void request(final String symbol, final LOOKUPTYPE symbolType,
			QuoteRequestListener quoteRequestListener,
			QuoteRequest quoteRequest) {

		if (session != null && session.isConnected()) {

			quoteRequestListenerMap.put(quoteRequest.getTurnAround(),quoteRequestListener);
			quoteRequestMap.put(quoteRequest.getTurnAround(), quoteRequest);

			String convertedSymbol = DbcUtil
					.convertToRequestSnapshotSymbol(symbol, quoteRequest);
			String convertedFilters = DbcUtil
					.convertToRequestSnapshotFilters(quoteRequest);
			String convertedOptions = DbcUtil
					.convertToRequestSnapshotOptions(symbolType, quoteRequest);
			// Parts are joined with single spaces in the order symbol, filters, options, and blank
			// parts are left out. For example, symbol S, blank filters and options o give "S o".
			String symbolWithOptionsAndFilters = convertedSymbol;
			if (StringUtils.isNotBlank(convertedFilters)) {
				symbolWithOptionsAndFilters += " " + convertedFilters;
			}
			if (StringUtils.isNotBlank(convertedOptions)) {
				symbolWithOptionsAndFilters += " " + convertedOptions;
			}
			int addedSymbol = -999;
			// Serialize native API calls on this manager.
			synchronized (this) {
				if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
				addedSymbol = DbcAPI.dbcapi.DbcAddDMSymbol(
						session.getConnection(), symbolWithOptionsAndFilters,
						DbcAPIEnums.REQUESTTYPE.eREQUESTSNAPSHOT.ordinal());
			}
			// This event also carries the turnaround, so the listener can match it to its own
			// request.
			DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol,
					quoteRequest.getTurnAround(), DbcCodes.DBCAPI_ERROR.UNKNOWN
							.find(addedSymbol));
			quoteRequestListener.onRequested(event);
			if (log.isDebugEnabled()) {
				log.debug("after request snapshot to QuoteRequestListener("
						+ quoteRequestListener.getClass().getSimpleName()
						+ ") and SymbolWithOptionsAndFilters("
						+ symbolWithOptionsAndFilters
						+ "), quoteRequestListenerMap:"
						+ quoteRequestListenerMap);
			}
		} else {
			// On a closed session nothing is stored, so no later reply can reach this listener.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, symbol,
					quoteRequest.getTurnAround(), DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteRequestListener.onRequested(symbolEvent);
			quoteRequestListener.onError(symbolEvent);
		}
	}

	/**
	 * Synchronized like subscribe, so removing a listener and deciding to drop the native
	 * subscription cannot interleave with an add. While connected, a null symbol or listener, an
	 * unknown symbol and an unregistered listener all return without any callback.
	 */
	public synchronized void unsubscribe(String symbol, QuoteListener quoteListener) {
		if (session != null && session.isConnected()) {
			if (symbol==null || quoteListener==null) {
				return;
			}
			if (quoteListenerMap.containsKey(symbol)) {
				
				Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
				if (listeners!=null) {
					if (listeners.contains(quoteListener)) {
						listeners.remove(quoteListener);
						// With the last listener gone, the native subscription is deleted and the
						// symbol's key is removed, so a later subscribe sends a new advise.
						if (listeners.isEmpty()) {
							int deletedSymbol = -999;
							// Serialize native API calls on this manager.
							synchronized (this) {
								if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
								   deletedSymbol = DbcAPI.dbcapi.DbcDeleteDMSymbol(session.getConnection(), symbol);
							}
							quoteListenerMap.remove(symbol);
							if (log.isDebugEnabled()) {
								log
										.debug("after unsubscribing to QuoteListener("
												+ quoteListener.getClass()
														.getSimpleName()
												+ ") and Symbol(" + symbol
												+ "), listenersMap:"
												+ quoteListenerMap);
							}
							// onDeleted carries the translated result of the native delete. If the
							// connection pointer was missing, the initial value is translated
							// instead.
							DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol,
									DbcCodes.DBCAPI_ERROR.UNKNOWN.find(deletedSymbol));
							quoteListener.onDeleted(symbolEvent);
						} else {
							// The other listeners stay subscribed; only this listener is told it
							// was deleted, with SUCCESS.
							quoteListenerMap.put(symbol, listeners);
							if (log.isDebugEnabled()) {
								log.debug("after unsubscribing to QuoteListener("
										+ quoteListener.getClass()
												.getSimpleName()
										+ ") only, listenersMap:"
										+ quoteListenerMap);
							}
							DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, symbol,
									 DbcCodes.DBCAPI.SUCCESS);
							quoteListener.onDeleted(symbolEvent);
						}
					}
				}
			}
		} else if (session == null || !session.isConnected()) {
			// On a closed session the maps are left untouched, and the listener gets onDeleted
			// followed by onError, both with NOTCONNECTED.
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteListener.onDeleted(symbolEvent);
			quoteListener.onError(symbolEvent);
		}
	}

	/**
	 * Reverses subscribeChain by requesting the same chain snapshot again and unsubscribing the
	 * listener from each member symbol that comes back. Members absent from the new snapshot keep
	 * their subscription.
	 */
	public void unsubscribeChain(String symbol, final QuoteListener quoteListener,
			QuoteRequest quoteRequest) {
		if (session != null && session.isConnected()) {
			QuoteRequestListener internalUnsubscribeChainQuoteRequestListener = new QuoteRequestListener() {
				
				public void onResponse(QuoteEvent quoteEvent) {
					Quote quote = quoteEvent.getQuote();
					unsubscribe(quote.getSymbol(), quoteListener);
				}

				// Neither acknowledgment nor completion is forwarded; the caller learns the
				// outcome through each unsubscribe's onDeleted.
				public void onRequested(SymbolEvent symbolEvent) {
					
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

			// Built as in subscribeChain, from the caller's turnaround, chain type and filters.
			if (quoteRequest.getChainType() != null) {
				BundleQuoteRequest bundleQuoteRequest = new BundleQuoteRequest(
						quoteRequest.getTurnAround());
				bundleQuoteRequest.setChainType(quoteRequest.getChainType());
				if (quoteRequest.getFilters()!=null) {
					for (QuoteRequestFilter<?> filter : quoteRequest.getFilters()) {
						bundleQuoteRequest.addFilter(filter);
					}
				}
				request(symbol, internalUnsubscribeChainQuoteRequestListener, bundleQuoteRequest);
			} else {
				// Error paths here send onAdded followed by onError, as subscribeChain does.
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.INVALID_PARAM);
				quoteListener.onAdded(symbolEvent);
				quoteListener.onError(symbolEvent);
			}
		} else {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,
					TYPE.ERROR, symbol, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteListener.onAdded(symbolEvent);
			quoteListener.onError(symbolEvent);
		}
	}

	/**
	 * Starts a thread named THREAD_NAME with this manager as its Runnable; the thread field comes
	 * from DbcResourceManager.
	 */
	@Override
	protected void initMainThread() {
		thread = new Thread(this, THREAD_NAME);
		thread.start();
	}

	/**
	 * The listener maps are cleared first, and then the superclass's disconnect processing runs
	 * with the same arguments.
	 */
	@Override
	protected void cleanUpAndDisconnect(int iStatus, String szKey,
			boolean manualDisconnect) {
		clearListenersMap();
		super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
	}
	
	/**
	 * Every streaming listener goes through unsubscribe and so gets onDeleted: with a native
	 * delete result if the session still reports connected, or with NOTCONNECTED plus onError if
	 * not. Pending requests, key lookups and month or root requests are dropped without any
	 * callback.
	 */
	private void clearListenersMap() {
		if (quoteListenerMap != null && !quoteListenerMap.isEmpty()) {

			Set<String> listenersMapKeysIterator = quoteListenerMap.keySet();
			if (listenersMapKeysIterator != null && !listenersMapKeysIterator.isEmpty()) {
				// Iterating the ConcurrentHashMap key set while unsubscribe removes keys does not
				// throw, because its iterators are weakly consistent.
				for (String symbol : listenersMapKeysIterator) {
					if (symbol != null) {
						Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
						if (listeners != null && !listeners.isEmpty()) {
							for (QuoteListener listener : listeners) {
								if (listener != null) {
									unsubscribe(symbol, listener);
								}
							}
						}
					}
				}
			}
			// Clears whatever unsubscribe left behind, such as symbols whose sets were not touched
			// because the session was already down.
			quoteListenerMap.clear();
		}

		if (quoteKeyListenerMap != null && !quoteKeyListenerMap.isEmpty()) {
			quoteKeyListenerMap.clear();
		}

		if (quoteRequestListenerMap != null && !quoteRequestListenerMap.isEmpty()) {
			quoteRequestListenerMap.clear();
		}

		if (quoteRequestMap != null && !quoteRequestMap.isEmpty()) {
			quoteRequestMap.clear();
		}

		if (optionMonthsListenersMap != null && !optionMonthsListenersMap.isEmpty()) {
			optionMonthsListenersMap.clear();
		}

		if (stockOptionRootsListenersMap != null && !stockOptionRootsListenersMap.isEmpty()) {
			stockOptionRootsListenersMap.clear();
		}
	}

	/**
	 * Entry point for every native notification, dispatched on the message type. Connection
	 * lifecycle types go to superclass handlers, type 78 carries status for symbols and requests,
	 * and type 28 carries LRT data; any other type is logged at warn level.
	 */
	@Override
	protected void processMessage(int messageType, int messageStatus, byte[] messageKey,
			int messageKeyLength, byte[] buffer, int bufferLength) {
		int iType = messageType;
		int iStatus = messageStatus;
		// szKey is the Arrays.toString rendering of the raw bytes, a bracketed list of numbers
		// rather than decoded text. It is only passed on to superclass handlers and logs.
		String szKey = Arrays.toString(messageKey);
		int nKeyLength = messageKeyLength;
		int nLength = bufferLength;
		try {
			switch (iType) {
			case 86: // trying
				super.processDbcNotifyTryingMessage(iStatus, szKey);
				break;
	
			case 41: // retry
				if (log.isDebugEnabled())
					log.debug(iStatus + ":DBCAPI_NOTIFY_RETRY :" + szKey);
				break;
	
			case 0: // connect
				// On a successful connect (status 0), an initial request built from fixed items is
				// sent before the superclass handles the connect. The superclass handler runs for
				// any status.
				if (iStatus == 0) {
					StringBuffer sb = new StringBuffer();
					sb.append("101,");
					sb.append("59,"); // RequestType
					sb.append("ROSCOMMAND_DEFAULT,");
					sb.append("60,"); // RequestReturns
					sb.append(127510);
		
					if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL) {
						synchronized (this) {	
							// The connection is checked again after the lock is taken, so the
							// native call uses a connection that was present while holding it.
							if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL) {
								int firstSymbolRequestReturn = DbcAPI.dbcapi
								.DbcAddDMSymbol(
										session.getConnection(),
										sb.toString(),
										DbcAPIEnums.REQUESTTYPE.eREQUEST
												.ordinal());
								if (log.isDebugEnabled())
									log.debug("firstSymbolRequestReturn ("+sb.toString()+") : "+firstSymbolRequestReturn);
							}
						}
					}
				}
				super.processDbcNotifyConnectMessage(iStatus, szKey, nKeyLength, buffer, nLength);
				break;
	
			case 1: // disconnect
				// A disconnect notification runs the same cleanup as cleanUpAndDisconnect, passing
				// MANUAL_DISCONNECT from the superclass.
				cleanUpAndDisconnect(iStatus, szKey, MANUAL_DISCONNECT);
				break;
	
			case 78: // extended DM message
				// The buffer is copied into the structure's native memory and read() fills its
				// Java fields. A buffer shorter than the structure is ignored entirely.
				DMMessageExStructure dmm = new DMMessageExStructure();
				if (nLength >= dmm.size()) {
					dmm.getPointer().write(0, buffer, 0, dmm.size());
					dmm.read();
					// Invalid symbol and no data are treated as failures. Every streaming listener
					// of the symbol in szText1 gets onError and is unsubscribed; then any request
					// whose turnaround is in dwArgs[1] gets onError and onComplete and is removed.
					if (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.INVALID_SYMBOL.ordinal()
							|| dmm.iStatusType == DbcAPIEnums.STATUSTYPE.NO_DATA.ordinal()) {
						StatusEnum<?> eStatus = DbcCodes.eSTATUS.UNKNOWN
								.find(dmm.iStatusType);
						// NO_DATA is refined by the sub-code in dwArgs[0]; any other status keeps
						// the value found from iStatusType.
						if (eStatus == DbcCodes.eSTATUS.NO_DATA) {
							eStatus = DbcCodes.eSTATUS_NO_DATA.UNKERROR
									.find(dmm.dwArgs[0]);
						}
						Set<QuoteListener> listeners = quoteListenerMap.get(
								DbcUtil.getStringFromBytesAndTrim(dmm.szText1));
						if (listeners != null) {
							// Removing from the set during this loop does not disturb it, since a
							// CopyOnWriteArraySet iterator works on a snapshot.
							for (QuoteListener quoteListener : listeners) {
								DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.ERROR, 
										DbcUtil.getStringFromBytesAndTrim(dmm.szText1), eStatus);
								quoteListener.onError(symbolEvent);
								unsubscribe(DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteListener);
							}
						}
						// For failures the turnaround is the second argument, whereas the
						// end-of-list branch reads it from the first.
						Long quoteTurnaround = (long) dmm.dwArgs[1];
						if (quoteTurnaround != null) {
							if (quoteRequestListenerMap.containsKey(quoteTurnaround)) {
	
								QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
								requestListener.onError(new DbcSymbolEvent(
										EVENT_SOURCE,TYPE.ERROR, DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteTurnaround, eStatus));
								// onComplete follows onError so that chain adapters still run
								// their completion logic, for example reporting NO_DATA when
								// nothing arrived.
								requestListener.onComplete(new DbcSymbolEvent(
										EVENT_SOURCE,TYPE.ERROR, DbcUtil.getStringFromBytesAndTrim(dmm.szText1), quoteTurnaround, eStatus));
								quoteRequestListenerMap.remove(quoteTurnaround);
								quoteRequestMap.remove(quoteTurnaround);
							}
						}
					} else if (dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_LIST.ordinal()
							|| dmm.iStatusType == DbcAPIEnums.STATUSTYPE.END_OF_SERVER_LIST.ordinal()) {
						// End of list is what completes chain requests. processDataLrt leaves
						// requests that have a chain type open, and this success onComplete closes
						// them and drops both map entries.
						Long quoteTurnaround = (long) dmm.dwArgs[0];
						if (quoteTurnaround != null) {
							if (quoteRequestListenerMap.containsKey(quoteTurnaround)) {
								QuoteRequestListener requestListener = quoteRequestListenerMap
										.get(quoteTurnaround);
								requestListener
										.onComplete(new DbcSymbolEvent(EVENT_SOURCE,
												TYPE.SUCCESS, DbcUtil
														.getStringFromBytesAndTrim(dmm.szText1),
												quoteTurnaround,
												DbcCodes.DBCAPI.SUCCESS));
								quoteRequestListenerMap.remove(quoteTurnaround);
								quoteRequestMap.remove(quoteTurnaround);
							}
						}
					}
				}
				break;
	
			case 28: // LRT
				processLrt(buffer, nLength);
				break;

			default:
				if (log.isWarnEnabled()) {
					log.warn("Unhandle message of type: " + iType);
				}
				break;
			}
		} finally {
			// Drop the buffer reference so it can be garbage collected.
			buffer = null;
		}
	}

	/**
	 * Positions the message with find(1, 1) and reads one byte as the category. Data categories go
	 * to processDataLrt, category 90 goes to processInfoLrt, and any other category is dropped.
	 * release() is called on every path, including a failed find.
	 */
	private void processLrt(byte[] pData, int length) {
		// Process the LRT of Data
		LRTMessage message = new LRTMessage(pData, length);
		boolean findReturnValue = message.find((short) 1, (short) 1);
		if (!findReturnValue) {
			message.release();
			message = null;
			return;
		}
		int iCat = message.getByte();

		try {
			switch (iCat) {
				// data categories
				case 65:
				case 66:
				case 71:
				case 72:
				case 73:
				case 75:
				case 76:
				case 89:
					processDataLrt(message);
					break;
	
				// info category
				case 90:
					processInfoLrt(message);
					break;
			}
		} finally {
			message.release();
			message = null;
		}
	}

	/**
	 * Walks the fields of an info record. Key fields set key and array fields set valuesAsArray,
	 * and the two are answered together when the end field arrives. Type 13 sets the symbol used
	 * by later fields, while types 117, 494 and 495 answer month, root and bundle requests as soon
	 * as they are read.
	 */
	protected void processInfoLrt(LRTMessage message) {
		if (log.isDebugEnabled())
			log.debug("process Info Lrt");
		int nFields = 0;
		String symbol = null;
		Long tempQuoteTurnaround = null;
		String[] valuesAsArray = null;
		String key = null;

		// The loop condition ++nFields <= 200 allows field indexes 0 through 200, so 201 fields in
		// all. Each continue jumps straight to that condition.
		do {
			boolean movement = false;
			if (nFields == 0) {
				movement = message.moveFirst();
			} else {
				movement = message.moveNext();
			}

			// Running out of fields returns without answering a pending key; only a type 0 field
			// leads to sendResponseForKey.
			if (false == movement) {
				return;
			}
			int iType = message.getType();

			boolean end = false;
			switch (iType) {
				case 0:
					if (log.isDebugEnabled())
						log.debug("LRT_TYPE_END");
					end = true;
					break;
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
					key = message.getString();
					if (log.isDebugEnabled())
						log.debug("PROCESSING A SINGLE RECORD AS KEY; TYPE: " + iType + "; VALUE: " + key);
					// Key and value fields only record state. If several of a kind appear, the
					// last one read before the end field is the one sent.
					continue;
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
					valuesAsArray = message.getStringArray();
					if (log.isDebugEnabled())
						log.debug("PROCESSING ARRAY RECORD AS VALUE; TYPE: " + iType + "; VALUE: " + Arrays.toString(valuesAsArray));
					continue;
				case 141:
					// Remembered for a later 495 field. A 495 that comes before it finds no
					// turnaround and its quotes are dropped.
					tempQuoteTurnaround = new Long(message.getLong());
					continue;
				case 218:
					continue;
				case 117:
					String[] optionMonthArray = message.getStringArray();
					if (optionMonthArray != null) {
						List<String> optionMonthsList = Arrays.asList(optionMonthArray);
						if (log.isDebugEnabled())
							log.debug("Months List: " + optionMonthsList);
						// The listener is found only if an earlier type 13 field set symbol to the
						// key stored by requestOptionMonths; otherwise the months are logged and
						// discarded. The listener stays in the map after onComplete.
						OptionMonthsListener optionMonthsListener = optionMonthsListenersMap
								.get(symbol);
						
						if (optionMonthsListener != null) {
							// The listener is told the plain symbol recovered from the command
							// form, not the command string itself.
							String realSymbol = DbcUtil
									.convertFromRosCommandToSymbol(
											symbol,
											QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
							OptionMonthsEvent optionMonthEvent = new OptionMonthsEvent(EVENT_SOURCE,TYPE.SUCCESS,
									realSymbol, optionMonthsList);
							optionMonthsListener.onResponse(optionMonthEvent);
							DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, realSymbol, DbcCodes.DBCAPI.SUCCESS);
							optionMonthsListener.onComplete(event);
						}
					}
					break;
	
				case 13:
					String keyString = message.getString();
					if (keyString != null) {
						// A null string leaves the previous symbol in place.
						symbol = keyString;
						if (log.isDebugEnabled())
							log.debug("symbol:" + symbol);
					}
					break;
				case 494:
					String[] erootArray = message.getStringArray();
					if (erootArray != null) {
						List<Quote> erootQuoteList = parseERootsArray(erootArray);
						if (log.isDebugEnabled())
							log.debug("Roots List: " + erootQuoteList);
						// Looked up by the same symbol field, which has to equal the command
						// string stored by requestStockOptionRoots.
						StockOptionRootsListener stockOptionRootsListener = stockOptionRootsListenersMap
								.get(symbol);
						if (stockOptionRootsListener != null) {
							String realSymbol = DbcUtil
									.convertFromRosCommandToSymbol(
											symbol,
											QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
							StockOptionRootsEvent stockOptionRootEvent = new StockOptionRootsEvent(EVENT_SOURCE,TYPE.SUCCESS, realSymbol,
									erootQuoteList);
							stockOptionRootsListener.onResponse(stockOptionRootEvent);
							DbcSymbolEvent event = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, realSymbol, DbcCodes.DBCAPI.SUCCESS);
							stockOptionRootsListener.onComplete(event);
						}
					}
					break;
	
				case 495:
					String[] bundleArray = message.getStringArray();
					if (bundleArray != null) {
						List<Quote> bundleQuoteList = parseBundleArray(bundleArray);
						// Each bundle item becomes its own onResponse. Completion is left to the
						// end-of-list status handled in processMessage.
						if (tempQuoteTurnaround != null) {
							if (quoteRequestListenerMap.containsKey(tempQuoteTurnaround)) {
								QuoteRequestListener requestListener = quoteRequestListenerMap
										.get(tempQuoteTurnaround);
								if (requestListener != null) {
									for (Quote quote : bundleQuoteList) {
										DbcQuoteEvent quoteEvent = new DbcQuoteEvent(EVENT_SOURCE,TYPE.SUCCESS, quote.getSymbol(), DbcCodes.DBCAPI.SUCCESS,quote);
										quoteEvent.setTurnAround(tempQuoteTurnaround);
										requestListener.onResponse(quoteEvent);
									}
								}
							}
						}
					}
					break;
	
				default:
					if (log.isDebugEnabled())
						log.debug("Unhandled LRT_TYPE:" + iType);
			}
			// After the end field, a collected key is answered with whatever array was read,
			// possibly null; sendResponseForKey turns a null or empty array into a not-found
			// error.
			if (end) {
				if (key != null) {
					sendResponseForKey(key, valuesAsArray);
				}
				break;
			}
		} while (++nFields <= 200);

	}

	/**
	 * Answers every listener waiting on the key with the found symbols and then removes the key,
	 * so each lookup is answered once. A null or empty array goes to sendResponseErrorForKey, an
	 * empty key is only logged, and a key nobody waits for is ignored.
	 */
	private void sendResponseForKey(String key, String[] esymbols) {
		if (StringUtils.isNotEmpty(key)) {
			if (esymbols!=null && esymbols.length > 0) {
				if (quoteKeyListenerMap.containsKey(key)) {
					Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(key);
					for (QuoteKeyListener listener : listeners) {
						// Each listener gets the whole array in one event, followed by an
						// onComplete naming the key.
						DbcSymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, esymbols, DbcCodes.DBCAPI.SUCCESS);
						listener.onResponse(symbolEvent);
						DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.SUCCESS, key, DbcCodes.DBCAPI.SUCCESS);
						listener.onComplete(keyLookupEvent);
					}
					quoteKeyListenerMap.remove(key);
				}
			} else {
				sendResponseErrorForKey(key);
			}
		} else {
			log.debug("Returned CUSIP value did not match any of listener values.");
		}
	}
	
	/**
	 * Each waiting listener gets onError and onComplete with SYM_KEY_NOT_FOUND, and then the key
	 * is removed; a key nobody waits for is ignored.
	 */
	private void sendResponseErrorForKey(String key) {
		if (quoteKeyListenerMap.containsKey(key)) {
			Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(key);
			for (QuoteKeyListener listener : listeners) {
				DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.ERROR, key, DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
				listener.onError(keyLookupEvent);
				listener.onComplete(keyLookupEvent);
			}
			quoteKeyListenerMap.remove(key);
		}	
	}

	/**
	 * Each item is a pipe-separated list of alternating LRT type and value. For example, "345|S
	 * |123|50.0" splits into ["345","S ","123","50.0"], which gives symbol and key "S" and strike
	 * 50.0. Unknown types are skipped, and every item yields a Quote even when no pair matched.
	 */
	protected List<Quote> parseBundleArray(String[] bundleArray) {
		List<Quote> bundleQuoteList = new LinkedList<Quote>();
		for (String bundleItemString : bundleArray) {
			Quote quote = new DbcQuote("");
			String[] bundleItemArray = bundleItemString.split("\\|");
			boolean isFuture = false;
			// Pairs are read while i < length - 1, so an odd trailing element without a value is
			// ignored. A non-numeric type element throws NumberFormatException out of the method.
			for (int i = 0; i < bundleItemArray.length - 1; i += 2) {
				int lrtType = Integer.valueOf(bundleItemArray[i]);
				String value = bundleItemArray[i + 1];
				switch (lrtType) {
				case 119:
					if (value != null) {
					quote.putField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, value.trim());
					}
					break;
				case 122:
					if (value != null) {
						// isFuture is set as the pairs are read, so it only affects expiration
						// values that come after the type 497 pair in the same item.
						if (isFuture) {
							value = DbcUtil.fixIncorrectFutureDateFormat(value);
						}
						quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD,value);
					}
					break;
				case 123:
					if (value != null) {
						// Double.parseDouble throws on a non-numeric strike, which aborts the
						// whole list.
						Double strike = Double.parseDouble(value.trim());
						quote.putField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, strike);
					}
					break;
				case 345:
					if (value != null) {
						quote.setSymbol(value.trim());
						quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD,value.trim());
					}
					break;
				case 497:
					// Only the character at index 3 is tested, so values of three characters or
					// fewer never set the flag.
					if (null != value && value.length()>3 && value.charAt(3)=='F') {
						isFuture=true;
					}
					break;
				}
			}
			bundleQuoteList.add(quote);
		}
		return bundleQuoteList;
	}

	/**
	 * Works like parseBundleArray, except that the first character of each item is dropped before
	 * splitting and only the underlying (119) and symbol/key (493) pairs are kept. For example,
	 * "x119|U|493|R" gives underlying "U" and symbol "R".
	 */
	protected List<Quote> parseERootsArray(String[] erootArray) {
		List<Quote> erootQuoteList = new LinkedList<Quote>();
		for (String item : erootArray) {
			Quote quote = new DbcQuote("");
			String[] x = item.substring(1).split("\\|"); // skip the leading character
			for (int i = 0; i < x.length - 1; i += 2) {
				int lrtType = Integer.valueOf(x[i]);
				String value = x[i + 1];
				switch (lrtType) {
				case 119:
					if (value != null) {
						quote.putField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, value.trim());
					}
					break;
				case 493:
					if (value != null) {
						quote.setSymbol(value.trim());
						quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD,value.trim());
					}
					break;
				}
			}
			erootQuoteList.add(quote);
		}
		return erootQuoteList;
	}

	/**
	 * Builds one Quote from up to 201 fields of a data record and then routes it. Without a
	 * turnaround (type 141), the quote is a streaming update sent to onUpdate of the symbol's
	 * subscribers. With one, it is a snapshot reply for the request listener, which is also
	 * completed and removed unless the original request had a chain type. Some fields depend on
	 * earlier ones: 274 needs the category, 397 needs the symbol, and the volume types share one
	 * slot.
	 */
	private void processDataLrt(LRTMessage message) {
		int nFields = 0;

		// The symbol stays as given to the constructor until a type 13 field arrives.
		Quote quote = new DbcQuote("");
		Long quoteTurnaround = null;
		boolean end;
		log.debug("Processing a new LRT message.");
		do {
			boolean movement = false;
			if (nFields == 0) {
				movement = message.moveFirst();
			} else {
				movement = message.moveNext();
			}

			// Running out of fields ends parsing, but the partial quote is still delivered below.
			if (false == movement) {
				break;
			}
			int iType = message.getType();
			if (log.isDebugEnabled()) {
				log.debug("Processing LRT field with identifier of: " + iType);
			}
			end = false;
			Object lrtValue;
			switch (iType) {
				case 0: {
					end = true;
					break;
				}
				case 1: {
					char c = (char) message.getByte();
					quote
							.putField(
									QUOTEFIELDS.CATEGORY_QUOTE_FIELD,
									DbcUtil.convertCategory(c));
					break;
				}
				case 48: {
					char s = (char) message.getByte();
					quote
							.putField(
									QUOTEFIELDS.SUBCATEGORY_QUOTE_FIELD,
									DbcUtil.convertSubCategory(s));

					break;
				}
				case 58: {
					String companyString = message.getString();

					// Company, listing exchange and broker strings are trimmed before storing;
					// currency, CUSIP, SEDOL and ISIN strings are stored as read.
					if (companyString != null) {
						quote.putField(QUOTEFIELDS.COMPANY_QUOTE_FIELD,
								companyString.trim());
					}
					break;
				}
				case 52: {
					// getLrtFormat picks the Java type from the field's format. A value of an
					// unexpected type is logged and the field left unset, and the typed cases
					// below follow the same pattern.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Double) {
						Double eps = (Double) lrtValue;
						quote.putField(QUOTEFIELDS.EPS_QUOTE_FIELD, eps);
					} else {
						log.warn("LRT_TYPE_EPS not seen as Double.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 54: {
					// Dates read with getTime go through DbcUtil.convertDate even when zero,
					// unlike the m_time and settlement fields below, which are skipped when zero.
					int exDividendDate = message.getTime();
					quote.putField(QUOTEFIELDS.XDIVDATE_QUOTE_FIELD,DbcUtil.convertDate(exDividendDate));
					break;
				}
				case 35: {
					String exchangeListed = message.getString();
					if (exchangeListed != null) {
						quote.putField(QUOTEFIELDS.LISTEXG_QUOTE_FIELD,exchangeListed.trim());
					}
					break;
				}
				case 57: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Double) {
						Double peRatio = (Double) lrtValue;
						if (peRatio != null) {
							quote.putField(QUOTEFIELDS.PERATIO_QUOTE_FIELD,
									peRatio);
						}
					} else {
						log.warn("LRT_TYPE_PERATIO not seen as Double.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 88: {
					long shares = message.getLong();
					quote.putField(QUOTEFIELDS.SHARES_QUOTE_FIELD, shares);
					break;
				}
			
				case 109: {
					double openInterest = message.getDouble();
					quote.putField(QUOTEFIELDS.OPENINTEREST_QUOTE_FIELD,
							openInterest);
					break;
				}
				
				case 134: {
					// A CidFieldData fills six related fields at once: the value, the size widened
					// to long, the sequence, the exchange bytes as trimmed text, the time only
					// when non-zero, and the qualifiers.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData qualifiedTradeFieldDataStructure = (CidFieldData) lrtValue;
						if (qualifiedTradeFieldDataStructure != null) {
							quote
									.putField(
											QUOTEFIELDS.FORMT_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_value);
							quote
									.putField(
											QUOTEFIELDS.FORMTSIZE_QUOTE_FIELD,
											(long) qualifiedTradeFieldDataStructure.m_size);
							quote
									.putField(
											QUOTEFIELDS.FORMTSEQNUM_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_sequence);
							quote
									.putField(
											QUOTEFIELDS.FORMTEXCHANGE_QUOTE_FIELD,
											DbcUtil
													.getStringFromBytesAndTrim(qualifiedTradeFieldDataStructure.m_exg,
															true));
							if (qualifiedTradeFieldDataStructure.m_time != 0) {
								quote
										.putField(
												QUOTEFIELDS.DATETIMEFORMT_QUOTE_FIELD,
												DbcUtil
														.convertDate(qualifiedTradeFieldDataStructure.m_time));
							}
							quote
									.putField(
											QUOTEFIELDS.FORMTQUALIFIERS_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_qual);
						}
					} else {
						log.warn("LRT_TYPE_FORMT not seen as CidFieldData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 19: {
					// Same six-field layout as the FORMT case, written to the last-trade fields.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData lastFieldDataStructure = (CidFieldData) lrtValue;
						if (lastFieldDataStructure != null) {
							quote.putField(QUOTEFIELDS.LAST_QUOTE_FIELD,lastFieldDataStructure.m_value);
							quote.putField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD,(long) lastFieldDataStructure.m_size);
							quote.putField(QUOTEFIELDS.LASTSEQNUM_QUOTE_FIELD,lastFieldDataStructure.m_sequence);
							quote.putField(QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD,DbcUtil.getStringFromBytesAndTrim(lastFieldDataStructure.m_exg, true));
							if (lastFieldDataStructure.m_time!=0) {
								quote.putField(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD,DbcUtil.convertDate(lastFieldDataStructure.m_time));
							}
							quote.putField(QUOTEFIELDS.LASTQUALIFIERS_QUOTE_FIELD,lastFieldDataStructure.m_qual);
						}
					} else {
						log.warn("LRT_TYPE_LAST not seen as CidFieldData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 20: {
					// Same six-field layout, written to the bid fields.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData bidFieldDataStructure = (CidFieldData) lrtValue;
						if (bidFieldDataStructure != null) {
							quote.putField(QUOTEFIELDS.BID_QUOTE_FIELD,bidFieldDataStructure.m_value);
							quote.putField(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD,(long) bidFieldDataStructure.m_size);
							quote.putField(QUOTEFIELDS.BIDSEQNUM_QUOTE_FIELD,bidFieldDataStructure.m_sequence);
							quote.putField(QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD,DbcUtil.getStringFromBytesAndTrim(bidFieldDataStructure.m_exg, true));
							if (bidFieldDataStructure.m_time!=0) {
								quote.putField(QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD,DbcUtil.convertDate(bidFieldDataStructure.m_time));
							}
							quote.putField(QUOTEFIELDS.BIDQUALIFIERS_QUOTE_FIELD,bidFieldDataStructure.m_qual);
						}
					} else {
						log.warn("LRT_TYPE_BID not seen as CidFieldData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 21: {
					// Same six-field layout, written to the ask fields.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData askFieldDataStructure = (CidFieldData) lrtValue;
						if (askFieldDataStructure != null) {
							quote.putField(QUOTEFIELDS.ASK_QUOTE_FIELD,askFieldDataStructure.m_value);
							quote.putField(QUOTEFIELDS.ASKSIZE_QUOTE_FIELD,(long) askFieldDataStructure.m_size);
							quote.putField(QUOTEFIELDS.ASKSEQNUM_QUOTE_FIELD,askFieldDataStructure.m_sequence);
							quote.putField(QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD,DbcUtil.getStringFromBytesAndTrim(askFieldDataStructure.m_exg, true));
							if (askFieldDataStructure.m_time!=0) {
								quote.putField(QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD,DbcUtil.convertDate(askFieldDataStructure.m_time));
							}
							quote.putField(QUOTEFIELDS.ASKQUALIFIERS_QUOTE_FIELD,askFieldDataStructure.m_qual);
						}
					} else {
						log.warn("LRT_TYPE_ASK not seen as CidFieldData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}

				case 25: {
					// Only m_value is kept from this structure; its size, time, exchange and
					// qualifiers are not stored.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData prevFieldDataStructure = (CidFieldData) lrtValue;
						if (prevFieldDataStructure != null) {
							quote.putField(QUOTEFIELDS.PREV_QUOTE_FIELD,prevFieldDataStructure.m_value);
						}
					} else {
						log.warn("LRT_TYPE_PREV not seen as CidFieldData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 36: {
					char baseCharacter = (char) message.getByte();
					quote
							.putField(QUOTEFIELDS.BASE_QUOTE_FIELD,
									baseCharacter);
					break;
				}
				case 47: {
					long minsDelayed = message.getLong();
					quote.putField(QUOTEFIELDS.MINUTESDELAYED_QUOTE_FIELD, minsDelayed);
					break;
				}
				case 135 : {
					long mstatus = message.getUnsignedLong();
					quote.putField(QUOTEFIELDS.MSTATUS, mstatus);
					break;
				}
				case 215: {
					int datetimetrade = message.getTime();
					quote.putField(QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD,DbcUtil.convertDate(datetimetrade));
					break;
				}
				case 122: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof String) {						
						String stockExpirationDate = (String) lrtValue;						
						quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD,stockExpirationDate);
					} else {
						log.warn("LRT_TYPE_EXPIRATIONDATE not seen as String.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 274: {
					// The Long is turned into its decimal string and passed through
					// DbcUtil.fixIncorrectFutureDateFormat. This happens only when a category read
					// earlier in the record is FUTURE or FUTUREOPTION; otherwise the value is not
					// stored.
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Long) {						
						String futuresExpirationDate = ((Long) lrtValue).toString();						
						if (!quote.isFieldNull(QUOTEFIELDS.CATEGORY_QUOTE_FIELD) && quote.getField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD)!=null) {
							CATEGORY categoryField = (CATEGORY) quote.getField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD);
							if (categoryField.equals(CATEGORY.FUTUREOPTION) || categoryField.equals(CATEGORY.FUTURE)) {								
								futuresExpirationDate = DbcUtil.fixIncorrectFutureDateFormat(futuresExpirationDate);						
								quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD,futuresExpirationDate);
							}
						}
					} else {
						log.warn("LRT_TYPE_DATE_EXPIRATION not seen as Long.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 277: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Integer) {						
						Integer datetimeSettlement = (Integer) lrtValue;
						// A zero is treated as absent and nothing is stored for it.
						if (datetimeSettlement!=null && datetimeSettlement!=0) {
							quote.putField(QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD,DbcUtil.convertDate(datetimeSettlement));
						}
					} else {
						log.warn("LRT_TYPE_DATETIMESETTLEMENT not seen as Integer.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 278: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Integer) {						
						Integer datetimeOpenInterest = (Integer) lrtValue;
						if (datetimeOpenInterest!=null && datetimeOpenInterest!=0) {
							quote.putField(QUOTEFIELDS.DATETIMEOPENINTEREST_QUOTE_FIELD,DbcUtil.convertDate(datetimeOpenInterest));
						}
					} else {
						log.warn("LRT_TYPE_DATETIME_OPENINTEREST not seen as Integer.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 13: {
					// Sets both the symbol and the key field; routing after the loop and case 397
					// both read the symbol.
					String symbol = message.getString();
					if (symbol != null) {
						quote.setSymbol(symbol);
						quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD, symbol);
					}
					break;
				}
				case 119: {
					quote.putField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, ((String) getLrtFormat(message)).trim());
					break;
				}
				case 141: {
					
					// A record carrying this field is a reply to a request; the value decides the
					// routing after the loop.
					quoteTurnaround = (Long) getLrtFormat(message);					
					break;
				}
				case 330 : {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidData) {
						CidData cidDataStructure = (CidData) lrtValue;
						if (cidDataStructure!=null && cidDataStructure.m_secqual!=null) {
							quote.putField(QUOTEFIELDS.SECQUALIFIERS_QUOTE_FIELD,cidDataStructure.m_secqual);
						}
					} else {
						log.warn("LRT_TYPE_CIDDATA_MRRT not seen as CidData.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 17 : {
					short[] statusBitMap = message.getLrtStatusArray();
					if (statusBitMap!=null) {
						quote.putField(QUOTEFIELDS.STATUS_QUOTE_FIELD,statusBitMap);
					}
					break;
				}
				case 568: {
					short[] mPhase = message.getSignedShortArrayFromUnsignedByteArray();
					if (mPhase!=null) {
						quote.putField(QUOTEFIELDS.MPHASE_QUOTE_FIELD, mPhase);
					}
					break;
				}
				// The three volume types 29, 266 and 270 share TOTALVOL, and the first non-zero
				// one in the record wins. For example, 29 giving 0 stores 0, then 266 giving 1500
				// replaces it with 1500, and a later 270 giving 1200 is ignored because the slot
				// is no longer 0.
				case 29: {
					// getLong is widened to double so all three volume types store a Double, which
					// the (Double) casts in these checks depend on.
					double tvol = message.getLong();
					if (quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==true ||
							(quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==false && (Double) quote.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==0)) {					
						quote.putField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, tvol);
					}
					break;
				}
				case 266: {
					double accVol = message.getDouble();
					if (quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==true || 
							(quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==false && (Double) quote.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==0)) {
						quote.putField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, accVol);
					}
					break;
				}
				case 270: {
					double volPrior = message.getDouble();
					if (quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==true || 
							(quote.isFieldNull(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==false && (Double) quote.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)==0)) {					
						quote.putField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, volPrior);
					}
					break;
				}
				case 267: {
					// getPrice returns 0 for formats it does not handle, so an unsupported format
					// stores 0 instead of leaving the field unset.
					double vwap = getPrice(message);
					quote.putField(QUOTEFIELDS.VWAP_QUOTE_FIELD, vwap);
					break;
				}
				case 224: {
					double volumeTenDayAverage = getPrice(message);
					quote.putField(QUOTEFIELDS.VOL10DAVG_QUOTE_FIELD, volumeTenDayAverage);
					break;
				}
				case 238: {
					double annualDividend = getPrice(message);
					quote.putField(QUOTEFIELDS.DIVANN_QUOTE_FIELD, annualDividend);
					break;
				}
				case 497: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof String) {						
						String optionType = (String) lrtValue;						
						// Index 1 of the string decides: 'P' marks a put, and anything else stores
						// false.
						if (optionType.charAt(1)=='P') {
							quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD,true);
						} else {
							quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD,false);
						}
					} else {
						log.warn("LRT_TYPE_OPTION_TYPE not seen as String.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 455 : {
					long type = message.getLong();
					quote.putField(QUOTEFIELDS.RTS_INSTRUMENT_TYPE, type);
					break;
				}
				case 350   : {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Long) {						
						long instype = (Long) lrtValue;
						// Bit 0x40 of the flags marks a put: flags 65 give 65 & 64 = 64, so true,
						// while flags 1 give 0, so false. Case 497 writes the same field, so
						// whichever of the two comes later in the record wins.
						int oFlags = ((int) instype) & 0x40;
						if (oFlags==64) {							
							quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD,true);
						} else {
							quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD,false);
						}						
					} else {
						log.warn("LRT_TYPE_OPTION_FLAGS not seen as Long.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}

				case 886 : {
					lrtValue = getLrtFormat(message);
					if (lrtValue!=null && lrtValue instanceof Long) {						
						String openInterestTradingDay = ((Long) lrtValue).toString();						
						quote.putField(QUOTEFIELDS.OPENINTEREST_TRADING_DAY_QUOTE_FIELD,openInterestTradingDay);			
					} else {
						log.warn("LRT_TYPE_OPENINTEREST_TRADING_DAY not seen as Long.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}

				case 506: {
					// sendString stores the value whenever it is a String, including the empty
					// string that getLrtFormat returns for a null text.
					sendString(message, quote, QUOTEFIELDS.OSI21_QUOTE_FIELD);
					break;
				}
				case 507: {
					sendString(message, quote, QUOTEFIELDS.IDCO22_QUOTE_FIELD);
					break;
				}
				case 198: {
					String currencyString = message.getString();					
					if (currencyString != null) {
						quote.putField(QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD,currencyString);
					}
					break;
				}
				case 132: {
					String cusipString = message.getString();
					if (cusipString != null) {
						quote.putField(QUOTEFIELDS.CUSIP_QUOTE_FIELD,cusipString);
					}
					break;
				}
				case 209: {
					String sedolString = message.getString();
					if (sedolString != null) {
						quote.putField(QUOTEFIELDS.SEDOL_QUOTE_FIELD,sedolString);
					}
					break;
				}
				case 212: {
					String isinString = message.getString();
					if (isinString != null) {
						quote.putField(QUOTEFIELDS.ISIN_QUOTE_FIELD,isinString);
					}
					break;
				}
				case 346: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						// Same six-field layout as FORMT, written to the qualified-trade fields.
						CidFieldData qualifiedTradeFieldDataStructure = (CidFieldData) lrtValue;
						if (qualifiedTradeFieldDataStructure != null) {
							quote
									.putField(
											QUOTEFIELDS.QUALIFIEDTRADE_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_value);
							quote
									.putField(
											QUOTEFIELDS.QUALIFIEDTRADESIZE_QUOTE_FIELD,
											(long) qualifiedTradeFieldDataStructure.m_size);
							quote
									.putField(
											QUOTEFIELDS.QUALIFIEDTRADESEQNUM_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_sequence);
							quote
									.putField(
											QUOTEFIELDS.QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD,
											DbcUtil
													.getStringFromBytesAndTrim(qualifiedTradeFieldDataStructure.m_exg,
															true));
							if (qualifiedTradeFieldDataStructure.m_time != 0) {
								quote
										.putField(
												QUOTEFIELDS.DATETIMEQUALIFIEDTRADE_QUOTE_FIELD,
												DbcUtil
														.convertDate(qualifiedTradeFieldDataStructure.m_time));
							}
							quote
									.putField(
											QUOTEFIELDS.QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD,
											qualifiedTradeFieldDataStructure.m_qual);
						}
					} else {
						log
								.warn("LRT_TYPE_QUALIFIEDTRADE not seen as CidFieldData.  Seen as "
										+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 123: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Double) {						
						Double strike = (Double) lrtValue;
						quote.putField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, strike);
					} else {
						log.warn("LRT_TYPE_STRIKE not seen as Double.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 348: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Long) {						
						Long dte = (Long) lrtValue;
						quote.putField(QUOTEFIELDS.DTE_QUOTE_FIELD, dte);
					} else {
						log.warn("LRT_TYPE_DTE not seen as Long.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 259: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof CidFieldData) {
						CidFieldData navPrice = (CidFieldData) lrtValue;
						if (navPrice != null) {
							quote.putField(QUOTEFIELDS.NAV_QUOTE_FIELD,
									navPrice.m_value);
						}
					} else {
						log.warn("LRT_TYPE_NAV not seen as CidFieldData.  Seen as "
										+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 22: {
					double high = getPrice(message);
					quote.putField(QUOTEFIELDS.HIGH_QUOTE_FIELD, high);
					break;
				}
		
				case 23: {
					double low = getPrice(message);
					quote.putField(QUOTEFIELDS.LOW_QUOTE_FIELD, low);
					break;
				}
		
				case 24: {
					double open = getPrice(message);
					quote.putField(QUOTEFIELDS.OPEN_QUOTE_FIELD, open);
					break;
				}
		
				case 273: {
					lrtValue = getLrtFormat(message);
					// Settlement arrives as CidPriceFieldData, not CidFieldData, and only its
					// m_value is stored.
					if (lrtValue instanceof CidPriceFieldData) {
						CidPriceFieldData settlementPrice = (CidPriceFieldData) lrtValue;
						if (settlementPrice != null) {
							quote.putField(QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD,settlementPrice.m_value);
						}
					} else {
						log.warn("LRT_TYPE_SETTLEMENT not seen as CidPriceFieldData.  Seen as "
										+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 581: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Double) {					
						Double impliedBidSize = (Double) lrtValue;
						quote.putField(
								QUOTEFIELDS.IMPLIED_BID_SIZE_QUOTE_FIELD,impliedBidSize);
					} else {
						log.warn("LRT_TYPE_IMPLIED_BID_SIZE not seen as Double.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 582: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof Double) {						
						Double impliedAskSize = (Double) lrtValue;
						quote.putField(QUOTEFIELDS.IMPLIED_ASK_SIZE_QUOTE_FIELD,impliedAskSize);
					} else {
						log.warn("LRT_TYPE_IMPLIED_ASK_SIZE not seen as Double.  Seen as "
								+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 397: {
					lrtValue = getLrtFormat(message);
					if (lrtValue instanceof String) {						
						String displayFutureSymbol = (String) lrtValue;
						// Moves subscriptions from the display symbol to the quote's own symbol.
						// The display symbol's listeners are merged into the set under
						// quote.getSymbol(), or their set is stored there if none exists, and then
						// the display key is removed. quote.getSymbol() only holds a real symbol
						// if a type 13 field came earlier in the record.
						if (quoteListenerMap.containsKey(displayFutureSymbol)) {
							Set<QuoteListener> quoteListeners = quoteListenerMap
									.get(displayFutureSymbol);
							if (quoteListenerMap.containsKey(quote.getSymbol())) {
								Set<QuoteListener> existingQuoteListeners = quoteListenerMap
										.get(quote.getSymbol());
								for (QuoteListener quoteListener : quoteListeners) {
									existingQuoteListeners.add(quoteListener);
								}
							} else {
								quoteListenerMap.put(quote.getSymbol(),
										quoteListeners);
							}
							quoteListenerMap.remove(displayFutureSymbol);
						}
					} else {
						log.warn("LRT_TYPE_DISPLAY not seen as String.  Seen as "
										+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
				case 353: {
					lrtValue = getLrtFormat(message);
					// Accepts either a Double or a Long, converting the Long to double; any other
					// type is logged.
					if (lrtValue != null && lrtValue instanceof Double) {						
						Double pctChange = (Double) lrtValue;						
						quote.putField(QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD,
								pctChange);
					} else if (lrtValue != null && lrtValue instanceof Long) {
						Double pctChange = ((Long) lrtValue).doubleValue();
						quote.putField(QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD,
								pctChange);
					} else {
						log.warn("LRT_TYPE_PCT_CHANGE not seen as Double/Long.  Seen as "
												+ (lrtValue == null ? null : lrtValue.getClass().getName()));
					}
					lrtValue = null;
					break;
				}
		
				case 570:
					String brokerBuyer = message.getString();					
					if (brokerBuyer != null) {
						quote.putField(QUOTEFIELDS.BROKER_BUYER_QUOTE_FIELD,brokerBuyer.trim());
					}
					break;
				case 571:
					String brokerSeller = message.getString();					
					if (brokerSeller != null) {
						quote.putField(QUOTEFIELDS.BROKER_SELLER_QUOTE_FIELD,brokerSeller.trim());
					}
					break;
				case 572:
					String brokerSpecialBuyer = message.getString();					
					if (brokerSpecialBuyer != null) {
						quote.putField(QUOTEFIELDS.BROKER_SPECIAL_BUYER_QUOTE_FIELD,brokerSpecialBuyer.trim());
					}
					break;
				case 573:
					String brokerSpecialSeller = message.getString();					
					if (brokerSpecialSeller != null) {
						quote.putField(QUOTEFIELDS.BROKER_SPECIAL_SELLER_QUOTE_FIELD,brokerSpecialSeller.trim());
					}
					break;
				}
			lrtValue = null;
		} while (!end && ++nFields <= 200);

		// A record without a turnaround is a streaming update, and it is dropped if nobody is
		// subscribed to its symbol.
		if (quoteTurnaround == null) {
			if (quoteListenerMap.containsKey(quote.getSymbol())) {
				Set<QuoteListener> listeners = quoteListenerMap.get(quote.getSymbol());
				if (listeners != null) {
					for (QuoteListener listener : listeners) {
						// Every listener gets its own event, but all of them wrap the same Quote
						// instance.
						listener.onUpdate(new DbcQuoteEvent(EVENT_SOURCE,TYPE.SUCCESS, quote.getSymbol(), DbcCodes.DBCAPI.SUCCESS, quote));
					}
				}
			}
		} else {
			if (quoteTurnaround != null) {
				if (quoteRequestListenerMap.containsKey(quoteTurnaround)) {

					QuoteRequestListener requestListener = quoteRequestListenerMap.get(quoteTurnaround);
					if (requestListener != null) {
						DbcQuoteEvent quoteEvent = new DbcQuoteEvent(EVENT_SOURCE,TYPE.SUCCESS, quote.getSymbol(), DbcCodes.DBCAPI.SUCCESS, quote);
						quoteEvent.setTurnAround(quoteTurnaround);
						requestListener.onResponse(quoteEvent);
					}
					// Requests without a chain type expect a single record, so they complete here.
					// Chain requests stay registered until processMessage sees the end-of-list
					// status.
					QuoteRequest originalQuoteRequest = quoteRequestMap
							.get(quoteTurnaround);
					if (originalQuoteRequest!=null && originalQuoteRequest.getChainType()==null) {
						requestListener.onComplete(new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS,quote.getSymbol(), quoteTurnaround,DbcCodes.DBCAPI.SUCCESS));
						quoteRequestListenerMap.remove(quoteTurnaround);
						quoteRequestMap.remove(quoteTurnaround);
					}
				}
			}
		}
	}

	/**
	 * Meant for string-formatted fields, for which getLrtFormat always returns a String (empty
	 * when the text is null), so a value is stored for that format.
	 */
	private void sendString(LRTMessage message, Quote quote, QUOTEFIELDS field) {
		String str = (String) getLrtFormat(message);
		if (str != null) {
			quote.putField(field, str);
		}
	}

	/**
	 * Maps the field's format code to a Java value. Codes 69, 68 and 67 give the three Cid
	 * structures, 7 a Double, 6 a Long, and 9 the time as an Integer. Code 8 gives a long plus
	 * base converted to double by SpecsAPI, or null when the base is 0. Code 1 gives the byte and
	 * 2 a String, with null replaced by "". Any other format returns null, which the typed cases
	 * log as unexpected.
	 */
	private static Object getLrtFormat(LRTMessage message) {
		Object returnValue = null;
		short format = message.getFormat();
		if (format == 69) {
			returnValue = message.getPriceFieldCid();
		} else if (format == 68) {
			returnValue = message.getFieldCid();
		} else if (format == 67) {
			returnValue = message.getCidData();
		} else if (format == 7) {
			returnValue = message.getDouble();
		} else if (format == 6) {
			returnValue = (long) message.getLong();
		} else if (format == 9) {
			returnValue = message.getTime();
		} else if (format == 8) {
			byte bBase = message.getBLBase();
			if (bBase != (byte) 0) {
				returnValue = (SpecsAPI.specsapi.DbcLongBaseToDouble(new NativeLong(
						message.getLong()), bBase));
			}
		} else if (format == 1) {
			returnValue = message.getByte();
		} else if (format == 2) {			
			String string = message.getString();
			if (string != null) {
				returnValue = string;
			} else {
				returnValue = "";
			}
		}
		return returnValue;
	}

	/**
	 * Numeric-only counterpart of getLrtFormat that returns a primitive. The Cid structures give
	 * m_value, formats 7 and 6 their number, and format 8 the base conversion. Any other format, a
	 * null structure or a zero base yields 0.
	 */
	@Deprecated
	private double getPrice(LRTMessage message) {
		double returnPrice = 0;
		int format = message.getFormat();
		if (format == 69) {			
			CidPriceFieldData cpfd = message.getPriceFieldCid();
			if (cpfd != null) {
				return cpfd.m_value;
			}
		} else if (format == 68) {			
			CidFieldData cfd = message.getFieldCid();
			if (cfd != null) {
				returnPrice = cfd.m_value;
			}
		} else if (format == 7) {			
			returnPrice = message.getDouble();
		} else if (format == 6) {			
			returnPrice = message.getLong();
		} else if (format == 8) {			
			byte bBase = message.getBLBase();
			if (bBase != (byte) 0) {
				returnPrice = (SpecsAPI.specsapi.DbcLongBaseToDouble(new NativeLong(
						message.getLong()), bBase));
			}
		}
		return returnPrice;
	}

	/**
	 * Always throws NotSupportedException; only single-symbol requests are handled by this
	 * manager.
	 */
	public void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest quoteRequest) {
		throw new NotSupportedException("Multiple symbols implementation is not available for DBC.");
	}
	
	/**
	 * Resolves a key to symbols by one of two routes. IDCO22 and OSI21 keys go through a snapshot
	 * request and are answered once per matching quote; other types send DbcRequestKey and wait
	 * for an info LRT that sendResponseForKey answers. A missing key or type fails at once with
	 * UNKNOWN.
	 */
	public void keyLookup(String requestKey, LOOKUPTYPE symbolType,
			QuoteKeyListener quoteKeyListener) {	
		if (StringUtils.isEmpty(requestKey) || symbolType==null) {
			if (log.isDebugEnabled())
				log.debug("Valid Key and SymbolType should be passed in to the keyLookup method.");
			DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.ERROR, requestKey,DbcCodes.DBCAPI_ERROR.UNKNOWN);
			quoteKeyListener.onRequested(keyLookupEvent);
			quoteKeyListener.onError(keyLookupEvent);
			return;
		}			
		if (session != null && session.isConnected()) {
			// A key that is already pending absorbs the new listener without another native
			// request, whatever lookup type either call used. The same listener given twice gets
			// no callback.
			if (quoteKeyListenerMap.containsKey(requestKey)) {
				Set<QuoteKeyListener> listeners = quoteKeyListenerMap.get(requestKey);
				if (!listeners.contains(quoteKeyListener)) {
					listeners.add(quoteKeyListener);
					quoteKeyListenerMap.put(requestKey, listeners);					
					DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.SUCCESS, requestKey, DbcCodes.DBCAPI.SUCCESS);
					quoteKeyListener.onRequested(keyLookupEvent);					
					if (log.isDebugEnabled())
						log.debug("After keylookup to QuoteKeyListener("+ quoteKeyListener.getClass().getSimpleName()+ ") only, listenersMap:"	+ quoteKeyListenerMap);
				} else {
					if (log.isDebugEnabled())
						log.debug("The QuoteKeyListener is already registered for the given key.");
				}
			} else {
				
				// This route does not register in quoteKeyListenerMap, so a second lookup of the
				// same key sends another request.
				if (symbolType.equals(LOOKUPTYPE.IDCO22) || symbolType.equals(LOOKUPTYPE.OSI21)) {
					final String lookupKey = requestKey;
					if (symbolType.equals(LOOKUPTYPE.OSI21)) {
						// OSI21 keys are sent with a "U" suffix but requested as IDCO22. Events
						// still report the caller's original key through lookupKey.
						requestKey += "U";
					}					
					final QuoteKeyListener finalQuoteKeyListener = quoteKeyListener;
					// The adapter turns snapshot callbacks into key-lookup events: each returned
					// quote becomes an onResponse carrying its symbol, and any error becomes
					// SYM_KEY_NOT_FOUND. The request's turnaround is the current time in whole
					// seconds.
					request(requestKey, LOOKUPTYPE.IDCO22, new QuoteRequestListener() {
						public void onRequested(SymbolEvent symbolEvent) {
							if (log.isDebugEnabled()) {
								log.debug("QuoteSnapshot for IDCO22, request complete for lookup key:"	+ lookupKey);
							}
							DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.SUCCESS, lookupKey, DbcCodes.DBCAPI.SUCCESS);
							finalQuoteKeyListener.onRequested(keyLookupEvent);
						}
						public void onError(StatusEvent statusEvent) {
							if (log.isDebugEnabled()) {
								log.debug("QuoteSnapshot for IDCO22, error occured for lookup key:"+ lookupKey+", with status: "+statusEvent.getStatusString());
							}
							DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.ERROR, lookupKey, DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
							finalQuoteKeyListener.onError(keyLookupEvent);
						}
						public void onError(SymbolEvent symbolEvent) {
							if (log.isDebugEnabled()) {
								log.debug("QuoteSnapshot for IDCO22, error occured for lookup key:"	+ lookupKey+", with status: "+symbolEvent.getStatusString());
							}
							DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.ERROR, lookupKey, DbcCodes.DBCAPI_ERROR.SYM_KEY_NOT_FOUND);
							finalQuoteKeyListener.onError(keyLookupEvent);
						}
						public void onResponse(QuoteEvent quoteEvent) {
							if (log.isDebugEnabled()) {
								log.debug("QuoteSnapshot for IDCO22, response received for lookup key:"	+ lookupKey+", found symbol:"+quoteEvent.getQuote().getSymbol());
							}				
							SymbolEvent symbolEvent = new DbcSymbolEvent(EVENT_SOURCE,TYPE.SUCCESS, quoteEvent.getQuote().getSymbol(), DbcCodes.DBCAPI.SUCCESS);
							finalQuoteKeyListener.onResponse(symbolEvent);
						}
						public void onComplete(SymbolEvent symbolEvent) {							
							DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.SUCCESS, lookupKey, DbcCodes.DBCAPI.SUCCESS);
							finalQuoteKeyListener.onComplete(keyLookupEvent);
						}
					}, new DefaultQuoteRequest(new Date().getTime()/1000));
					
				} else {					
					// The listener is registered before the native call, so the info reply handled
					// by sendResponseForKey finds it.
					Set<QuoteKeyListener> listeners = new CopyOnWriteArraySet<QuoteKeyListener>();
					listeners.add(quoteKeyListener);
					quoteKeyListenerMap.put(requestKey, listeners);
					int requestFlag = -999;
					// The lookup type is mapped to the native conversion type, and DbcRequestKey
					// receives that type's ordinal.
					DbcAPIEnums.ECONVTYPE econvType = DbcUtil.mapToDbcEconvType(symbolType);
					// Serialize native API calls on this manager.
					synchronized (this) {
						if (session != null && session.getConnection() != null && session.getConnection()!=Pointer.NULL)
							requestFlag = DbcAPI.dbcapi.DbcRequestKey(session.getConnection(), requestKey,econvType.ordinal(), null);
					}
					DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE, TYPE.SUCCESS, requestKey,
											DbcCodes.DBCAPI_ERROR.UNKNOWN.find(requestFlag));
					quoteKeyListener.onRequested(keyLookupEvent);
				}
				if (log.isDebugEnabled())
					log.debug("After keylookup to QuoteKeyListener(" + quoteKeyListener.getClass()
							.getSimpleName() + ") and Key("+ requestKey+ "), listenersMap:"	+ quoteKeyListenerMap);
			}
		} else {
			// Not connected: onRequested and onError both carry NOTCONNECTED, and nothing is
			// registered.
			DbcKeyLookupEvent keyLookupEvent = new DbcKeyLookupEvent(EVENT_SOURCE,TYPE.ERROR, requestKey,DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
			quoteKeyListener.onRequested(keyLookupEvent);
			quoteKeyListener.onError(keyLookupEvent);
		}
	}
}
