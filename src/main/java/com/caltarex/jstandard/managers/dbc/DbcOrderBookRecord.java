/*
 * Order book record, plus an inner price/size entry type, each overriding only toString to dump
 * its inherited getter values for logging.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;
import com.caltarex.jstandard.beans.marketdepth.DefaultOrderBookRecord;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcOrderBookRecord extends DefaultOrderBookRecord
{
    @Override
    public String toString()
    {
        // The labels are free text, so the "type" entry actually shows getOperation(), and the id
        // labels keep their mixed casing in the output.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
                .append("symbol", getSymbol())
                .append("time", getTime())
                .append("type", getOperation())
                .append("marketMaker", getMarketMaker())
                .append("ask", getAsk())
                .append("bid", getBid())
                .append("OrderId", getOrderId())
                .append("BrokerID", getBrokerID())
                .append("Originator", getOriginator())
                .append("ExchangeID", getExchangeID())
                ;
        return tsb.toString();
    }

    /**
     * As a non-static inner class, a DbcRecord can only be created through an enclosing
     * DbcOrderBookRecord instance, for example outer.new DbcRecord().
     */
    public class DbcRecord extends DefaultMarketDepth.DefaultRecord
    {
        public DbcRecord()
        {
            super();
        }

        @Override
        public String toString()
        {
            // DEFAULT_STYLE keeps each value/size entry on a single line, unlike the multi-line
            // style of the outer record.
            ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
                    .append("value", getValue())
                    .append("size", getSize())
                    ;
            return tsb.toString();
        }
    }
}
