package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsListener;

/**
 * This manager facilitates subscribing and unsubscribing to streaming quotes.
 * Parsing and receiving replies are also handled here. 
 * 
 *
 */
public interface QuoteManager extends ResourceManager {

	/**
	 * This method is used for requesting/subscribing to a streaming quote. methods
	 * caltaRex streaming quote without specifying a QuoteRequest object. 
	 * 
	 * @param symbol caltaRex Symbol whose quotes are to be requested.
	 * @param listener Quote Listener to handle server responses when the snapshot is
	 *            recieved.
	 */
	public void subscribe(String symbol, QuoteListener listener);

	/**
	 * This method provides methods for unsubscribing from a streaming quote request.
	 * 
	 * @param symbol caltaRex Symbol from request to termonate.
	 * @param listener Quote Listener to handle server responses when the snapshot is
	 *            recieved.
	 */
	public void unsubscribe(String symbol, QuoteListener listener);

	/**
	 * Request streaming quotes for a list of chained symbols for the specified symbol.
	 * 
	 * @param symbol caltaRex Symbol for which to request chained symbols.
	 * @param quoteRequestListener Streaming listener object.
	 * @param request QuoteRequest object defining request parameters.
	 */
	public void subscribeChain(String symbol, QuoteListener quoteRequestListener, QuoteRequest request);

	/**
	 * Terminate a request for streaming quotes for a list of chained symbols for the specified symbol
	 * @param symbol caltaRex Symbol for which to stop chained symbol quotes.
	 * @param quoteRequestListener Listener for callbacks
	 * @param request Quote request object defining request arguments
	 */
	public void unsubscribeChain(String symbol, QuoteListener quoteRequestListener, QuoteRequest request);

	/**
	 * Request a snapshot of streaming quote data for the specified symbol.
	 * 
	 * @param symbol caltaRex symbol for which to requst data.
	 * @param quoteRequestListener Listener to process the results of this request.
	 * @param request QuoteReques object detailing request parameters.
	 */
	public void request(String symbol, QuoteRequestListener quoteRequestListener, QuoteRequest request);

	/**
	 * Request a snapshot of streaming quote data for the specified symbols.
	 * 
	 * @param symbols caltaRex symbols for which to request data.
	 * @param quoteRequestListener Listener to process the results of this request.
	 * @param request QuoteRequest object detailing request parameters.
	 */
	public void request(String[] symbols, QuoteRequestListener quoteRequestListener, QuoteRequest request);

	/**
	 * Request root symbols for a stock option along with descriptions.
	 * 
	 * @param symbol caltaRex symbol for which to get options roots.
	 * @param listener Listender to process the results of this request.
	 */
	public void requestStockOptionRoots(String symbol, StockOptionRootsListener listener);

	/**
	 * Request option months for the given caltaRex Stock Option Root Symbol
	 * 
	 * @param rootSymbol caltaRex Stock Option Root symbol
	 * @param listener Listener to get the option months that's available for the Stock Option Root.
	 * @param request Quote request object detailing request parameters.
	 */
	public void requestOptionMonths(String rootSymbol, OptionMonthsListener listener,
			QuoteRequest request);

	/**
	 * Perfor a key lookup for all symbols that closely matches the given keyword.
	 * 
	 * @param symbol caltaRex symbol for which to match
	 * @param lookupType Lookup type
	 * @param listener Listener to get the key lookup results
	 */
	public void keyLookup(String symbol, LOOKUPTYPE lookupType, QuoteKeyListener listener);
}
