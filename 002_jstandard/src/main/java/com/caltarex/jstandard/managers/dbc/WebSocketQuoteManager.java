/*
 * Keeps, per symbol, the local listeners for live quote updates and forwards every call to the
 * server with a null listener. Quote events are handled by the single QuoteManagerListener, which
 * hands each one to the listeners stored for its symbol. After a reconnect, that listener
 * resubscribes each symbol that still has listeners. Only subscribe and unsubscribe touch the
 * local map; the chain, request, option and key lookup calls pass their listener nowhere. Every
 * call does nothing while not connected.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.QuoteManager;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * QuoteManager Implementation for WebSockets.
 *
 */
public class WebSocketQuoteManager extends WebSocketResourceManager<QuoteManager, WebSocketQuoteManager.QuoteManagerListener> implements QuoteManager {

	
	public class QuoteManagerListener extends WebSocketConnectionListener implements QuoteListener {

		public QuoteManagerListener() {
			super(WebSocketQuoteManager.this);
		}

		@Override
		public void onConnected(ConnectionEvent event) {
			// Called first so that the status reads CONNECTED and the outer listener is told
			// before the resubscriptions go out.
			super.onConnected(event);
			// A reconnect opens a new session on the server, so every symbol that still has
			// listeners here is subscribed again.
			for (Map.Entry<String, Set<QuoteListener>> entry : quoteListenerMap.entrySet()) {
				// Sets emptied by unsubscribe remain in the map and are skipped here.
				if (!entry.getValue().isEmpty()) {
					serverDelegate.subscribe(entry.getKey(), null);
				}
			}
		}
		
		@Override
		public void onUpdate(QuoteEvent evt) {
			Set<QuoteListener> listeners = quoteListenerMap.get(evt.getSymbol());
			if (listeners != null) {
				for (QuoteListener listener : listeners) {
					try {
						listener.onUpdate(evt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Errors given as a StatusEvent are dropped without reaching any listener.
		 */
		public void onError(StatusEvent evt) {
		}
		
		@Override
		public void onError(SymbolEvent evt) {
			// One try covers the whole loop, so a listener that throws stops delivery to those
			// after it; onUpdate instead catches the exception for each listener.
			try {
				Set<QuoteListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (QuoteListener listener : listeners) {
						listener.onError(evt);
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onAdded(SymbolEvent evt) {
			try {
				Set<QuoteListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (QuoteListener listener : listeners) {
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
				Set<QuoteListener> listeners = quoteListenerMap.get(evt.getSymbol());
				if (listeners != null) {
					for (QuoteListener listener : listeners) {
						listener.onDeleted(evt);
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}


	/**
	 * Listener sets per symbol, created by subscribe and never removed except by clearListeners,
	 * which empties the whole map.
	 */
	private Map<String, Set<QuoteListener>> quoteListenerMap = new ConcurrentHashMap<String, Set<QuoteListener>>();

	private QuoteManager serverDelegate = createServerDelegate(QuoteManager.class);
	private QuoteManagerListener clientDelegate = new QuoteManagerListener();
	
	public WebSocketQuoteManager(String uri) {
		super(uri);
	}
	
	@Override
	protected QuoteManager getServerDelegate() {
		return serverDelegate;
	}
	
	@Override
	protected QuoteManagerListener getClientDelegate() {
		return clientDelegate;
	}
	
	@Override
	protected void clearListeners() {
		quoteListenerMap.clear();
	}
	

	@Override
	public void subscribe(String symbol, QuoteListener listener) {
		if (isConnected()) {
			Set<QuoteListener> listeners;
			// The lock makes get-then-put one step, so concurrent first subscribes to a symbol
			// share one set. The add below needs no lock because the set is itself thread-safe.
			synchronized (quoteListenerMap) {
				listeners = quoteListenerMap.get(symbol);
				if (listeners == null) {
					// Copy-on-write iteration works on a snapshot, so onUpdate is not disturbed by
					// listeners added or removed during delivery.
					listeners = new CopyOnWriteArraySet<QuoteListener>();
					quoteListenerMap.put(symbol, listeners);
				}
			}
			listeners.add(listener);
			
			serverDelegate.subscribe(symbol, null);
		}
	}

	@Override
	public void unsubscribe(String symbol, QuoteListener listener) {
		if (isConnected()) {
			Set<QuoteListener> listeners = quoteListenerMap.get(symbol);
			if (listeners != null) {
				listeners.remove(listener);
			}
			
			// Sent whether or not other listeners for the symbol remain.
			serverDelegate.unsubscribe(symbol, null);
		}
	}

	/**
	 * The listener is neither stored nor sent to the server.
	 */
	@Override
	public void subscribeChain(String symbol, QuoteListener listener, QuoteRequest request) {
		if (isConnected()) {
			serverDelegate.subscribeChain(symbol, null, request);
		}
	}

	@Override
	public void unsubscribeChain(String symbol, QuoteListener listener, QuoteRequest request) {
		if (isConnected()) {
			serverDelegate.unsubscribeChain(symbol, null, request);
		}
	}
	
	/**
	 * As with the other request methods below, the listener argument is discarded and only the
	 * symbol and request reach the server.
	 */
	@Override
	public void request(String symbol, QuoteRequestListener listener, QuoteRequest request) {
		if (isConnected()) {
			serverDelegate.request(symbol, null, request);
		}
	}

	@Override
	public void request(String[] arrSymbol, QuoteRequestListener listener, QuoteRequest request) {
		if (isConnected()) {
			serverDelegate.request(arrSymbol, null, request);
		}
	}

	@Override
	public void requestStockOptionRoots(String symbol, StockOptionRootsListener listener) {
		if (isConnected()) {
			serverDelegate.requestStockOptionRoots(symbol, null);
		}
	}

	@Override
	public void requestOptionMonths(String symbol, OptionMonthsListener listener, QuoteRequest request) {
		if (isConnected()) {
			serverDelegate.requestOptionMonths(symbol, null, request);
		}
	}


	@Override
	public void keyLookup(String symbol, LOOKUPTYPE lookupType, QuoteKeyListener listener) {
		if (isConnected()) {
			serverDelegate.keyLookup(symbol, lookupType, null);			}		
	}

}
