/*
 * Decodes a 48-byte native-layout quote record into public fields. The constructor reads each
 * value at an absolute offset and skips padding so the double starts at 8 and every int starts on
 * a multiple of four. The record ends with three 4-byte values, each turned into a boolean.
 * toString prints every decoded field on its own line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class NYOBUpdateRecordWithLQStructure{

	/**
	 * Offsets are cQuoteType 0, cMarketSide 1, dPrice 8, iSize 16, cTradeInd 20, tTime 24,
	 * cUpdateFlag 28, bFirmQuote 32, bXpressQuote 36, bEOL 40; bytes 44 to 47 are not read.
	 */
	public static final int SIZE = 48;
	
    public byte cQuoteType; // Quote type
    public byte cMarketSide; // market side
    public double dPrice;
    /**
     * Holds a signed 4-byte read widened to long.
     */
    public long iSize;
    public byte cTradeInd; // trade indicator
    public int  tTime;
    public byte cUpdateFlag;
    public boolean bFirmQuote; // Firm Quote/Non Firm Quote indicator
    public boolean bXpressQuote; // is this an express Quote?
    public boolean bEOL;
    
    public NYOBUpdateRecordWithLQStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;

        cQuoteType = bb.get(currentPosition);
        currentPosition+=1;
        cMarketSide = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=6;
        
        // The two leading bytes plus the six-byte skip put the double at offset 8.
        dPrice = bb.getDouble(currentPosition);
        currentPosition+=8;
        
        iSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        cTradeInd = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        // tTime starts at 24, after cTradeInd at 20 and three padding bytes.
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        // The three flags at 32, 36 and 40 are each 4 bytes wide; any non-zero value makes a flag
        // true.
        bFirmQuote = (bb.getInt(currentPosition)!=0);
        currentPosition+=4;
        
        bXpressQuote = (bb.getInt(currentPosition)!=0);
        currentPosition+=4;
        
        bEOL = (bb.getInt(currentPosition)!=0);
        
	}

    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("cQuoteType", cQuoteType);
        tsb.append("cMarketSide", cMarketSide);
        tsb.append("dPrice", dPrice);
        tsb.append("iSize", iSize);
        tsb.append("cTradeInd", cTradeInd);
        tsb.append("tTime", tTime);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("bFirmQuote", bFirmQuote);
        tsb.append("bXpressQuote", bXpressQuote);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
	
	
	
}
