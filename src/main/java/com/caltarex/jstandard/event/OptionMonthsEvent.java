/*
 * Symbol event carrying the option months for one symbol as a list of strings; the list is kept
 * and returned as passed.
 */
package com.caltarex.jstandard.event;

import java.util.List;

public class OptionMonthsEvent extends SymbolEvent
{
	private static final long serialVersionUID = 5836489382816880465L;
	
	private List<String> optionMonths;
	
	public OptionMonthsEvent(Object source, StatusEnum.TYPE statusType, String symbol, List<String> optionMonths)
	{
		super(source, statusType, symbol);
		this.optionMonths = optionMonths;
	}
	
	public List<String> getOptionMonths()
	{
		return optionMonths;
	}
}
