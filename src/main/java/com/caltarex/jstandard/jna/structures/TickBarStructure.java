/*
 * Decodes one 56-byte tick bar from a byte array: time, bar length, flags, open, high, low and
 * last prices, and volume, read at absolute offsets in native byte order. getDate turns the stored
 * seconds into a Date for toString.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TickBarStructure {
		
	public static final int SIZE = 56;

	public int tTime; // 4
	public int iBarLength; // 4
	public long uFlags; // 4
    // padding 4 bytes
	public double dOpen; // 8
	public double dHigh; // 8
	public double dLow; // 8
	public double dLast; // 8
	public long iVolume; // 8

	/**
	 * Reads all 56 bytes; a shorter array makes a get throw IndexOutOfBoundsException.
	 */
	public TickBarStructure(byte[] data_) {
		
        ByteBuffer buffer = ByteBuffer.wrap(data_);
        buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
		
        tTime = buffer.getInt(currentPosition);
		currentPosition += 4;
		
		iBarLength = buffer.getInt(currentPosition);
		currentPosition += 4;
		
		// The mask keeps the 4 bytes unsigned: bits that getInt returns as -1 become 4294967295.
		uFlags = buffer.getInt(currentPosition) & 0xffffffffL; 
		currentPosition += 4;
		
		currentPosition += 4; // padding
		
		// After 12 bytes of ints and 4 of padding, the prices start at offset 16, then 24, 32 and
		// 40, with the 8-byte volume at 48.
		dOpen = buffer.getDouble(currentPosition);
		currentPosition += 8;
		
		dHigh = buffer.getDouble(currentPosition);
		currentPosition += 8;
		
		dLow = buffer.getDouble(currentPosition);
		currentPosition += 8;

		dLast = buffer.getDouble(currentPosition);
		currentPosition += 8;
	
		iVolume = buffer.getLong(currentPosition);
		currentPosition += 8;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("tTime", getDate());
		tsb.append("iBarLength", iBarLength);
		tsb.append("uFlags", uFlags);
		tsb.append("dOpen", dOpen);
		tsb.append("dHigh", dHigh);
		tsb.append("dLow", dLow);
		tsb.append("dLast", dLast);
		tsb.append("iVolume", iVolume);
		return tsb.toString();
	}

    /**
     * Returns the structure's date/time as a Date object
     * @return The date/time.
     */
    public Date getDate() {
        try {
            // tTime holds seconds; multiplying by 1000L does the math in long, so 2000000000
            // seconds becomes 2000000000000 ms without int overflow.
            return new Date(tTime * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }
	
}
