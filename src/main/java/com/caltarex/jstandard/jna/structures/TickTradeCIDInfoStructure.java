/*
 * Decodes a trade-info record from a byte array in native byte order. It reads a double price, two
 * unsigned 32-bit values widened to long, and a 4-byte exchange code; toString prints them.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of the iq_tag_trade_cid_info_t_platform 
 * 
 */
public class TickTradeCIDInfoStructure {
	/**
	 * The reads cover 8 + 4 + 4 + 4 = 20 bytes; the last 4 of the 24 are never read.
	 * TickRecordCIDStructure advances its offset by this value.
	 */
	public static final int SIZE = 24;
	
	/**
	 * b needs at least 20 bytes for the reads below to succeed.
	 */
	public TickTradeCIDInfoStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;
		
		//			double			dTradePrice;
		dTradePrice = bb.getDouble(offset); offset += 8;
		
		//			uint32_t		iTradeVolume;
		iTradeVolume = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;
		
		//			uint32_t		uPrevSeq;
		uPrevSeq = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		
		//			char			cTradeExchange[4];
		for(int i=0; i< cTradeExchange.length; i++, offset++)
			cTradeExchange[i] = bb.get(offset);
		
		//		} iq_tag_trade_cid_info_t_platform;
	}
	
    public double dTradePrice;                       //Single trade price
    /**
     * Held as long so the full unsigned 32-bit range fits; for example, all-ones bytes give
     * 4294967295, not -1.
     */
    public long iTradeVolume;                    //Single trade volume
    public long uPrevSeq;
    public byte[] cTradeExchange = new byte[4];       //single trade exchange code
    
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("dTradePrice", dTradePrice);
		tsb.append("iTradeVolume", iTradeVolume);
		tsb.append("uPrevSeq", uPrevSeq);
		tsb.append("cTradeExchange", new String(cTradeExchange).trim());	
		return tsb.toString();
	}
}
