package com.caltarex.jstandard.jna.structures;

/**
 * Holds the quote and trade variants of a CID tick data record.
 */
public class TickDataCIDUnion {
	
    /**
     * All three references start null; this class fills none of them.
     */
    public TickQuoteCIDStructure sTickQuoteCID;
    public TickTradeCIDStructure sTickTradeCID;
    public TickTradeCIDInfoStructure sTickTradeCIDInfo;
    
}
