/*
 * Decodes one 32-byte bid/ask quote record from a byte array in the platform's native byte order.
 * The constructor reads fields at fixed offsets: two 8-byte doubles, two 4-byte ints, then two
 * 4-byte exchange-code arrays. toString renders the decoded values.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of the iq_tag_quote_t_platform 
 * 
 */
public class TickQuoteStructure {
	/**
	 * 8 + 8 + 4 + 4 + 4 + 4 = 32 bytes; TickRecordStructure copies exactly this many bytes before
	 * constructing a quote.
	 */
	public static final int SIZE = 8 + 8 + 4 + 4 + 4 + 4;
	
	/*
	 		typedef struct {
	 			double	dBidPrice;
				double	dAskPrice;
				uint32_t	iBidSize;
				uint32_t	iAskSize;
				char	cBidExchange[4];
				char	cAskExchange[4];	
			} iq_tag_quote_t_platform;
	 */

    public double dBidPrice;       
    public double dAskPrice;       
    public int    iBidSize;              
    public int    iAskSize;
    public byte[] cBidExchange = new byte[4];
    public byte[] cAskExchange = new byte[4];
    
    
    
	/**
	 * b must hold at least SIZE bytes, or an absolute get throws IndexOutOfBoundsException;
	 * absolute gets leave the buffer position unchanged, so offset is advanced by hand.
	 */
	public TickQuoteStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;
		
		dBidPrice = bb.getDouble(offset); offset += 8;
		dAskPrice = bb.getDouble(offset); offset += 8;
		iBidSize = bb.getInt(offset); offset += 4;
		iAskSize = bb.getInt(offset); offset += 4;
		
		// The bid code fills bytes 24 to 27 and the ask code bytes 28 to 31.
		for(int i=0; i< cBidExchange.length; i++) {
			cBidExchange[i] = bb.get(offset);
			offset++;
		}
		
		for(int i = 0; i < cAskExchange.length; i++) {
			cAskExchange[i] = bb.get(offset);
			offset++;
		}
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("dBidPrice", dBidPrice);
		tsb.append("dAskPrice", dAskPrice);
		tsb.append("iBidSize", iBidSize);
		tsb.append("iAskSize", iAskSize);
		// trim() strips trailing NUL padding, since it removes all characters at or below a space.
		tsb.append("cBidExchange", new String(cBidExchange).trim());
		tsb.append("cAskExchange", new String(cAskExchange).trim());	
		return tsb.toString();
	}

}
