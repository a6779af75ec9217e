/*
 * JNA mapping of a 4-byte date: one byte each for month and day, then a two-byte year.
 */
package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

public class SDateStructure extends Structure {

	public byte nMonth;  
	public byte nDay; 
	public short nYear;  

    private static List<String> fieldOrder = new ArrayList<String>();
    
    static {
    	fieldOrder.add("nMonth");
    	fieldOrder.add("nDay");
    	fieldOrder.add("nYear");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sun.jna.Structure#getFieldOrder()
     */
    protected List<String> getFieldOrder() {
        // JNA lays out the fields in this list's order, so the list must match the native struct.
        return fieldOrder;
    }
}
