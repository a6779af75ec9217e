/*
 * Decodes an 80-byte native-layout imbalance record into public fields. The constructor reads each
 * value at an absolute offset and skips padding so the doubles start on multiples of eight and the
 * ints on multiples of four. The record has no end-of-list flag; its last field is a single byte.
 * toString prints every field in multi-line form.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class NetOrderImbalanceRecordStructure{

	
	/**
	 * Offsets are imbalanceSide 0, currRefPrice 8, farIndClearPrice 16, nearIndClearPrice 24,
	 * shortSaleRestrictFillPrice 32, baseCode 40, numSharesPaired 44, numSharesImb 48,
	 * noIndClearPrice 52, priceVarIndicator 53, time 56, reservedPrice 64, reservedIndicator 72.
	 */
	public static final int SIZE = 80;
	
    public int imbalanceSide;
    public double currRefPrice;
    public double farIndClearPrice;
    public double nearIndClearPrice;
    public double shortSaleRestrictFillPrice;
    public byte baseCode;
    public int numSharesPaired;
    public int numSharesImb;
    public byte noIndClearPrice;
    public byte priceVarIndicator;
    public int time;
    public double reservedPrice;
    public byte reservedIndicator;
    
    public NetOrderImbalanceRecordStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
          
        // imbalanceSide uses bytes 0 to 3; the four padding bytes after it move the counter to 8
        // for the first double.
        imbalanceSide = bb.getInt(currentPosition);
        currentPosition+=4;

        // padding
        currentPosition+=4;      
        
        // The four doubles are read back to back, at 8, 16, 24 and 32, ending at 40.
        currRefPrice = bb.getDouble(currentPosition);
        currentPosition+=8;      
        farIndClearPrice = bb.getDouble(currentPosition);
        currentPosition+=8;      
        nearIndClearPrice = bb.getDouble(currentPosition);
        currentPosition+=8;      
        shortSaleRestrictFillPrice = bb.getDouble(currentPosition);
        currentPosition+=8;      
        
        
        // baseCode is at 40; three padding bytes put numSharesPaired at 44.
        baseCode = bb.get(currentPosition);
        currentPosition++;
        
        // padding
        currentPosition+=3;      
      
        
        // Both share counts are signed 4-byte ints, so values above 2147483647 in the raw bytes
        // read as negative.
        numSharesPaired = bb.getInt(currentPosition);
        currentPosition+=4;      
        numSharesImb = bb.getInt(currentPosition);
        currentPosition+=4;      
        // The two indicator bytes at 52 and 53 are followed by two padding bytes, so time starts
        // at 56.
        noIndClearPrice = bb.get(currentPosition);
        currentPosition++;
        priceVarIndicator = bb.get(currentPosition);
        currentPosition++;
        
        // padding
        currentPosition+=2;      
        
        // time covers 56 to 59; the four padding bytes after it put reservedPrice at 64, a
        // multiple of eight.
        time = bb.getInt(currentPosition);
        currentPosition+=4;      
        
        // padding
        currentPosition+=4;      
        
        reservedPrice = bb.getDouble(currentPosition);
        currentPosition+=8;      
        // reservedIndicator is at 72, which leaves the counter at 73; bytes 73 to 79 are not read.
        reservedIndicator = bb.get(currentPosition);
        currentPosition++;
        
	}

    @Override
    public String toString(){
        // Byte fields such as baseCode print as signed decimal numbers, not as characters.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("imbalanceSide", imbalanceSide);
        tsb.append("currRefPrice", currRefPrice);
        tsb.append("farIndClearPrice", farIndClearPrice);
        tsb.append("nearIndClearPrice", nearIndClearPrice);
        tsb.append("shortSaleRestrictFillPrice", shortSaleRestrictFillPrice);
        tsb.append("baseCode", baseCode);
        tsb.append("numSharesPaired", numSharesPaired);
        tsb.append("numSharesImb", numSharesImb);
        tsb.append("noIndClearPrice", noIndClearPrice);
        tsb.append("priceVarIndicator", priceVarIndicator);
        tsb.append("time", time);
        tsb.append("reservedPrice", reservedPrice);
        tsb.append("reservedIndicator", reservedIndicator);
        return tsb.toString();
    }	
	
	
}
