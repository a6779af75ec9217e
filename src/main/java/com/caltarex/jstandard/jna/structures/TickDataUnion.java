package com.caltarex.jstandard.jna.structures;

/**
 * Holds the quote and trade variants of a tick data record.
 */
public class TickDataUnion {
	
    /**
     * Both references start null; this class fills neither.
     */
    public TickQuoteStructure sQuote;
    public TickTradeStructure sTrade;
	
}
