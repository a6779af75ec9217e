/*
 * Decodes one 72-byte price update record with depth from a byte array, reading each field at an
 * absolute offset in native byte order and stepping over padding. Unlike the other depth record,
 * the side byte comes first and the 32-byte ID follows it.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SM_PrimeUpdtRecordWDepthStructure {
	
	public static final int SIZE = 72;
	
	public byte cMarketSide; // fld 1 // 1 byte
	public byte[] cMMID = new byte[32]; // fld 2 // 32 bytes
	// 7 bytes of pading
	public double dPrice; // fld 3 // 8 bytes
	public long iSize; // 4 bytes fld 4
	public long iAggregateSize; // fld 5 // 4 bytes
	public byte cPriMMID; // 1 byte // fld 6
	public byte cMMMode; // 1 byte // fld 7
	// 2 bytes of padding
	public int tTime; // fld 8 // 4 bytes
	public byte cUpdateFlag; // 1 byte // fld 9
	public boolean bEOL; // 4 bytes // fld 10

	/**
	 * Reads all 72 bytes, offsets 0 through 71; a shorter array makes a get throw
	 * IndexOutOfBoundsException.
	 */
	public SM_PrimeUpdtRecordWDepthStructure(byte[] data){
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
        
		cMarketSide = buffer.get(currentPosition);
        currentPosition += 1;
		
        for(int x = 0; x  < cMMID.length; x++)
            cMMID[x] = buffer.get(currentPosition++);
        
		// 7 bytes of padding
        currentPosition += 7;
        
		// The ID ends at offset 33, so the 7 skipped bytes place dPrice at offset 40.
		dPrice = buffer.getDouble(currentPosition);
        currentPosition += 8;
		
		// iSize and iAggregateSize are signed 4-byte ints widened to long, so they keep their
		// sign.
		iSize = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		iAggregateSize = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		cPriMMID = buffer.get(currentPosition);
        currentPosition += 1;
		
		cMMMode = buffer.get(currentPosition);
        currentPosition += 1;
		
		// 2 bytes of padding
        currentPosition += 2;
		
		tTime = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		cUpdateFlag = buffer.get(currentPosition);
        // The update flag sits at offset 64; skipping 3 more lands bEOL at 68, the last four bytes
        // of SIZE.
        currentPosition += 1 + 3; // 1 byte plus 3 bytes of padding
		
		// Any nonzero four-byte value yields true.
		bEOL = (0 != buffer.getInt(currentPosition));
	}
	  
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("cMarketSide", cMarketSide);
		tsb.append("cMMID", cMMID);
		tsb.append("dPrice", dPrice);
		tsb.append("iSize", iSize);
		tsb.append("iAggregateSize", iAggregateSize);
		tsb.append("tTime", tTime);
		tsb.append("cPriMMID", cPriMMID);
		tsb.append("cMMMode", cMMMode);
		tsb.append("cUpdateFlag", cUpdateFlag);
		tsb.append("bEOL", bEOL);
		return tsb.toString();
	}
	

}
