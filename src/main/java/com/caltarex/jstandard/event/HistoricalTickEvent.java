/*
 * Generic event carrying a list of historical items of type T for a symbol, so one class serves
 * each response kind in HistoricalTickListener. The server turnaround and the last-batch flag are
 * set after construction and stay null and false until then.
 */
package com.caltarex.jstandard.event;

import java.util.List;

public class HistoricalTickEvent<T> extends SymbolEvent
{
	private static final long serialVersionUID = -3113885925852349666L;

	private List<T> historicalTickList;
	/**
	 * Separate from the turnAround inherited from StatusEvent; getTurnAround never reads this
	 * field.
	 */
	private Long serverTurnAround;
	private boolean lastHistoricalTickList = false;
	
	public HistoricalTickEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<T> historicalTickList)
	{
		super(source, statusType, symbol);
		this.historicalTickList = historicalTickList;
	}
	
	public List<T> getHistoricalTickList()
	{
		return historicalTickList;
	}
	
	public void setServerTurnAround(Long serverTurnAround)
	{
		this.serverTurnAround = serverTurnAround;
	}
	
	public Long getServerTurnAround()
	{
		return serverTurnAround;
	}
	
	public void setLastHistoricalTickList(boolean lastHistoricalTickList)
	{
		this.lastHistoricalTickList = lastHistoricalTickList;
	}

	public boolean isLastHistoricalTickList()
	{
		return lastHistoricalTickList;
	}
}
