package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * CHICAGO_INFO_PRICE_FIELD_DATA structure.
 * 
 */
public class CidPriceFieldData {
	/**
	 * The sequence field
	 */
	public long m_sequence;
	
	/**
	 * The value field
	 */
	public double m_value;
	
	/**
	 * The time field
	 */
	public int m_time;
	
	/**
	 * The lineid field
	 */
	public short m_lineid;

	/**
	 * The series field
	 */
	public byte m_series;
	
	/**
	 * The flags field
	 */
	public byte m_flags;
	
	/**
	 * The qual field
	 */
	public short[] m_qual = new short[4];
	
	/**
	 * The size of a structure call object.
	 */
	public final static short size = 24;

	@Override
	public String toString() {
		// Multi-line style, one field per line in the order appended below.
		ToStringBuilder tsb = new ToStringBuilder(this,
			ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("m_sequence", this.m_sequence);
		tsb.append("m_value", this.m_value);
		tsb.append("m_time", this.m_time);
		tsb.append("m_lineid", this.m_lineid);
		// m_series is a signed byte, so a raw value of 200 prints as -56.
		tsb.append("m_series", this.m_series);
		tsb.append("m_flags", this.m_flags);
		// The qualifier array prints element by element, e.g. {3,0,0,0}.
		tsb.append("m_qual", this.m_qual);
		return tsb.toString();
	}
}
