/*
 * Decodes a fixed 324-byte reply in native byte order: four 32-bit values widened to unsigned
 * longs, an 8-byte turnaround value, a 32-byte symbol block, three ints and a 256-byte options
 * block. Byte blocks are copied raw and not decoded as text. The array must hold at least SIZE
 * bytes. toString formats the two blocks differently.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClientHistoryResponse6Structure {
	public static final int SIZE = 324;
	
	public long m_dwSessionId;
	public long m_iFlags;
	public long m_lBegin;
	public long m_lEnd;
	public long m_pTurnaround;
	public byte[] m_szSymbol = new byte[32];
	public int m_iReturnCode;
	public int m_iCount;
	public int m_uRequestOptionLen;
	public byte[] m_szOptions = new byte[256];

	public ClientHistoryResponse6Structure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		// Masking with 0xffffffffL widens the 32-bit value as unsigned, so bytes that read as int
		// -1 become 4294967295. The next three fields are widened the same way.
		m_dwSessionId = bbuffer.getInt(currentPosition) & 0xffffffffL;
		currentPosition += 4; //m_dwSessionId
		m_iFlags = bbuffer.getInt(currentPosition) & 0xffffffffL;
		currentPosition += 4; //m_iFlags
		m_lBegin = bbuffer.getInt(currentPosition) & 0xffffffffL;
		currentPosition += 4; //m_lBegin
		m_lEnd = bbuffer.getInt(currentPosition) & 0xffffffffL;
		currentPosition += 4; //m_lEnd
		// Unlike the four fields before it, this value is a full 8-byte read at offset 16, and it
		// is not masked.
		m_pTurnaround = bbuffer.getLong(currentPosition);
		currentPosition += 8; //m_pTurnaround
		
		for(int i=0; i<m_szSymbol.length; i++) {
			m_szSymbol[i] = bbuffer.get(currentPosition++);
		}
		
		m_iReturnCode = bbuffer.getInt(currentPosition);
		currentPosition += 4; //m_iReturnCode
		m_iCount = bbuffer.getInt(currentPosition);
		currentPosition += 4; //m_iCount
		m_uRequestOptionLen = bbuffer.getInt(currentPosition);
		currentPosition += 4; //m_uRequestOptionLen
		
		// All 256 bytes are copied whatever m_uRequestOptionLen says. The loop ends at offset 324,
		// equal to SIZE.
		for(int i=0; i<m_szOptions.length; i++) {
			m_szOptions[i] = bbuffer.get(currentPosition++);
		}
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("m_dwSessionId", m_dwSessionId);
		tsb.append("m_iFlags", m_iFlags);
		tsb.append("m_lBegin", m_lBegin);
		tsb.append("m_lEnd", m_lEnd);
		tsb.append("m_pTurnaround", m_pTurnaround);
		// Arrays.toString gives a text such as [65, 0, 0, ...], while m_szOptions below is passed
		// as the raw array and formatted by the builder's array style.
		tsb.append("m_szSymbol", Arrays.toString(m_szSymbol));
		tsb.append("m_iReturnCode", m_iReturnCode);
		tsb.append("m_iCount", m_iCount);
		tsb.append("m_uRequestOptionLen", m_uRequestOptionLen);
		tsb.append("m_szOptions", m_szOptions);
		return tsb.toString();
	}
}
