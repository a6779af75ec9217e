/*
 * Decodes a 40-byte aggregated depth record into public fields. The constructor makes absolute
 * reads at a running offset and skips padding so every 4-byte value starts on a multiple of four.
 * The layout matches EuroNextDepthUpdtRecordStructure up to cOpen but has no currency bytes, so
 * everything after cOpen sits earlier. toString prints each decoded field on its own line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Decodes one record using native byte order. Reads touch bytes 0 through 39 only.
 */
public class GenericAggDepthRecordStructure{

	/**
	 * The bytes walked add up to 1 + 3 + 4 + 8 + 4 + 4 + 1 + 3 + 4 + 1 + 1 + 2 + 4 = 40, so a
	 * shorter array throws IndexOutOfBoundsException.
	 */
	public static final int SIZE = 40;
	
    public byte cMarketSide; // market side
    /**
     * iLevel, iSize and iBACountAtPrice hold signed 4-byte reads widened to long.
     */
    public long iLevel;
    public double dPrice;
    public long iSize;
    public long iBACountAtPrice; // number of orders at the price level
    public byte cBaseCode;
    public int tTime;
    public byte cOpen;
    public byte cUpdateFlag;
    public boolean bEOL;
    
    public GenericAggDepthRecordStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        // The host's byte order must match the producer's, or every multi-byte field decodes
        // wrongly.
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        cMarketSide = bb.get(currentPosition);
        currentPosition+=1;
        // padding
        currentPosition+=3;
        iLevel = bb.getInt(currentPosition);
        currentPosition+=4;
        // The counter is 8 here: the market side byte and three padding bytes, then the 4-byte
        // level.
        dPrice = bb.getDouble(currentPosition);
        currentPosition+=8;
        iSize = bb.getInt(currentPosition);
        currentPosition+=4;
        iBACountAtPrice = bb.getInt(currentPosition);
        currentPosition+=4;
        cBaseCode = bb.get(currentPosition);
        currentPosition+=1;
        // padding
        currentPosition+=3;
        // tTime starts at 28, after cBaseCode at 24 and three padding bytes.
        tTime = bb.getInt(currentPosition);
        currentPosition+=4; 
        cOpen = bb.get(currentPosition);
        currentPosition+=1;     
        // cUpdateFlag sits at 33, directly after cOpen at 32, because there are no currency bytes
        // between them.
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1; 
        // padding
        currentPosition+=2;
        // The 4-byte end-of-list flag is aligned at offset 36 and covers
        // 36 to 39.
        bEOL = (bb.getInt(currentPosition)!=0);
	}

    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("cMarketSide", cMarketSide);
        tsb.append("iLevel", iLevel);
        tsb.append("dPrice", dPrice);
        tsb.append("iSize", iSize);
        tsb.append("iBACountAtPrice", iBACountAtPrice);
        tsb.append("cBaseCode", cBaseCode);
        tsb.append("tTime", tTime);
        tsb.append("cOpen", cOpen);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
}
