/*
 * Symbol event carrying one informational string about market depth, delivered through
 * MarketDepthListener.onInfo or its matching onError.
 */
package com.caltarex.jstandard.event;

public class MarketDepthInfoEvent extends SymbolEvent
{
	private static final long serialVersionUID = 5820906470412907402L;

	private String info;
	
	public MarketDepthInfoEvent(Object source, StatusEnum.TYPE statusType, String symbol, String info)
	{
		super(source, statusType, symbol);
		this.info = info;
	}
	
	public String getInfo()
	{
		return info;
	}
}
