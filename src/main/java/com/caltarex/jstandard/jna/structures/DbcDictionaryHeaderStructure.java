/*
 * Decodes a fixed 22-byte little-endian header from a byte array into public fields, read in order
 * at absolute offsets, and prints them as multi-line text.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DbcDictionaryHeaderStructure   {
	/**
	 * Byte widths of the fields in read order, totalling 22.
	 */
	public static final int SIZE = 2+4+8+4+4;
	public int m_versionId;
    public int m_iReturnCode;
    public long m_turnAround;
	public long m_iFlags;
	public int m_dictionary_len;
	
	/**
	 * The data array needs at least SIZE bytes, or a read throws IndexOutOfBoundsException.
	 */
	public DbcDictionaryHeaderStructure(byte[] data)	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
        int currentPosition=0;
        
        // The mask reads the short as unsigned, so bytes FF FF give 65535 rather than -1.
        m_versionId=buffer.getShort(currentPosition)&0xffff;
        currentPosition+=2;
        m_iReturnCode=buffer.getInt(currentPosition);
        currentPosition+=4;
        m_turnAround=buffer.getLong(currentPosition);
        currentPosition+=8;
        // A 4-byte value widened to an unsigned long.
        m_iFlags=buffer.getInt(currentPosition)&0xffffffffL;
        currentPosition+=4;
        m_dictionary_len=buffer.getInt(currentPosition);
        currentPosition+=4;
        
	}
	
	public String toString() {
		final ToStringBuilder tsb = new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("m_versionId",m_versionId);
		tsb.append("m_iReturnCode",m_iReturnCode);
		tsb.append("m_turnAround",m_turnAround);
		tsb.append("m_iFlags",m_iFlags);
		tsb.append("m_dictionary_len",m_dictionary_len);
		return tsb.toString();
	}
}
