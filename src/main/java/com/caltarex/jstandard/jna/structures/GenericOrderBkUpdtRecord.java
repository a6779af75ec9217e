package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Decodes one 56-byte record with native byte order, reading absolute offsets up to byte 51.
 */
public class GenericOrderBkUpdtRecord{

	/**
	 * Offsets run iBrokerNumber 0, iOrderNumber 8, cMarketSide 16, dPrice 24, iSize 32, cReason
	 * 36, cExchangeId 37, cBaseCode 38, tTime 40, cUpdateFlag 44, bEOL 48.
	 */
	public static final int SIZE = 56;
	
    public int iBrokerNumber; // Broker Number
    public long iOrderNumber; // Order ID number
    public byte cMarketSide; // market side
    public double dPrice;
    public long iSize;
    public byte cReason; // Reason code
    public byte cExchangeId; // Exchange Code
    public byte cBaseCode;
    public int tTime;
    public byte cUpdateFlag;
    public boolean bEOL;	


    public GenericOrderBkUpdtRecord(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        iBrokerNumber = bb.getInt(currentPosition);
        currentPosition+=4;
        
        // padding
        currentPosition+=4;
        
        // All 8 bytes of this slot are read as a 64-bit order number.
        iOrderNumber = bb.getLong(currentPosition);
        currentPosition+=8;
        
        cMarketSide = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        // padding
        currentPosition+=4;
        
        
        dPrice = bb.getDouble(currentPosition);
        currentPosition+=8;
        iSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        cReason = bb.get(currentPosition);
        currentPosition++;
        cExchangeId = bb.get(currentPosition);
        currentPosition++;
        
        cBaseCode = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=1;
        
        
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;    
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;        
        // padding
        currentPosition+=3;
        bEOL = bb.getInt(currentPosition)!=0;
        
	}

    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("iBrokerNumber", iBrokerNumber);
        tsb.append("iOrderNumber", iOrderNumber);
        tsb.append("cMarketSide", cMarketSide);
        tsb.append("dPrice", dPrice);
        tsb.append("iSize", iSize);
        tsb.append("cReason", cReason);
        tsb.append("cExchangeId", cExchangeId);
        tsb.append("cBaseCode", cBaseCode);
        tsb.append("tTime", tTime);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
	
	
}
