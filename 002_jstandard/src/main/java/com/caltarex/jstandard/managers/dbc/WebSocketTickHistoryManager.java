/*
 * Serves historical tick requests over the WebSocket tunnel. request and requestDictionary record
 * the caller's listener under the request's turnaround, then send the call through the
 * server-delegate proxy with a null listener. Replies decoded from the socket reach the inner
 * TickHistoryManagerListener, which finds the listener owning the event's turnaround and forwards
 * the call to it. onComplete also drops that turnaround, and replies with no owner are ignored.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.TurnAroundAware;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecord;
import com.caltarex.jstandard.beans.tick.HistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.DictionaryEvent;
import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.HistoricalTickFlexEvent;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.TickHistoryManager;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WebSocketTickHistoryManager extends WebSocketResourceManager<TickHistoryManager, WebSocketTickHistoryManager.TickHistoryManagerListener>
        implements TickHistoryManager {

    /**
     * Weak keys drop an entry once the caller no longer holds its listener, and later replies for
     * it are then ignored. Each value holds the turnarounds of the listener's requests still open,
     * until their onComplete.
     */
    private final Map<HistoricalTickListener, Set<Long>> listeners = new WeakHashMap<>();
    /**
     * Field initializers run in order right after super(uri), so this proxy exists before any
     * socket can open and call it from onOpen.
     */
    private final TickHistoryManager serverDelegate = createServerDelegate(TickHistoryManager.class);

    public WebSocketTickHistoryManager(String uri) {
        super(uri);
    }

    @Override
    protected TickHistoryManager getServerDelegate() {
        return serverDelegate;
    }

    @Override
    protected TickHistoryManagerListener getClientDelegate() {
        return clientDelegate;
    }

    /**
     * Scans each listener's set under the map lock; e.g. with {A:{7}, B:{9}}, an event with
     * turnaround 9 returns B. A turnaround with no owner, such as after its onComplete or after A
     * has been collected, gives null.
     */
    private HistoricalTickListener getListener(TurnAroundAware event) {
        long turnaround = event.getTurnAround();
        synchronized (listeners) {
            for (Map.Entry<HistoricalTickListener, Set<Long>> entry : listeners.entrySet()) {
                if (entry.getValue().contains(turnaround)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Does nothing, so disconnect() leaves the map's open turnarounds in place.
     */
    @Override
    protected void clearListeners() {

    }

    @Override
    public void request(String symbol, HistoricalTickListener listener, HistoricalTickRequest historicalTickRequest) {
        // When not connected, the request is dropped: no turnaround is recorded and the listener
        // receives no callback.
        if (isConnected()) {
            // The same listener registered again keeps each of its requests' turnarounds.
            addTurnAround(listeners, listener, historicalTickRequest.getTurnAround());
            // The listener itself is not sent; replies are routed back by turnaround through
            // getListener.
            serverDelegate.request(symbol, null, historicalTickRequest);
        }
    }

    @Override
    public void requestDictionary(int records, HistoricalTickListener listener, long turnAround) {
        if (isConnected()) {
            // getListener matches dictionary replies by this turnaround the same way.
            addTurnAround(listeners, listener, turnAround);
            serverDelegate.requestDictionary(records, null, turnAround);
        }
    }

    /**
     * The client delegate that decoded socket frames invoke; each callback looks up the caller's
     * listener by turnaround and forwards the event unchanged.
     */
    public class TickHistoryManagerListener extends WebSocketConnectionListener implements HistoricalTickListener {

        public TickHistoryManagerListener() {
            super(WebSocketTickHistoryManager.this);
        }

        @Override
        public void onRequested(SymbolEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onRequested(event);
            }
        }

        @Override
        public void onRequested(StatusEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onRequested(event);
            }
        }

        @Override
        public void onIntradayResponse(HistoricalTickEvent<HistoricalBar> event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onIntradayResponse(event);
            }
        }

        @Override
        public void onIntradayFlexResponse(HistoricalTickFlexEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onIntradayFlexResponse(event);
            }
        }

        @Override
        public void onTickRecordResponse(HistoricalTickEvent<HistoricalTickRecord> event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onTickRecordResponse(event);
            }
        }

        @Override
        public void onTickRecordCIDResponse(HistoricalTickEvent<HistoricalTickRecordCID> event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onTickRecordCIDResponse(event);
            }
        }

        @Override
        public void onTickRecordFlexResponse(HistoricalTickFlexEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onTickRecordFlexResponse(event);
            }
        }

        @Override
        public void onDictionaryResponse(DictionaryEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onDictionaryResponse(event);
            }
        }

        @Override
        public void onComplete(SymbolEvent event) {
            HistoricalTickListener listener = getListener(event);
            // Forwarded before removal, so the listener gets onComplete while its turnaround is
            // still registered; e.g. {A:{7}} then becomes {A:{}}, and later events with turnaround
            // 7 are dropped.
            if (listener != null) {
                listener.onComplete(event);
                removeTurnAround(listeners, listener, event);
            }
        }

        @Override
        public void onComplete(StatusEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onComplete(event);
                removeTurnAround(listeners, listener, event);
            }
        }

        /**
         * Errors leave the turnaround registered, so replies after an error still reach the
         * listener until an onComplete.
         */
        @Override
        public void onError(StatusEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onError(event);
            }
        }

        @Override
        public void onError(SymbolEvent event) {
            HistoricalTickListener listener = getListener(event);
            if (listener != null) {
                listener.onError(event);
            }
        }
    }

    /**
     * Initialized after super(uri) returns; the base class asks for it only from socket callbacks,
     * which start after construction.
     */
    private TickHistoryManagerListener clientDelegate = new TickHistoryManagerListener();
}
