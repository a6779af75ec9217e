package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A 36-byte native record. The last field read ends at offset 36, the end of the record.
 */
public class CMEDepthUpdtRecordStructure {
	public static final int SIZE = 36;

	public int iPriceID;
	public byte cMarketSide;
	public long dPrice;
	public long iSize;
	public long iBACountAtPrice;
	public byte cBaseCode;
	public int tTime;
	public byte cUpdateFlag;
	public boolean bEOL;
	
	public CMEDepthUpdtRecordStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		iPriceID = bbuffer.getInt(currentPosition);
		currentPosition += 4; //iPriceID
		cMarketSide = bbuffer.get(currentPosition);
		currentPosition += 1; //cMarketSide
		currentPosition += 3; //padding
		// 4-byte ints are widened to long here and in the next two reads, so negative values keep
		// their sign.
		dPrice = bbuffer.getInt(currentPosition);
		currentPosition += 4; //dPrice
		iSize = bbuffer.getInt(currentPosition);
		currentPosition += 4; //iSize
		iBACountAtPrice = bbuffer.getInt(currentPosition);
		currentPosition += 4; //iBACountAtPrice
		cBaseCode = bbuffer.get(currentPosition);
		currentPosition += 1; //cBaseCode
		// The three bytes after cBaseCode are skipped so that tTime starts at offset 24.
		currentPosition += 3; //padding
		tTime = bbuffer.getInt(currentPosition);
		currentPosition += 4; //tTime
		cUpdateFlag = bbuffer.get(currentPosition);
		currentPosition += 1; //cUpdateFlag
		currentPosition += 3; //padding
		// Reads the four bytes that start after the padding following cUpdateFlag, at offset 32. Any nonzero value
		// counts as true.
		bEOL = bbuffer.getInt(currentPosition) != 0;
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("iPriceID", iPriceID);
		tsb.append("cMarketSide", cMarketSide);
		tsb.append("dPrice", dPrice);
		tsb.append("iSize", iSize);
		tsb.append("iBACountAtPrice", iBACountAtPrice);
		tsb.append("cBaseCode", cBaseCode);
		tsb.append("tTime", tTime);
		tsb.append("cUpdateFlag", cUpdateFlag);
		tsb.append("bEOL", bEOL);
		return tsb.toString();
	}
}
