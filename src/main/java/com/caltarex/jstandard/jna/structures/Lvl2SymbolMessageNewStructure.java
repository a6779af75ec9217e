/*
 * Decodes a 12-byte native-order record holding two 4-byte ints followed by two single bytes.
 * toString lists all four values under a header line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Lvl2SymbolMessageNewStructure{

	/**
	 * Only bytes 0 to 9 are read; bytes 10 and 11 are left untouched.
	 */
	public static final int SIZE = 12;
	
	// PUBLIC MEMBERS
    public int MarketOpenFlag;
    public int AddUpdateFlag;
    public byte cBidTick;                  
    public byte cUPCIndicator;
    
    public Lvl2SymbolMessageNewStructure(byte[] rawData){
        ByteBuffer bb = ByteBuffer.wrap(rawData);
        bb.order(ByteOrder.nativeOrder());
        int currentPosition = 0;
        
        MarketOpenFlag = bb.getInt(currentPosition);
        currentPosition+=4;
        AddUpdateFlag = bb.getInt(currentPosition); // location 4
        currentPosition+=4;
        // The field is zero in a new object, so the compound add stores exactly the byte read at
        // offset 8.
        cBidTick += bb.get(currentPosition);
        currentPosition+=1;
        // Offset 9.
        cUPCIndicator = bb.get(currentPosition);
    }
	
    @Override
    public String toString(){
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("Lvl2SymbolMessageNewStructure:\n");
    	sb.append("MarketOpenFlag:" + MarketOpenFlag);
    	sb.append("\nAddUpdateFlag:" + AddUpdateFlag);
    	sb.append("\ncBidTick:" + cBidTick);
    	sb.append("\ncUPCIndicator:" + cUPCIndicator);
    	return sb.toString();
    }
}
