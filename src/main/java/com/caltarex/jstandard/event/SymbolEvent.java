/*
 * Status event tied to one or more symbols. The single-symbol constructor wraps the symbol in a
 * one-element array, so both constructors share getSymbol and getSymbols.
 */
package com.caltarex.jstandard.event;

public abstract class SymbolEvent extends StatusEvent
{
	private static final long serialVersionUID = 690854435278167853L;
	
	private String[] symbols;
	
	public SymbolEvent(Object source, StatusEnum.TYPE statusType, String symbol) 
	{
		super( source, statusType );
		this.symbols = new String[ 1 ];
		this.symbols[ 0 ] = symbol;
	}

	public SymbolEvent(Object source, StatusEnum.TYPE statusType, String[] symbols) 
	{
		super( source, statusType );
		this.symbols = symbols;
	}
	
	/**
	 * Returns the first symbol; an empty array passed to the array constructor makes this throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSymbol() 
	{
		return symbols[ 0 ];
	}

	public String[] getSymbols() 
	{
		return symbols;
	}
}
