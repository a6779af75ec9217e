/*
 * Keeps, per symbol, the local listeners for market depth and net order imbalance data, and
 * forwards requests to the server with a null listener, since replies are handled by the single
 * MarketDepthManagerListener. That listener looks up each event's symbol in quoteListenerMap and
 * hands the event to every listener there. Depth info replies also go once to the callers recorded
 * by getDepthInfo. Registration happens before the server call and only while connected; when not
 * connected, requests are dropped without notice.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.managers.MarketDepthManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketMarketDepthManager extends WebSocketResourceManager<MarketDepthManager, WebSocketMarketDepthManager.MarketDepthManagerListener> implements MarketDepthManager {


	public class MarketDepthManagerListener extends WebSocketConnectionListener implements MarketDepthListener {

		public MarketDepthManagerListener() {
			super(WebSocketMarketDepthManager.this);
		}

		@Override
		public void onUpdate(MarketDepthEvent evt) {
			// A listener that throws has its exception printed, and the remaining listeners for
			// that symbol still receive this event.
			Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
			if (listeners != null) {
				for (MarketDepthListener listener : listeners) {
					try {
						listener.onUpdate(evt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		/**
		 * One try covers the whole loop, so a listener that throws stops delivery to the listeners
		 * after it, unlike onUpdate.
		 */
		@Override
		public void onAdded(SymbolEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onAdded(evt);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onDeleted(SymbolEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onDeleted(evt);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Errors given as a StatusEvent are dropped without reaching any listener.
		 */
		public void onError(StatusEvent evt) {
		}

		@Override
		public void onError(MarketDepthEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onError(evt);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onInfo(MarketDepthInfoEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onInfo(evt);
					}
				}
				// Subscribers are told first, then the getDepthInfo callers not among them. With
				// info callers {A, B} and subscribers {B, C}, the loop above tells B and C and
				// this loop tells A, so B hears the reply once.
				for (MarketDepthListener listener : takeDepthInfoListeners(evt.getSymbol(), listeners)) {
					listener.onInfo(evt);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onError(MarketDepthInfoEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onError(evt);
					}
				}
				for (MarketDepthListener listener : takeDepthInfoListeners(evt.getSymbol(), listeners)) {
					listener.onError(evt);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpdate(NetOrderImbalanceEvent evt) {
			Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
			if (listeners != null) {
				for (MarketDepthListener listener : listeners) {
					try {
						listener.onUpdate(evt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(NetOrderImbalanceEvent evt) {
			try {
				Set<MarketDepthListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (MarketDepthListener listener : listeners) {
						listener.onError(evt);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Subscribed listeners per symbol, added by both subscribe overloads and removed by both
	 * unsubscribe overloads; a symbol keeps its set, possibly empty, after its last listener
	 * leaves.
	 */
	private Map<String, Set<MarketDepthListener>> quoteListenerMap = new ConcurrentHashMap<String, Set<MarketDepthListener>>();
	/**
	 * The getDepthInfo callers per symbol, each told once by the next info reply or info error for
	 * that symbol; a caller also subscribed to the symbol hears it only through quoteListenerMap.
	 */
	private Map<String, Set<MarketDepthListener>> depthInfoListenerMap = new ConcurrentHashMap<String, Set<MarketDepthListener>>();

	/**
	 * Every method here passes it a null listener, so local delivery depends only on the maps
	 * above and clientDelegate.
	 */
	private MarketDepthManager serverDelegate = createServerDelegate(MarketDepthManager.class);
	private MarketDepthManagerListener clientDelegate = new MarketDepthManagerListener();

	public WebSocketMarketDepthManager(String uri) {
		super(uri);
	}

	@Override
	protected MarketDepthManager getServerDelegate() {
		return serverDelegate;
	}

	@Override
	protected MarketDepthManagerListener getClientDelegate() {
		return clientDelegate;
	}

	/**
	 * Empties both maps, so no event reaches a listener until that listener registers again.
	 */
	@Override
	protected void clearListeners() {
		quoteListenerMap.clear();
		depthInfoListenerMap.clear();
	}

	/**
	 * The symbol's listener set in the map, created and put there on first use.
	 */
	private static Set<MarketDepthListener> listenersOf(Map<String, Set<MarketDepthListener>> map, String symbol) {
		// The lock makes get-then-put one step, so two first registrations for a symbol at the
		// same time share a single set instead of one overwriting the other.
		synchronized (map) {
			Set<MarketDepthListener> listeners = map.get(symbol);
			if (listeners == null) {
				// A concurrent set lets delivery loops iterate while other threads add or remove
				// listeners.
				listeners = Collections.newSetFromMap(new ConcurrentHashMap<MarketDepthListener, Boolean>());
				map.put(symbol, listeners);
			}
			return listeners;
		}
	}

	/**
	 * Removes the symbol's getDepthInfo callers and returns those not already told through the
	 * subscribed set.
	 */
	private Set<MarketDepthListener> takeDepthInfoListeners(String symbol, Set<MarketDepthListener> subscribed) {
		// Removing the entry makes delivery one-shot: a later reply for the symbol, with no new
		// getDepthInfo, finds null and gets the empty set.
		Set<MarketDepthListener> infoListeners = depthInfoListenerMap.remove(symbol);
		if (infoListeners == null) {
			return Collections.emptySet();
		}
		if (subscribed != null) {
			// Changes only the removed set, which is no longer in the map, so subscribers stay
			// registered.
			infoListeners.removeAll(subscribed);
		}
		return infoListeners;
	}


	@Override
	public void subscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE rebroadcastType) {
		// When not connected, the listener is not recorded and nothing is sent.
		if (isConnected()) {
			listenersOf(quoteListenerMap, symbol).add(listener);

			serverDelegate.subscribe(symbol, null, rebroadcastType);
		}
	}

	@Override
	public void unsubscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE rebroadcastType) {
		if (isConnected()) {
			// The server unsubscribe is sent whether or not other listeners for the symbol remain.
			Set<MarketDepthListener> listeners = quoteListenerMap.get(symbol);
			if (listeners != null) {
				listeners.remove(listener);
			}

			serverDelegate.unsubscribe(symbol, null, rebroadcastType);
		}

	}

	@Override
	public void subscribe(String symbol, MarketDepthListener listener, MarketDepthRequest marketDepthRequest) {
		if (isConnected()) {
			listenersOf(quoteListenerMap, symbol).add(listener);

			serverDelegate.subscribe(symbol, null, marketDepthRequest);
		}
	}

	@Override
	public void unsubscribe(String symbol, MarketDepthListener listener, Long turnAround) {
		if (isConnected()) {
			Set<MarketDepthListener> listeners = quoteListenerMap.get(symbol);
			if (listeners != null) {
				listeners.remove(listener);
			}

			serverDelegate.unsubscribe(symbol, null, turnAround);
		}
	}
	
	/**
	 * Always throws NotSupportedException; net order imbalance subscriptions are not offered
	 * through this manager.
	 */
	public void subscribeNetOrderSymbols(String symbol, MarketDepthListener netImbalanceListener, NetOrderImbalanceRequest netImbalanceRequest) {
		throw new NotSupportedException();
		
	}

	public void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener listener, int turnAround) {
		throw new NotSupportedException();
	}

	@Override
	public void getDepthInfo(String sSymbol, MarketDepthListener listener) {
		if (isConnected()) {
			// Recorded before the server call so that a quick reply already finds the caller.
			listenersOf(depthInfoListenerMap, sSymbol).add(listener);
			serverDelegate.getDepthInfo(sSymbol, null);
		}
	}

}
