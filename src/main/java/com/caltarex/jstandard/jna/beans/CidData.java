package com.caltarex.jstandard.jna.beans;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * CHICAGO_INFO_DATA structure.
 * 
 */
public class CidData {
	/**
	 * The sequence field
	 */
	public long m_sequence;
	
	/**
	 * The lineid field
	 */
	public int m_lineid;
	
	/**
	 * The series field
	 */
	public short m_series;
	
	/**
	 * The flags field
	 */
	public short m_flags;
	
	/**
	 * The beacon field
	 */
	public int m_beacon;
	
	/**
	 * The exgtime field
	 */
	public int m_exgtime;
	
	/**
	 * The secqual field
	 */
	public short[] m_secqual = new short[4];
	
	/**
	 * The size of a structure call object.
	 */
	public final static short size = 20;

	@Override
	public String toString() {
		// Multi-line style puts each field on its own line, in the order appended below.
		ToStringBuilder tsb = new ToStringBuilder(this,
			ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("m_sequence", this.m_sequence);
		tsb.append("m_lineid", this.m_lineid);
		tsb.append("m_series", this.m_series);
		tsb.append("m_flags", this.m_flags);
		tsb.append("m_beacon", this.m_beacon);
		tsb.append("m_exgtime", this.m_exgtime);
		// The array is printed element by element, e.g. {1,2,0,0}, not as an object reference.
		tsb.append("m_secqual", this.m_secqual);
		return tsb.toString();
	}
}
