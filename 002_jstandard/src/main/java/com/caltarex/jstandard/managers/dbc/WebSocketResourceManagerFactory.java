/*
 * Builds WebSocket-backed managers from one base address: each supported manager gets the base
 * with its own path appended, and the other manager types are refused with a
 * ResourceManagerException.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.caltarex.jstandard.managers.NewsManager;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.managers.TickHistoryManager;

/**
 * Une implementation de ResourceManagerFactory pour les services via WebSocket.
 */
public class WebSocketResourceManagerFactory extends ResourceManagerFactory {

    /**
     * Base address kept as given and joined to each path by plain concatenation, so a base X
     * yields X/quote, X/marketdepth, X/tickhistory and X/history.
     */
    private String websocketURL;

    public WebSocketResourceManagerFactory(String websocketURL) {
        this.websocketURL = websocketURL;
    }

    @Override
    public AuthenticationManager createAuthenticationManager() throws ResourceManagerException {
        // No WebSocket authentication manager exists here; callers get a checked
        // ResourceManagerException instead of a manager.
        throw new ResourceManagerException("Not implemented");
    }

    @Override
    public QuoteManager createQuoteManager() {
        return new WebSocketQuoteManager(websocketURL + "/quote");
    }

    @Override
    public MarketDepthManager createMarketDepthManager() {
        return new WebSocketMarketDepthManager(websocketURL + "/marketdepth");
    }

    @Override
    public TickHistoryManager createTickHistoryManager() {
        // Each call returns a new manager with its own socket client and listener map, so managers
        // from separate calls do not share a connection.
        return new WebSocketTickHistoryManager(websocketURL + "/tickhistory");
    }

    @Override
    public HistoryManager createHistoryManager() {
        return new WebSocketHistoryManager(websocketURL + "/history");
    }

    @Override
    public AnalyticsManager createAnalyticsManager() throws ResourceManagerException {
        // Refused the same way as authentication; content, proxy and news managers are refused
        // below too.
        throw new ResourceManagerException("Not implemented");
    }

    @Override
    public ContentManager createContentManager() throws ResourceManagerException {
        throw new ResourceManagerException("Not implemented");
    }

    @Override
    public ProxyManager createProxyManager() throws ResourceManagerException {
        throw new ResourceManagerException("Not implemented");
    }

    @Override
    public NewsManager createNewsManager() throws ResourceManagerException {
        throw new ResourceManagerException("Not implemented");
    }

}
