/*
 * Decodes a quote record from a byte array: bid and ask prices and sizes, four-byte exchange
 * codes, and groups of qualifier bytes widened to unsigned shorts. All reads are absolute and in
 * native byte order, and the cursor runs straight through with no padding skips.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TickQuoteCIDStructure {
	
	public static final int SIZE = 48;

	public double dBidPrice;
	public double dAskPrice;
	public int iBidSize;
	public int iAskSize;
	public byte[] cBidExchange = new byte[4];
	public byte[] cAskExchange = new byte[4];
	public short[] bidqualifiers = new short[4];
	public short[] bidvolqualifiers = new short[2];
	public short[] askqualifiers = new short[4];
	public short[] askvolqualifiers = new short[2];
	
	/**
	 * Reads offsets 0 through 43 of the 48-byte SIZE; an array shorter than 44 bytes makes a get
	 * throw IndexOutOfBoundsException.
	 */
	public TickQuoteCIDStructure(byte[] data_) {
        ByteBuffer buffer = ByteBuffer.wrap(data_);
        buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
        
        dBidPrice = buffer.getDouble(currentPosition);
        currentPosition += 8;
        
        dAskPrice = buffer.getDouble(currentPosition);
        currentPosition += 8;
        
        iBidSize = buffer.getInt(currentPosition);
        currentPosition += 4;
        
        iAskSize = buffer.getInt(currentPosition);
        currentPosition += 4;                
        
        // Exchange codes are 4 raw bytes each, at offsets 24 and 28.
        for(int x = 0; x  < cBidExchange.length; x++)
        	cBidExchange[x] = buffer.get(currentPosition++);
        
        for(int x = 0; x  < cAskExchange.length; x++)
        	cAskExchange[x] = buffer.get(currentPosition++);        

        // qualifiers are stored as unsigned single bytes
        for(int x = 0; x  < bidqualifiers.length; x++)
        	bidqualifiers[x] = (short) (buffer.get(currentPosition++) & 0xFF);
        
        // Bid volume qualifiers sit at offsets 36 to 37, then ask qualifiers at 38 to 41 and ask
        // volume qualifiers at 42 to 43.
        for(int x = 0; x  < bidvolqualifiers.length; x++)
        	bidvolqualifiers[x] = (short) (buffer.get(currentPosition++) & 0xFF); 
        
        for(int x = 0; x  < askqualifiers.length; x++)
        	askqualifiers[x] = (short) (buffer.get(currentPosition++) & 0xFF);
        
        for(int x = 0; x  < askvolqualifiers.length; x++)
        	askvolqualifiers[x] = (short) (buffer.get(currentPosition++) & 0xFF);
 	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("dBidPrice", dBidPrice);
		tsb.append("dAskPrice", dAskPrice);
		tsb.append("iBidSize", iBidSize);
		tsb.append("iAskSize", iAskSize);
		// The bytes are decoded with the platform default charset, and trim drops leading and
		// trailing characters up to space, including NUL padding, so a code of "Q" followed by
		// three zero bytes prints as Q.
		tsb.append("cBidExchange", new String(cBidExchange).trim());
		tsb.append("cAskExchange", new String(cAskExchange).trim());
		tsb.append("bidqualifiers", bidqualifiers);
		tsb.append("bidvolqualifiers", bidvolqualifiers);
		tsb.append("askqualifiers", askqualifiers);
		tsb.append("askvolqualifiers", askvolqualifiers);
		return tsb.toString();
	}
	
}
