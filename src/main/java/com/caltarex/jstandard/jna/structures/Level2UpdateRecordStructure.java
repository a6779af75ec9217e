/*
 * Decodes a 64-byte record into public fields: a flags int, a 32-byte identifier, four quote ints,
 * a time, four single-byte codes and an end-of-list flag. The constructor reads each value at an
 * absolute offset using the host's byte order. Every multi-byte value already falls on a multiple
 * of four, so no padding is skipped. toString prints all fields, with the identifier shown as an
 * array.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Level2UpdateRecordStructure{

	/**
	 * The bytes walked add up to 4 + 32 + 5 × 4 + 4 × 1 + 4 = 64.
	 */
	public static final int SIZE = 64;
	
	public int dwFlags;
	public byte[] cMMID = new byte[32]; // ID of Market Maker
	/**
	 * lBid, lBidSize, lAsk and lAskSize hold signed 4-byte reads widened to long; without a mask,
	 * a negative int stays negative.
	 */
	public long lBid;
	public long lBidSize;
	public long lAsk;
	public long lAskSize;
	public int tTime;
	public byte cPriMMID;
	public byte cOpen;
	public byte cUpdateFlag;
	public byte cBaseCode;
	public boolean bEOL;
	
	
	public Level2UpdateRecordStructure(byte[] rawData){
		ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        dwFlags = bb.getInt(currentPosition);
        currentPosition+=4;
        
        // The identifier takes bytes 4 to 35, so the four quote ints start at 36 and need no
        // padding.
        for(int i=0;i<cMMID.length;i++){
        	cMMID[i] = bb.get(currentPosition++);
        }
        
        // Prices are kept as raw integers exactly as read; no scaling is applied.
        lBid = bb.getInt(currentPosition);
        currentPosition+=4;
        
        lBidSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        lAsk = bb.getInt(currentPosition);
        currentPosition+=4;
        
        lAskSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;
        
        // The four single bytes at 56 to 59 leave the counter at 60 for the 4-byte end-of-list
        // flag.
        cPriMMID = bb.get(currentPosition);
        currentPosition+=1;
        
        cOpen = bb.get(currentPosition);
        currentPosition+=1;
        
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;
        
        cBaseCode = bb.get(currentPosition);
        currentPosition+=1;
        
        // Any non-zero value at 60 to 63 reads as true.
        bEOL = (bb.getInt(currentPosition)!=0);
        
	}
	
    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("dwFlags", dwFlags);
        tsb.append("cMMID", cMMID);
        tsb.append("lBid", lBid);
        tsb.append("lBidSize", lBidSize);
        tsb.append("lAsk", lAsk);
        tsb.append("lAskSize", lAskSize);
        tsb.append("tTime", tTime);
        tsb.append("cPriMMID", cPriMMID);
        tsb.append("cOpen", cOpen);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("cBaseCode", cBaseCode);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
	
	
	
}
