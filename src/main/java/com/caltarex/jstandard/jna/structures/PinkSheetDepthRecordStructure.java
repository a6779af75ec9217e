/*
 * Decodes one 72-byte depth record from a byte array into public fields, using absolute reads in
 * native byte order and explicit skips over padding. Each field's offset depends on all the
 * earlier skips, so changing one shifts the rest.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PinkSheetDepthRecordStructure {
	
	public static final int SIZE = 72;
	
	public byte[] cMMID = new byte[32]; // 32
	public byte cMarketSide; // 1
	// 7 bytes of rubish
	public double dPrice; // 8
	public long iSize; // 4
	public byte cBaseCode; // 1
	// 3 bytes of padding
	public int tTime; // 4
	public byte cOpen; // 1
	public byte cMMIDFlag; // 1
	public byte cUpdateFlag; // 1
	// 1 byte of rubish
	public boolean bEOL; // 4
	
	/**
	 * Reads bytes 0 to 67, and bytes 68 to 71 are ignored; an array shorter than 68 bytes makes a
	 * get throw IndexOutOfBoundsException.
	 */
	public PinkSheetDepthRecordStructure(byte[] data) {
		
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
        
        for(int i = 0; i  < cMMID.length; i++)
            cMMID[i] = buffer.get(currentPosition++);
        
        cMarketSide = buffer.get(currentPosition);
        currentPosition += 1;
        
        // Seven bytes of padding after the side byte at offset 32 bring dPrice to offset 40.
        currentPosition += 7;
        
        dPrice = buffer.getDouble(currentPosition);
        currentPosition += 8;
        
        // Four bytes at offset 48; getInt sign-extends into the long, so a set high bit gives a
        // negative size.
        iSize = buffer.getInt(currentPosition);
        currentPosition += 4;
        
        cBaseCode = buffer.get(currentPosition);
        currentPosition += 1;
        
        // 3 bytes of padding
        currentPosition += 3;
        
        tTime = buffer.getInt(currentPosition);
        currentPosition += 4;
        
        cOpen = buffer.get(currentPosition);
        currentPosition += 1;
        
        cMMIDFlag = buffer.get(currentPosition);
        currentPosition += 1;
        
        cUpdateFlag = buffer.get(currentPosition);
        currentPosition += 1;
        
        // 1 byte of padding
        currentPosition += 1;
	
		// The four bytes at offset 64 become true for any nonzero value, for example 1 or 256.
		bEOL = (0 != buffer.getInt(currentPosition));		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("cMMID", cMMID);
		tsb.append("cMarketSide", cMarketSide);
		tsb.append("dPrice", dPrice);
		tsb.append("iSize", iSize);
		tsb.append("cBaseCode", cBaseCode);
		tsb.append("tTime", tTime);
		tsb.append("cOpen", cOpen);
		tsb.append("cMMIDFlag", cMMIDFlag);
		tsb.append("cUpdateFlag", cUpdateFlag);
		tsb.append("bEOL", bEOL);
		return tsb.toString();
	}
	
}
