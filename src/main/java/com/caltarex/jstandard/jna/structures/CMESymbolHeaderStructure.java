/*
 * Decodes a short native-order header of two ints at offsets 0 and 4 and two single bytes at
 * offsets 8 and 9. With a SIZE-byte array, offsets 10 and 11 are not read.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CMESymbolHeaderStructure {
	public static final int SIZE = 12;
	
	public int MarketOpenFlag;
	public int AddUpdateFlag;
	public byte cExchgType;
	public byte cSymType;
	
	public CMESymbolHeaderStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		MarketOpenFlag = bbuffer.getInt(currentPosition);
		currentPosition += 4; //MarketOpenFlag
		AddUpdateFlag = bbuffer.getInt(currentPosition);
		currentPosition += 4; //AddUpdateFlag
		cExchgType = bbuffer.get(currentPosition);
		// The two byte fields are adjacent with no padding, so cSymType is read from offset 9.
		++currentPosition; //cExchgType
		cSymType = bbuffer.get(currentPosition);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("MarketOpenFlag", MarketOpenFlag);
		tsb.append("AddUpdateFlag", AddUpdateFlag);
		tsb.append("cExchgType", cExchgType);
		tsb.append("cSymType", cSymType);
		return tsb.toString();
	}
}
