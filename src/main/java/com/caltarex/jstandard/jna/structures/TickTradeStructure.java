/*
 * Decodes a 24-byte trade record in native byte order: a double price, two unsigned 32-bit volumes
 * widened to long, a 4-byte exchange code and 4 reserved bytes. toString omits the reserved bytes.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of the iq_tag_trade_t_platform 
 *
 */
public class TickTradeStructure {
	/**
	 * 8 + 4 + 4 + 4 + 4 = 24; TickRecordStructure slices exactly this many bytes for a trade.
	 */
	public static final int SIZE = 8 + 4 + 4 + 4 + 4;
	
	/**
	 * Leaves the numbers at zero and both byte arrays zero-filled.
	 */
	public TickTradeStructure() {
		// do nothing
	}

	/**
	 * b must hold at least SIZE bytes; offset ends at 24 after the reserved bytes.
	 */
	public TickTradeStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;
		
		//			double		dTradePrice;
		dTradePrice = bb.getDouble(offset); offset += 8;
		
		//			uint32_t		iTradeVolume;
		iTradeVolume = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		
		//			uint32_t		uCumVolume;
		uCumVolume = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		
		//			char			cTradeExchange[4];
		for(int i=0; i< cTradeExchange.length; i++, offset++)
			cTradeExchange[i] = bb.get(offset);
		
		//			char			cReserved[4];
		for(int i=0; i< cReserved.length; i++, offset++)
			cReserved[i] = bb.get(offset);

//		} iq_tag_trade_t;	
	}
	
    public double dTradePrice;
    public long iTradeVolume;
    public long uCumVolume;
    public byte[] cTradeExchange = new byte[4];
    public byte[] cReserved = new byte[4];
    
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("dTradePrice", dTradePrice);
		tsb.append("iTradeVolume", iTradeVolume);
		tsb.append("uCumVolume", uCumVolume);
		tsb.append("cTradeExchange", new String(cTradeExchange).trim());	
		return tsb.toString();
	}
}
