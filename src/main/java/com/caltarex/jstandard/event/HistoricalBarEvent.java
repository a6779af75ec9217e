/*
 * Carries one batch of historical bars for a symbol. The lastHistoricalBarList flag starts false
 * and changes only through its setter after construction.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.List;

public class HistoricalBarEvent extends SymbolEvent
{
	private static final long serialVersionUID = -160279397895391318L;

	private List<HistoricalBar> historicalBarList;
	private boolean lastHistoricalBarList = false;
	
	public HistoricalBarEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<HistoricalBar> historicalBarList)
	{
		super(source, statusType, symbol);
		this.historicalBarList = historicalBarList;
	}
	
	public List<HistoricalBar> getHistoricalBarList()
	{
		return historicalBarList;
	}

	/**
	 * A producer must call this before passing the event on, or consumers will read the flag as
	 * false.
	 */
	public void setLastHistoricalBarList(boolean lastHistoricalBarList)
	{
		this.lastHistoricalBarList = lastHistoricalBarList;
	}

	public boolean isLastHistoricalBarList()
	{
		return lastHistoricalBarList;
	}
}
