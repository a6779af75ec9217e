package com.caltarex.jstandard.managers.lightweight;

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
 * This factory creates ResourceManager objects that are specific to light
 * weight API.
 * 
 */
public class LightWeightResourceManagerFactory extends ResourceManagerFactory {

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public HistoryManager createHistoryManager()
			throws ResourceManagerException {
		throw new ResourceManagerException(
				"HistoryManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public MarketDepthManager createMarketDepthManager()
			throws ResourceManagerException {
		throw new ResourceManagerException(
				"MaketDepthManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will create a new QuoteManager implementation that is specific
	 * to light weight.
	 */
	@Override
	public QuoteManager createQuoteManager() throws ResourceManagerException {
		LightWeightQuoteManager quoteManager = new LightWeightQuoteManager();

		return quoteManager;
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public TickHistoryManager createTickHistoryManager()
			throws ResourceManagerException {
		throw new ResourceManagerException(
				"TickHistoryManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will create an authentication manager for lightweight.
	 */
	@Override
	public AuthenticationManager createAuthenticationManager()
			throws ResourceManagerException {
		AuthenticationManager authenticationManager = new LightWeightAuthenticationManager();

		return authenticationManager;
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public AnalyticsManager createAnalyticsManager()
			throws ResourceManagerException {
		throw new ResourceManagerException(
				"AnalyticsManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public ContentManager createContentManager()
			throws ResourceManagerException {
		throw new ResourceManagerException(
				"ContentManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public ProxyManager createProxyManager() throws ResourceManagerException {
		throw new ResourceManagerException(
				"ProxyManager implementation is not available for LightWeight.");
	}

	/**
	 * This method will throw ResourceManagerException for lightweight.
	 */
	@Override
	public NewsManager createNewsManager() throws ResourceManagerException {
		throw new ResourceManagerException(
				"NewsManager implementation is not available for LightWeight.");
	}
}
