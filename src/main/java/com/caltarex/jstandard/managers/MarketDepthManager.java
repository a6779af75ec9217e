package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthListener;

/**
 *
 * Provides methods for requesting and processing Market Depth data. Supports
 * both streaming and non-streaming Market Depth data and processes responses
 * using a <b>MarketDepthListener</b>.
 *
 *
 */
public interface MarketDepthManager extends ResourceManager {

	/**
	 * Subscribe to a level 2 market depth request for the specified symbol
	 * using a MarketDepthListener object.<br> <b>Note: </b> This has been
	 * deprecated with the MarketDepthRequest argument
	 *
	 * @param symbol caltaRex symbol for which to get market depth
	 * @param listener MarketDepthListener object responsible for processing
	 * callbacks
	 * @param level requested level of market depth
	 * @deprecated Use subscribe(String symbol, MarketDepthListener listener,
	 * MarketDepthRequest marketDepthRequest) instead
	 */
	@Deprecated
	public void subscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE level);

	/**
	 * Unsubscribe from a level 2 market depth request for the specified symbol
	 * using a MarketDepthListener object and market depth level.
	 * <b>Note:</b> This has been deprecated with the MarketDepthRequest argument
	 *
	 * @param symbol caltaRex symbol to unsubscribe.
	 * @param listener MarketDepthListener object responsible for processing
	 * callbacks
	 * @param level level of market depth that was subscribed
	 * @deprecated Use unsubscribe(String symbol, MarketDepthListener listener,
	 * Long requestId) instead
	 */
	@Deprecated
	public void unsubscribe(String symbol, MarketDepthListener listener, MarketDepth.TYPE level);

	/**
	 * Subscribe to a level 2 market depth request for the specified symbol
	 * using a MarketDepthListener object.
	 *
	 * @param symbol caltaRex symbol for which to get market depth
	 * @param listener MarketDepthListener object responsible for processing
	 * callbacks
	 * @param marketDepthRequest MarketDepthRequest object that contains the
	 * request arguments
	 */
	public void subscribe(String symbol, MarketDepthListener listener, MarketDepthRequest marketDepthRequest);

	/**
	 * Unsubscribe from a level 2 market depth request for the specified symbol
	 * using a MarketDepthListener object and request ID.
	 *
	 * @param symbol caltaRex symbol to unsubscribe.
	 * @param listener MarketDepthListener object responsible for processing
	 * callbacks
	 * @param requestId ID that was given to you during subscription.
	 */
	public void unsubscribe(String symbol, MarketDepthListener listener, Long requestId);

	/**
	 * Subscribe to net order imbalance symbols using a MarketDepthListener and
	 * NetOrderImbalanceRequest objects.
	 *
	 * @param symbol caltaRex symbol for the request
	 * @param listener MarketDepthListener responsible for processing callbacks
	 * @param request NetOrderImbalanceRequest object specifying request details
	 */
	public void subscribeNetOrderSymbols(String symbol, MarketDepthListener listener, NetOrderImbalanceRequest request);

	/**
	 * Terminate a net order imbalance symbols subscription.
	 *
	 * @param symbol caltaRex symbol to unsubscribe.
	 * @param listener MarketDepthListener responsible for processing callbacks
	 * @param requestId ID of the subscription
	 */
	public void unsubscribeNetOrderSymbols(String symbol, MarketDepthListener listener, int requestId);

	/**
	 * This method is used to request for Symbol(Market Maker) MaxDepth,
	 * so that the "MarketDepthListener" can get the maxDepth supported by the
	 * reported symbols
	 *
	 * @param symbolOrModeCode String indicating the High Performance Symbol or
	 * the MMID (Mode Code/Market MAKER)
	 * @param listener MarketDepthListener to handle server responses/ errors
	 * and notifications
	 */
	public void getDepthInfo(String symbolOrModeCode, MarketDepthListener listener);
}
