/*
 * Symbol event carrying a list of net order imbalance records, received by MarketDepthListener
 * through its NetOrderImbalanceEvent overloads of onUpdate and onError. The list is stored as
 * passed and has no setter.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;

import java.util.List;

public class NetOrderImbalanceEvent extends SymbolEvent
{
	private static final long serialVersionUID = 5570593821081985114L;
	
	private List<NetOrderImbalanceRecord> netOrderImbalanceList;
	
	public NetOrderImbalanceEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<NetOrderImbalanceRecord> netOrderImbalanceList)
	{
		super(source, statusType, symbol);
		this.netOrderImbalanceList = netOrderImbalanceList;
	}
	
	public List<NetOrderImbalanceRecord> getNetOrderImbalanceList()
	{
		return netOrderImbalanceList;
	}
}
