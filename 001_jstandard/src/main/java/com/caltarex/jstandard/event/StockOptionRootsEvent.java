/*
 * Carries a list of option-root quotes for one symbol, along with the source and status inherited
 * through SymbolEvent; the list is stored and returned exactly as passed.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.quote.Quote;

import java.util.List;

public class StockOptionRootsEvent extends SymbolEvent
{
	private static final long serialVersionUID = -8394853576361110681L;

	private List<Quote> stockOptionRoots;
	
	public StockOptionRootsEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<Quote> stockOptionRoots)
	{
		super(source, statusType, symbol);
		this.stockOptionRoots = stockOptionRoots;
	}
	
	public List<Quote> getStockOptionRoots()
	{
		return stockOptionRoots;
	}
}
