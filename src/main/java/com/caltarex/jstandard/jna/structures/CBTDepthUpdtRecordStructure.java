package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A 32-byte native record. The last field read ends at offset 32.
 */
public class CBTDepthUpdtRecordStructure {
	public static final int SIZE = 32;

	public int iPriceID;
	public byte cMarketSide;
	public long dPrice;
	public long iSize;
	public byte cBaseCode;
	public int tTime;
	public byte cUpdateFlag;
	public boolean bEOL;
	
	public CBTDepthUpdtRecordStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		iPriceID = bbuffer.getInt(currentPosition);
		currentPosition += 4; //iPriceID
		cMarketSide = bbuffer.get(currentPosition);
		currentPosition += 1; //cMarketSide
		// The three bytes after cMarketSide are skipped so that the next int starts at offset 8.
		currentPosition += 3; //padding
		// A 4-byte int is read here and widened to long, so negative values keep their sign. iSize
		// is read the same way.
		dPrice = bbuffer.getInt(currentPosition);
		currentPosition += 4; //dPrice
		iSize = bbuffer.getInt(currentPosition);
		currentPosition += 4; //iSize
		cBaseCode = bbuffer.get(currentPosition);
		currentPosition += 1; //cBaseCode
		currentPosition += 3; //padding
		tTime = bbuffer.getInt(currentPosition);
		currentPosition += 4; //tTime
		cUpdateFlag = bbuffer.get(currentPosition);
		currentPosition += 1; //cUpdateFlag
		currentPosition += 3; //padding
		// Reads the four bytes at offset 28, after the padding that follows cUpdateFlag. Any nonzero
		// value counts as true.
		bEOL = bbuffer.getInt(currentPosition) != 0;
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("iPriceID", iPriceID);
		tsb.append("cMarketSide", cMarketSide);
		tsb.append("dPrice", dPrice);
		tsb.append("iSize", iSize);
		tsb.append("cBaseCode", cBaseCode);
		tsb.append("tTime", tTime);
		tsb.append("cUpdateFlag", cUpdateFlag);
		tsb.append("bEOL", bEOL);
		return tsb.toString();
	}
}
