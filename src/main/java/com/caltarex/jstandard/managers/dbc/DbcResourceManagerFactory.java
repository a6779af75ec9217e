/*
 * Builds the DBC-backed resource managers. The constructor obtains DbcApiSingleton's instance
 * before any manager can be created. Each create method returns a new manager on every call, and
 * authentication is refused with a ResourceManagerException.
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

public class DbcResourceManagerFactory extends ResourceManagerFactory
{
	public DbcResourceManagerFactory() throws ResourceManagerException
	{
		// Done in the constructor, so any exception from DbcApiSingleton.getInstance surfaces when
		// the factory is created rather than at first manager creation.
		DbcApiSingleton.getInstance();
	}

	@Override
	public AuthenticationManager createAuthenticationManager() throws ResourceManagerException
	{
		// Never returns a value, so callers asking this factory for authentication must handle the
		// exception.
		throw new ResourceManagerException("AuthenticationManager implementation is not available for DBC.");
	}

	@Override
	public QuoteManager createQuoteManager() throws ResourceManagerException
	{
		// No caching: two calls give two independent manager instances.
		DbcQuoteManager dbcQuoteManager = new DbcQuoteManager();
		return dbcQuoteManager;
	}
	
	@Override
	public MarketDepthManager createMarketDepthManager() throws ResourceManagerException
	{
		DbcMarketDepthManager dbcMarketDepthManager = new DbcMarketDepthManager();
		return dbcMarketDepthManager;
	}	

	@Override
	public HistoryManager createHistoryManager() throws ResourceManagerException
	{
		DbcHistoryManager dbcHistoryManager = new DbcHistoryManager();
		return dbcHistoryManager;
	}

	@Override
	public TickHistoryManager createTickHistoryManager() throws ResourceManagerException
	{
		DbcTickHistoryManager dbcTickHistoryManager = new DbcTickHistoryManager();
		return dbcTickHistoryManager;
	}
        
        @Override
        public AnalyticsManager createAnalyticsManager() throws ResourceManagerException
        {
            DbcAnalyticsManager dbcAnalyticsManager = new DbcAnalyticsManager();
            return dbcAnalyticsManager;
        }

	@Override
	public ContentManager createContentManager() throws ResourceManagerException
	{
		DbcContentManager dbcContentManager = new DbcContentManager();
		return dbcContentManager;
	}

	@Override
	public ProxyManager createProxyManager() throws ResourceManagerException
	{
		DbcProxyManager dbcProxyManager = new DbcProxyManager();
		return dbcProxyManager;
	}

	@Override
	public NewsManager createNewsManager() throws ResourceManagerException
	{
		DbcNewsManager dbcNewsManager = new DbcNewsManager();
		return dbcNewsManager;
	}
}
