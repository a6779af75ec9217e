package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.TurnAroundAware;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarFlexEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.HistoryManager;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * HistoryManager WebSocket implementation.
 *
 */
public class WebSocketHistoryManager extends WebSocketResourceManager<HistoryManager, WebSocketHistoryManager.HistoryManagerListener> implements HistoryManager {

	
	/**
	 * Sends each server reply to the listener that holds the same turnaround; a
	 * reply with no match is dropped.
	 */
	public class HistoryManagerListener extends WebSocketConnectionListener implements HistoricalBarListener {

		public HistoryManagerListener() {
			super(WebSocketHistoryManager.this);
		}
		
		@Override
		public void onRequested(SymbolEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onRequested(event);
			}
		}

		@Override
		public void onRequested(StatusEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onRequested(event);
			}
		}

		@Override
		public void onResponse(HistoricalBarEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onResponse(event);
			}
		}

		@Override
		public void onFlexResponse(HistoricalBarFlexEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onFlexResponse(event);
			}
		}
		
		@Override
		public void onDictionaryResponse(DictionaryEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onDictionaryResponse(event);
			}
		}

		@Override
		public void onComplete(SymbolEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onComplete(event);
				removeTurnAround(listeners, listener, event);
			}
		}

		@Override
		public void onComplete(StatusEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onComplete(event);
				removeTurnAround(listeners, listener, event);
			}
		}

		@Override
		public void onError(StatusEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onError(event);
			}
		}

		@Override
		public void onError(SymbolEvent event) {
			HistoricalBarListener listener = getListener(event);
			if (listener != null) {
				listener.onError(event);
			}
		}

	}

	/**
	 * The turnarounds of each listener's requests still open, until their onComplete. Weak keys
	 * mean an entry disappears once the caller no longer holds its listener, and later replies for
	 * it find no target. Every access synchronizes on this map.
	 */
	private final Map<HistoricalBarListener, Set<Long>> listeners = new WeakHashMap<HistoricalBarListener, Set<Long>>();
	/**
	 * Field initializers run after super(uri) returns, so both delegates are still null while the
	 * base constructor runs.
	 */
	private final HistoryManager serverDelegate = createServerDelegate(HistoryManager.class);
	private HistoryManagerListener clientDelegate = new HistoryManagerListener();
	
	/**
	 * Create an instance for the given WebSocket URI
	 * @param uri the caltaRex server URI
	 */
	public WebSocketHistoryManager(String uri) {
		super(uri);
	}

	@Override
	protected HistoryManager getServerDelegate() {
		return serverDelegate;
	}

	@Override
	protected HistoryManagerListener getClientDelegate() {
		return clientDelegate;
	}
	
	/**
	 * A linear scan that returns the first match; if two requests share a turnaround, the one met
	 * first in iteration order wins.
	 */
	private HistoricalBarListener getListener(TurnAroundAware event) {
		long turnaround = event.getTurnAround();
		synchronized (listeners) {
			for (Map.Entry<HistoricalBarListener, Set<Long>> entry : listeners.entrySet()) {
				if (entry.getValue().contains(turnaround)) {
					return entry.getKey();
				}
			}
		}

		return null;
	}

	/**
	 * Turnaround entries are left in place here and leave the map only when their listener is
	 * garbage collected.
	 */
	@Override
	protected void clearListeners() {
		//	Do nothing
	}
	
	@Override
	public void request(String symbol, HistoricalBarListener listener, HistoricalBarRequest request) {
		// Nothing is stored or sent while disconnected. The server gets null in place of the
		// listener, and the reply is matched back by the request's turnaround.
		if (isConnected()) {
			//	Add this listener to our local list, before the server call so that a quick reply
			//	can already be matched. The same listener keeps each of its requests.
			addTurnAround(listeners, listener, request.getTurnAround());
			
			//	Forward remote call to server
			serverDelegate.request(symbol, null, request);
		}
	}

	@Override
	public void requestDictionary(int version, HistoricalBarListener listener, long turnaround) {
		if (isConnected()) {
			//	Add this listener to our local list, so that getListener matches dictionary
			//	replies by turnaround, the same way as bar requests.
			addTurnAround(listeners, listener, turnaround);
			
			//	Forward remote call to server
			serverDelegate.requestDictionary(version, null, turnaround);
		}
	}

}
