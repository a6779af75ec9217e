/*
 * Decodes a fixed 96-byte record from a byte array in the host's native layout into public fields.
 * The constructor reads each value at an absolute offset, keeps a running offset and skips padding
 * bytes so every int lands on a multiple of four. All decoding happens once, in the constructor;
 * toString only formats the stored fields.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ECN_UpdateRecordStructure{

	/**
	 * The constructor walks 32 + 8 + 4 + 4 + 1 + 3 padding + 4 + 32 + 1 + 3 padding + 4 = 96
	 * bytes, so the array must hold at least this many or an absolute read throws
	 * IndexOutOfBoundsException.
	 */
	public static final int SIZE = 96;
	
	public byte[] cMMID = new byte[32]; // MMID or ECN symbol
	public double dPrice;
	/**
	 * Holds a signed 4-byte value widened to long, not a full 8-byte read.
	 */
	public long iSize;
	public int tTime;
	public byte cUpdateFlag;
	public int dwFlags;
	public byte cOriginator[] = new byte[32]; // originator ID
	public byte cReasonCode; // reason code
	public boolean bEOL;
	
	public ECN_UpdateRecordStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        // Multi-byte values are decoded in the host's byte order, so the same bytes give different
        // numbers on little- and big-endian machines.
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        for(int i=0;i<cMMID.length;i++){
        	cMMID[i] = bb.get(currentPosition++);
        }
        	        
        dPrice = bb.getDouble(currentPosition);
        currentPosition+=8;
        
        iSize = bb.getInt(currentPosition);
        currentPosition+=4;
        
        tTime = bb.getInt(currentPosition);
        currentPosition+=4;
        
        cUpdateFlag = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        
        // The 3-byte skip after the one-byte flag at 48 puts this int at offset 52.
        dwFlags = bb.getInt(currentPosition);
        currentPosition+=4;
        
        for(int i=0;i<cOriginator.length;i++){
        	cOriginator[i] = bb.get(currentPosition++);
        }
        
        
        cReasonCode = bb.get(currentPosition);
        currentPosition+=1;
        
        // padding
        currentPosition+=3;
        
        // Reads bytes 92 to 95; any non-zero value counts as true.
        bEOL = (bb.getInt(currentPosition)!=0);
        
	}

    @Override
    public String toString(){
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("cMMID", cMMID);
        tsb.append("dPrice", dPrice);
        tsb.append("iSize", iSize);
        tsb.append("tTime", tTime);
        tsb.append("dwFlags", dwFlags);
        tsb.append("cUpdateFlag", cUpdateFlag);
        tsb.append("cOriginator", cOriginator);
        tsb.append("cReasonCode", cReasonCode);
        tsb.append("bEOL", bEOL);
        return tsb.toString();
    }	
	
}
