/*
 * Market depth update for a symbol, carrying the depth rows, two depth-type values and a
 * turnaround, all fixed at construction.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;

import java.util.List;

public class MarketDepthEvent extends SymbolEvent
{
	private static final long serialVersionUID = -2699090713230336162L;

	private List<MarketDepth> marketDepthList;
	private MarketDepth.TYPE marketDepthType;
	private MarketDepthRequest.eDEPTH_TYPE newMarketDepthType;
	private Long turnAround;
	
	public MarketDepthEvent(Object source, StatusEnum.TYPE statusType, String symbol, MarketDepth.TYPE marketDepthType, MarketDepthRequest.eDEPTH_TYPE newMarketDepthType, List<MarketDepth> marketDepthList, Long turnAround)
	{
		super(source, statusType, symbol);
		this.marketDepthList = marketDepthList;
		this.marketDepthType = marketDepthType;
		this.newMarketDepthType = newMarketDepthType;
		this.turnAround = turnAround;
	}
	
	public List<MarketDepth> getMarketDepthList()
	{
		return marketDepthList;
	}
	
	/**
	 * Returns the older MarketDepth.TYPE value; getNewMarketDepthType returns the
	 * MarketDepthRequest.eDEPTH_TYPE value passed alongside it.
	 */
	@Deprecated
	public MarketDepth.TYPE getMarketDepthType()
	{
		return marketDepthType;
	}
	
	public MarketDepthRequest.eDEPTH_TYPE getNewMarketDepthType()
	{
		return newMarketDepthType;
	}
	
	/**
	 * Overridden to return the constructor's value, so calling the inherited setTurnAround does
	 * not change what this reports.
	 */
	@Override
	public Long getTurnAround()
	{
		return turnAround;
	}
}
