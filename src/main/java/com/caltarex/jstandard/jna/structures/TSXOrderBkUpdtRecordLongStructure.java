/*
 * Decodes one 72-byte order book update record from a byte array into public fields. Reads use
 * absolute offsets in native byte order, and the cursor also advances over padding so that the
 * double and the later ints land on their aligned offsets. toString reports the order number bytes
 * under the label iOrderNumber.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TSXOrderBkUpdtRecordLongStructure {
	
	public static final int SIZE = 72;
	
	public int iBrokerNumber; // 4 // fld 1
	public byte[] cOrderNumber = new byte[32]; // fld 2 // 32 bytes
	public byte cMarketSide; // fld 3 // 1 byte
	// 3 bytes of padding

	public double dPrice; // fld 4 // 8 bytes
	public long iSize; // fld 5 // 4 bytes
	public byte cReason; // fld 6 // 1 byte
	public byte cExchageID; // fld 7 // 1 byte
	public byte cBaseCode; // fld 8 // 1 byte
	// 1 bytes of padding
	public int tTime; // fld 9 // 4 bytes
	public byte cUpdateFlag; // fld 10 // 1 byte
	// 3 bytes of padding
	public boolean bEOL; // fld 11 // 4 bytes

	/**
	 * Reads offsets 0 through 67, and bytes 68 to 71 are not read; the array needs at least 68
	 * bytes or a get throws IndexOutOfBoundsException.
	 */
	public TSXOrderBkUpdtRecordLongStructure(byte[] data){
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.nativeOrder());
        
        int currentPosition = 0;
		iBrokerNumber = buffer.getInt(currentPosition);
        currentPosition += 4;
		for(int i = 0; i  < cOrderNumber.length; i++)
		    cOrderNumber[i] = buffer.get(currentPosition++);
		
		cMarketSide = buffer.get(currentPosition);
        currentPosition += 1;
        
        // 3 bytes of padding
        currentPosition += 3;
		
		// The 4-byte broker number, the 32-byte order number and the side byte end at offset 37;
		// skipping 3 puts dPrice at 40.
		dPrice = buffer.getDouble(currentPosition);
        currentPosition += 8;
		
		iSize = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		cReason = buffer.get(currentPosition);
        currentPosition += 1;
		
		cExchageID = buffer.get(currentPosition);
        currentPosition += 1;
		
		cBaseCode = buffer.get(currentPosition);
        currentPosition += 1;
		
		// 1 bytes of padding
        currentPosition += 1;
		
		// Three single bytes at offsets 52 to 54 and one padding byte bring tTime to offset 56.
		tTime = buffer.getInt(currentPosition);
        currentPosition += 4;
		
		cUpdateFlag = buffer.get(currentPosition);
        currentPosition += 1;
		
		// 3 bytes of padding
        currentPosition += 3;
		
		// bEOL at offset 64 is true for any nonzero four-byte value.
		bEOL = (0 != buffer.getInt(currentPosition));		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("iBrokerNumber", iBrokerNumber);
		tsb.append("iOrderNumber", cOrderNumber);
		tsb.append("cMarketSide", cMarketSide);
		tsb.append("dPrice", dPrice);
		tsb.append("iSize", iSize);
		tsb.append("cReason", cReason);
		tsb.append("cExchageID", cExchageID);
		tsb.append("cBaseCode", cBaseCode);
		tsb.append("tTime", tTime);
		tsb.append("cUpdateFlag", cUpdateFlag);
		tsb.append("bEOL", bEOL);
		return tsb.toString();
	}
	
}
