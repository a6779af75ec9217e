/*
 * Decodes an 8-byte record into two ints, at offsets 0 and 4, using the host's byte order;
 * toString prints both under a header line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Lvl2SymbolMessageStructure{

	/**
	 * The constructor reads exactly these 8 bytes; a shorter array makes one of the absolute reads
	 * throw IndexOutOfBoundsException.
	 */
	public static final int SIZE = 8;
	
	// PUBLIC MEMBERS
    public int MarketOpenFlag;
    public int AddUpdateFlag;                // offset 4
    
    public Lvl2SymbolMessageStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        MarketOpenFlag = bb.getInt(currentPosition);
        currentPosition+=4;
        AddUpdateFlag = bb.getInt(currentPosition); // location 4
    }
    
    @Override
    public String toString(){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("Lvl2SymbolMessageStructure:\n");
    	sb.append("MarketOpenFlag:" + MarketOpenFlag);
    	sb.append("\nAddUpdateFlag:" + AddUpdateFlag);
    	return sb.toString();
    }
    
}
