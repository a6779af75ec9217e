package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * CHICAGO_INFO_FIELD_DATA structure.
 * 
 */
public class CidFieldData {
	/**
	 * The value field
	 */
	public double m_value;
	
	/**
	 * The size field
	 */
	public double m_size;
	
	/**
	 * The time field
	 */
	public int m_time;
	
	/**
	 * The sequence field
	 */
	public long m_sequence;
	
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
	 * The exg field
	 */
	public byte[] m_exg = new byte[4];
	
	/**
	 * The size of a structure call object.
	 */
	public final static short size = 36;
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
			ToStringStyle.MULTI_LINE_STYLE);
		// Doubles print in Java's default form, e.g. 1.5 or 1.0E10.
		tsb.append("m_value", this.m_value);
		tsb.append("m_size", this.m_size);
		tsb.append("m_time", this.m_time);
		tsb.append("m_sequence", this.m_sequence);
		tsb.append("m_lineid", this.m_lineid);
		// Byte fields print as signed values, so a raw 0xFF shows as -1.
		tsb.append("m_series", this.m_series);
		tsb.append("m_flags", this.m_flags);
		tsb.append("m_qual", this.m_qual);
		// The byte array prints as numbers, e.g. {65,0,0,0}, not as characters.
		tsb.append("m_exg", this.m_exg);
		return tsb.toString();
	}
}
