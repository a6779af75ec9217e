/*
 * Decodes a 56-byte native-layout record into public fields. The constructor reads each value at
 * an absolute offset and keeps its own running counter, so the buffer's position never moves.
 * Padding skips keep the ints and the double on their alignment. toString prints every field in
 * multi-line form. A null array fails in ByteBuffer.wrap, and an array shorter than 56 bytes fails
 * on the first read past its end.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class EuroNextDepthUpdtRecordStructure{

	/**
	 * Offsets are cMarketSide 0, iLevel 4, dPrice 8, iSize 16, iBACountAtPrice 20, cBaseCode 24,
	 * tTime 28, cOpen 32, cCurrency 33 to 48, cUpdateFlag 49, bEOL 52 to 55.
	 */
	public static final int SIZE = 56;
	
    public byte cMarketSide; // market side
    /**
     * iLevel, iSize and iBACountAtPrice each hold a signed 4-byte value widened to long.
     */
    public long iLevel; // Price level
    public double dPrice;
    public long iSize;
    public long iBACountAtPrice; // number of orders at the price level
    public byte cBaseCode; // BaseCode of the update
    public int tTime;
    public byte cOpen;
    /**
     * Filled byte for byte with no terminator handling, so unused trailing bytes keep whatever was
     * received.
     */
    public byte cCurrency[] = new byte[16]; // Currency code
    public byte cUpdateFlag;
    public boolean bEOL;
    
    public EuroNextDepthUpdtRecordStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        cMarketSide = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        iLevel = bb.getInt(currentPosition);
        currentPosition+=4;
        // Offset 8 is reached directly, because the earlier 3-byte skip already aligned the
        // counter to 4.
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
        
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;
        
        cOpen = bb.get(currentPosition);
        currentPosition+=1;
        
        // The currency bytes start at odd offset 33, right after cOpen, because single bytes need
        // no alignment.
        for(int i=0;i<cCurrency.length;i++){
        	cCurrency[i] = bb.get(currentPosition++);
        }
        
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=2;
        
        // After cUpdateFlag at 49, the 2-byte skip brings the counter to 52 for this 4-byte flag;
        // any non-zero value reads as true.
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
        tsb.append("cCurrency", cCurrency);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
 
	
}
