/*
 * Decodes one fixed-size order book record from a raw byte array into public fields, reading each
 * value at an absolute offset in the host's native byte order. The constructor does all the
 * decoding at once, and toString only formats the decoded fields. The offsets follow a C-style
 * layout, so the padding skips are part of the format and moving one shifts every later field.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class OrderBookRecordStructure {
	
	/**
	 * Record length in bytes; the constructor reads only up to offset 104, so the last 7 bytes are
	 * never read.
	 */
	public static final int SIZE = 112;
	
	public byte[] orderNumber = new byte[32];
	public int marketSide;
	public double price;
	public byte baseCode;
	public long size;
	public int time;
	public int flags;
	public int action;
	public int brokerID;
	public byte[] originator = new byte[32];
	public byte exchangeID;

	/**
	 * The array must hold at least 105 bytes, or an absolute get throws IndexOutOfBoundsException.
	 */
	public OrderBookRecordStructure(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
        
        for(int i = 0; i  < orderNumber.length; i++)
            orderNumber[i] = buffer.get(currentPosition++);
        
        marketSide = buffer.getInt(currentPosition);
        // Skipping 8 puts price at offset 40, an 8-byte boundary: 32 bytes of order number, 4 of
        // side, 4 of padding.
        currentPosition += 8;    // int plus 4 bytes of padding
        
		
        price = buffer.getDouble(currentPosition);
        currentPosition += 8;    
        
        baseCode = buffer.get(currentPosition);
        currentPosition += 1;
        
        currentPosition += 3;   // 3 bytes of padding
		
		size = buffer.getInt(currentPosition);
        currentPosition += 4;
        
		time = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		flags = buffer.getInt(currentPosition);
        currentPosition += 4;
        
		action = buffer.getInt(currentPosition);
        currentPosition += 4;
        
		brokerID = buffer.getInt(currentPosition);
        currentPosition += 4;
		
        for(int i = 0; i  < originator.length; i++)
            originator[i] = buffer.get(currentPosition++);
		
        exchangeID = buffer.get(currentPosition);
	}
	  
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("orderNumber", orderNumber);
		tsb.append("marketSide", marketSide);
		tsb.append("price ", price);
		tsb.append("baseCode", baseCode);
		tsb.append("size", size);
		tsb.append("flags", flags);
		tsb.append("action", action);
		tsb.append("brokerID", brokerID);
		tsb.append("originator", originator);
		tsb.append("exchangeID", exchangeID);
		return tsb.toString();
	}
	
}
