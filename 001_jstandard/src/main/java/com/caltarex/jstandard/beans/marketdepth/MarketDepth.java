/*
 * Defines one market depth update: a symbol, optional ask and bid price/size records, a market
 * maker, a time, an order ID and the operation to apply. The nested OPERATION enum turns feed
 * codes of several kinds into ADD, UPDATE, DELETE or CLOSE. TYPE lists depth book kinds. Record,
 * and its Ask and Bid subtypes, hold a mutable value and size.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

public interface MarketDepth
{

    String getSymbol();

    MarketDepth.Ask getAsk();

    MarketDepth.Bid getBid();

    String getMarketMaker();

    Date getTime();

    MarketDepth.OPERATION getOperation();
    
    String getOrderId();

    public static enum OPERATION
    {

        ADD, UPDATE, DELETE, CLOSE;

        /**
         * Reads the byte as a character: 'D', 'C' and 'A' map to DELETE, CLOSE and ADD, and any
         * other byte, zero included, falls through to UPDATE.
         */
        public static OPERATION getCharOperation(byte x)
        {
            char flag = (char) x;
            if (flag == 'D')
            {
                return DELETE;
            }
            else if (flag == 'C')
            {
                return CLOSE;
            }
            else if (flag == 'A')
            {
                return ADD;
            }
            else
            {
                return UPDATE;
            }
        }

        /**
         * Only 0 yields ADD; every other value, negatives too, yields UPDATE.
         */
        public static OPERATION getIntegerOperation(int type)
        {
            if (type == 0)
            {
                return ADD;
            }
            else
            {
                return UPDATE;
            }
        }

        /**
         * Maps 1 to 4 onto ADD, UPDATE, DELETE and CLOSE; anything else returns null, which
         * callers must handle.
         */
        public static OPERATION getOperation(int type)
        {
            if (type == 1)
            {
                return ADD;
            }
            else if (type == 2)
            {
                return UPDATE;
            }
            else if (type == 3)
            {
                return DELETE;
            }
            else if (type == 4)
            {
                return CLOSE;
            }
            else
            {
                return null;
            }
        }
    }

    public static enum TYPE
    {

        LEVEL_II, TOTAL_VIEW, NYSE_OPEN_BOOK, LSE_DEPTH, EURONEXT_DEPTH, CBT_DEPTH, CME_DEPTH, ECN_DEPTH, TSX_ORDER_BOOK, OTC_DEPTH, ASX_ORDER_BOOK, SFE_DEPTH
    };

    public interface Record
    {

        Double getValue();

        Integer getSize();

        void setValue(Double value);

        void setSize(Integer size);
    }

    public interface Ask extends Record
    {

    }

    public interface Bid extends Record
    {

    }

}
