/*
 * Decodes an 80-byte native-layout record that has an order ID, two fixed-width byte arrays, a
 * price and several single-byte codes. The constructor reads each field at an absolute offset and
 * moves a running counter past padding. After the four trailing byte fields the counter is already
 * aligned, so the end-of-list int follows with no skip. toString prints every field, including
 * both byte arrays, in multi-line form.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class LSEDepthUpdtRecordStructure{

	/**
	 * Offsets are iOrderID 0, cMMID 4 to 35, cMarketSide 36, dPrice 40, iSize 48, tTime 52,
	 * cCurrency 56 to 71, cMMCondition 72, cOrderStatus 73, cUpdateFlag 74, cOpen 75, bEOL 76 to
	 * 79.
	 */
	public static final int SIZE = 80;
	
    public long iOrderID;
    public byte cMMID[] = new byte[32]; // MMID of LSE
    public byte cMarketSide; // market side
    public double dPrice;
    public long iSize;
    public int tTime;
    public byte cCurrency[] = new byte[16]; // Currency code
    public byte cMMCondition; // Market Maker Condition
    public byte cOrderStatus; // Order Status
    public byte cUpdateFlag;
    public byte cOpen;
    public boolean bEOL;	
    
    public LSEDepthUpdtRecordStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        // The 0xffffffffL mask keeps the 4-byte value unsigned: bytes that read as int -1 give
        // 4294967295 instead of -1.
        iOrderID = bb.getInt(currentPosition)&0xffffffffL;
        // This one-step advance and the 3-byte skip below together move the counter past all four
        // ID bytes, to offset 4.
        currentPosition++;
        
        // skip the rest of the order ID
        currentPosition+=3;
        
        for(int i=0;i<cMMID.length;i++){
        	cMMID[i] = bb.get(currentPosition++);
        }         
        // The market side byte is at 36; the three padding bytes after it put the double at 40.
        cMarketSide = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        dPrice = bb.getDouble(currentPosition);
        currentPosition+=8;
        
        // A signed 4-byte read widened to long, with no unsigned mask, unlike iOrderID.
        iSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;
        
        for(int i=0;i<cCurrency.length;i++){
        	cCurrency[i] = bb.get(currentPosition++);
        }         

        // cMMCondition, cOrderStatus, cUpdateFlag and cOpen are four single bytes at 72 to 75,
        // which leave the counter on a multiple of four.
        cMMCondition = bb.get(currentPosition);
        currentPosition+=1;
        
        cOrderStatus = bb.get(currentPosition);
        currentPosition+=1;
        
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;
        
        cOpen = bb.get(currentPosition);
        currentPosition+=1;
        
        // Reads bytes 76 to 79; any non-zero value is true.
        bEOL = bb.getInt(currentPosition)!=0;
        
	}

    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("iOrderID", iOrderID);
        tsb.append("cMMID", cMMID);
        tsb.append("cMarketSide", cMarketSide);
        tsb.append("dPrice", dPrice);
        tsb.append("iSize", iSize);
        tsb.append("tTime", tTime);
        tsb.append("cCurrency", cCurrency);
        tsb.append("cMMCondition", cMMCondition);
        tsb.append("cOrderStatus", cOrderStatus);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("cOpen", cOpen);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	

}
