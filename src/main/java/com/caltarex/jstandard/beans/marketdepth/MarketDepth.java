package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

/**
 * A generic bean to hold all details of a market depth update.
 * 
 */
public interface MarketDepth {

	
	
	
	/**
	 * This enumerable holds all possible types of market depth requests.
	 * Depth types can be combined on subscription, and result are parsed
	 * from the response details.
	 * <p/>
	 *
	 */
	@Deprecated static enum TYPE {
		LEVEL_II, TOTAL_VIEW, NYSE_OPEN_BOOK, LSE_DEPTH, EURONEXT_DEPTH,
		CBT_DEPTH, CME_DEPTH, ECN_DEPTH, TSX_ORDER_BOOK, OTC_DEPTH,
		ASX_ORDER_BOOK, SFE_DEPTH
	};
	
	
	
	
	
	/**
	 * This is a generic order detail, allowing both buy and sell orders
	 * to share essential data. 
	 * <p/>
	 *
	 */
	interface Record {
		public abstract Double getValue();
		public abstract Integer getSize();
		public abstract void setValue(Double d);
		public abstract void setSize(Integer i);
	}	
	
	/**
	 * A form-interface for Buy record details.
	 *
	 */
	interface Bid extends Record { }
	
	/**
	 * A form-interface for Sell record details.
	 *
	 */
	interface Ask extends Record { }


	
	String getSymbol();
	
	Ask getAsk();	//sell record
	Bid getBid();	//buy record
	
	String getMarketMaker();
	
	Date getTime();
	OPERATION getOperation();	

	public abstract String getOrderId();
	
    /**
     * The three decoders differ on unknown input. Two of them fall back to UPDATE, while
     * getOperation returns null.
     */
    public static enum OPERATION {
        ADD, UPDATE, DELETE, CLOSE;

        /**
         * Only 'D', 'C' and 'A' are matched, case-sensitively. Any other byte, including lowercase
         * letters, maps to UPDATE.
         */
        public static OPERATION getCharOperation(byte x) {
            char flag = (char) x;
            if ('D' == flag) {
                return DELETE;
            }
            if ('C' == flag) {
                return CLOSE;
            }
            if ('A' == flag) {
                return ADD;
            }
            return UPDATE;
        }
        
        /**
         * Only 0 gives ADD; every other value gives UPDATE, so DELETE and CLOSE can never come
         * from here.
         */
        public static OPERATION getIntegerOperation(int type) {
            if (type == 0) {
                return ADD;
            }
            return UPDATE;
        }

        /**
         * Codes run from 1 to 4. Any other value, including 0, returns null, and callers must
         * handle that.
         */
        public static OPERATION getOperation(int type) {
            if (type == 1) {
                return ADD;
            }
            if (type == 2) {
                return UPDATE;
            }
            if (type == 3) {
                return DELETE;
            }
            if (type == 4) {
                return CLOSE;
            }
            return null;
        }
    }

}
