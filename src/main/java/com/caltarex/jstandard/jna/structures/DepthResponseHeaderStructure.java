package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DepthResponseHeaderStructure {
	
	/**
	 * Two 4-byte ints: FeeId at offset 0 and AddUpdateFlag at offset 4.
	 */
	public static final int SIZE = 8;
    /**
     * Id of the level II market
     */
    public int FeeId;
    
    /**
     * Info of whether the record is new,update or delete.
     */
    public int AddUpdateFlag;
	
    /**
    * Creates a DepthResponseHeaderStructure from a byte array.
    *
    */
    public DepthResponseHeaderStructure(byte[] obj) {
	    ByteBuffer buffer = ByteBuffer.wrap(obj);
	    // Native byte order. An array shorter than 8 bytes throws IndexOutOfBoundsException.
	    buffer.order(ByteOrder.nativeOrder());
	    int currentPosition = 0;
	    this.FeeId = buffer.getInt(currentPosition);
	    currentPosition += 4;
	    this.AddUpdateFlag = buffer.getInt(currentPosition);
    }
	
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
        sb.append("DepthResponseHeaderStructure:\n" + "FeeId:" + this.FeeId);
        sb.append("\nAddUpdateFlag:" + this.AddUpdateFlag);
        return sb.toString();
    }
}
