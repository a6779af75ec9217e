package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of rsp_tserver_t_platform
 * 
 */
public class TickServerResponseMxStructure {
	/**
	 * Sum of the field widths with Pointer.SIZE for the data slot; on a 64-bit JVM Pointer.SIZE is
	 * 8 and the total is 352.
	 */
	public static final int SIZE = 4 + 4 + 4 + 4 + 4 + 4 + 8 + 32 + 4 + 4 + 4 + 8 + Pointer.SIZE + 4 + 256;

	/*
		typedef struct { //tag 201
		uint32_t			m_dwSessionId;			// Request session id
		uint32_t			m_iSegmentNum;			// Server random number
		uint32_t			m_iFlags;
		time_t				m_tBegin;
		time_t				m_tEnd;
		uint32_t			m_iBarLength;
		timeval_t_platform*	m_pTurnaround;
		char				m_szSymbol[32];
		int32_t				m_iReturnCode;
		int32_t				m_iCount;
		int32_t				m_iDataSize;
		timeval_servertime_t* m_pServerTurnaround;
		unsigned char		m_pData[1];
		int32_t				m_uRequestOptionLen;
		char				m_szOptions[256];
	} rsp_tserver_t_platform;	
	 */
	
	public long m_dwSessionId;
	public long m_iSegmentNum;
	public int m_iFlags;
	public long m_tBegin;
	public long m_tEnd;
	public long m_iBarLength;
	public long m_pTurnaround;
	/**
	 * Symbol bytes as received; toString trims their NUL and space padding.
	 */
	public byte[] m_szSymbol = new byte[32];
	public int m_iReturnCode;
	public int m_iCount;
	public int m_iDataSize;
	public long m_pServerTurnaround;
	
	/**
	 * The constructor always sets this to Pointer.NULL and only skips Pointer.SIZE bytes, so no
	 * payload is reachable through this object.
	 */
	public Pointer m_pData;
	
	public int m_uRequestOptionLen;
	public byte[] m_szOptions = new byte[256];

	/**
	 * Walks a running offset in native byte order; b needs at least SIZE bytes. Unsigned 32-bit
	 * fields are masked into longs so values above 2147483647 stay positive.
	 */
	public TickServerResponseMxStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;

		//	uint32_t			m_dwSessionId;			// Request session id
		m_dwSessionId = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;

		//	uint32_t			m_iSegmentNum;			// Server random number
		m_iSegmentNum = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;

		//	uint32_t			m_iFlags;
		m_iFlags = bb.getInt(offset); offset += 4;

		//	uint32_t				m_tBegin;
		m_tBegin = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;

		//	uint32_t				m_tEnd;
		m_tEnd = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;

		//	uint32_t			m_iBarLength;
		m_iBarLength = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;

		//	timeval_t_platform*		m_pTurnaround;
		m_pTurnaround = bb.getLong(offset); offset += 8;

		//	char				m_szSymbol[32];
		for(int i=0; i< m_szSymbol.length; i++, offset++)
			m_szSymbol[i] = bb.get(offset);

		//	int32_t				m_iReturnCode;
		m_iReturnCode = bb.getInt(offset); offset += 4;

		//	int32_t				m_iCount;
		m_iCount = bb.getInt(offset); offset += 4;

		//	int32_t				m_iDataSize;
		m_iDataSize = bb.getInt(offset); offset += 4;

		//	timeval_servertime_t* m_pServerTurnaround;
		m_pServerTurnaround = bb.getLong(offset); offset += 8;

		//	unsigned char		m_pData[1];
		m_pData = Pointer.NULL; offset += Pointer.SIZE;

		//	int32_t				m_uRequestOptionLen;
		m_uRequestOptionLen = bb.getInt(offset); offset += 4;

		//	char				m_szOptions[256];
		for(int i=0; i< m_szOptions.length; i++, offset++)
			m_szOptions[i] = bb.get(offset);

		//	} rsp_tserver_t_platform;	
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		
		tsb.append("session", m_dwSessionId);
		tsb.append("segmentno", m_iSegmentNum);
		tsb.append("flags", m_iFlags);
		tsb.append("begin", m_tBegin);
		tsb.append("m_tEnd", m_tEnd);
		tsb.append("barlength", m_iBarLength);
		tsb.append("m_pTurnaround", m_pTurnaround);
		// new String decodes with the platform default charset before trimming.
		tsb.append("m_szSymbol", new String(m_szSymbol).trim());
		tsb.append("m_iReturnCode", m_iReturnCode);
		tsb.append("m_iCount", m_iCount);
		tsb.append("m_iDataSize", m_iDataSize);
		tsb.append("m_pServerTurnaround", m_pServerTurnaround);
		tsb.append("m_pData", m_pData);
		tsb.append("m_uRequestOptionLen", m_uRequestOptionLen);
		tsb.append("m_szOptions", m_szOptions);
		tsb.append("m_szOptions", new String(m_szOptions).trim());
		
		return tsb.toString();
	}

}
