/*
 * Status type contract with a single enum, TYPE, whose numeric code is its ordinal: SUCCESS 0,
 * ERROR 1, OTHER 2.
 */
package com.caltarex.jstandard.event;

public interface StatusEnum<T extends Enum<?>>
{
	public T get();
	public int code();
	public StatusEnum<?> find(int status);
	
	public enum TYPE implements StatusEnum<TYPE>
	{
		SUCCESS,
		ERROR,
		OTHER;

		/**
		 * Codes follow declaration order, so reordering or inserting constants changes the numbers
		 * callers see.
		 */
		public int code() {
			return ordinal();
		}
		
		/**
		 * Linear scan of the values; an unmatched code such as 7 or -1 returns OTHER instead of
		 * failing.
		 */
		public StatusEnum<?> find(int status) {
			for (TYPE s : TYPE.values())
			{
				if (s.code() == status)
				{
					return s;
				}
			}
	
			return OTHER;
		}
		
		public TYPE get()
		{
			return this;
		}
	}
}
