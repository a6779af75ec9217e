/*
 * Status event pairing a lookup key with the values found for it; the key-only constructor leaves
 * values null.
 */
package com.caltarex.jstandard.event;

public class KeyLookupEvent extends StatusEvent
{
	private static final long serialVersionUID = 1556667781023246048L;

	private String key;
	private String[] values;
	
	public KeyLookupEvent(Object source, StatusEnum.TYPE status, String key)
	{
		super(source, status);
		this.key = key;
	}
	
	public KeyLookupEvent(Object source, StatusEnum.TYPE status, String key, String[] values)
	{
		this(source, status, key);
		this.values = values;
	}
	
	public String getKey()
	{
		return key;
	}
	
	/**
	 * Returns the first value only. It throws NullPointerException when values is null and
	 * ArrayIndexOutOfBoundsException when the array is empty.
	 */
	public String getValue()
	{
		return values[0];
	}
	
	public String[] getValues()
	{
		return values;
	}
}
