package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.quote.Quote;

import java.util.List;

/**
 * Stock option roots event which contains a list of stock option roots.
 * 
 */
public class StockOptionRootsEvent extends SymbolEvent {
	/**
	 * Serialization version ID.
	 */
	private static final long serialVersionUID = -8394853576361110681L;

	/**
	 * Stock option roots.
	 */
	private List<Quote> stockOptionRoots;
	
	/**
	 * Stock option root.
	 */
	private Quote stockOptionRoot;

	/**
	 * Constructor used by subclass.
	 * 
	 * @param source The source of this event.
	 * @param status The type of status.
	 * @param baseSymbol The base symbol to find roots for.
	 * @param stockOptionRoots The stock option roots.
	 * @deprecated Please use the other constructor as we expect only one root
	 *             per base symbol.
	 * @see #StockOptionRootsEvent(Object, StatusEnum.TYPE, String, Quote)
	 */
	@Deprecated
	public StockOptionRootsEvent(Object source,
		StatusEnum.TYPE status,
		String baseSymbol,
		List<Quote> stockOptionRoots) {
		super(source, status, baseSymbol);
		// Only the list is set; getStockOptionRoot returns null for events built with this
		// constructor.
		this.stockOptionRoots = stockOptionRoots;
	}

	/**
	 * Constructor used by subclass.
	 * 
	 * @param source The source of this event.
	 * @param status The type of status.
	 * @param baseSymbol The base symbol to find roots for.
	 * @param stockOptionRoot The stock option root.
	 */
	public StockOptionRootsEvent(Object source,
		StatusEnum.TYPE status,
		String baseSymbol,
		Quote stockOptionRoot) {
		super(source, status, baseSymbol);
		// Only the single root is set; getStockOptionRoots returns null for events built here.
		this.stockOptionRoot = stockOptionRoot;
	}

	/**
	 * Returns the stock option roots.
	 * 
	 * @return The list of stock option roots.
	 * @deprecated Please use the getStockOptionRoot() method as we expect only
	 *             one root per base symbol.
	 * @see #getStockOptionRoot()
	 */
	@Deprecated
	public List<Quote> getStockOptionRoots() {
		// Null unless the deprecated list constructor was used.
		return stockOptionRoots;
	}
	
	/**
	 * Returns the stock option root.
	 * 
	 * @return The stock option root.
	 */
	public Quote getStockOptionRoot() {
		// Null when the deprecated list constructor was used, since each constructor sets only one
		// of the two fields.
		return stockOptionRoot;
	}
}
