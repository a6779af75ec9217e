/*
 * Book-by-price depth record. Its only addition is a multi-line `toString` listing the symbol,
 * time, operation, market maker, ask, bid, order id, order count and exchange id. The inner
 * `DbcRecord` prints one price level's value and size on a single line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultBookByPriceRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcBookByPriceRecord extends DefaultBookByPriceRecord {
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing book-by-price record.
	 */
	public class DbcRecord extends DefaultMarketDepth.DefaultRecord {

		@Override
		public String toString() {
			
			ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
	        .append("value", this.getValue())
	        .append("size", this.getSize());
			
			return tsb.toString();
		}
		
	}

	@Override
	public String toString() {
		
		// The "type" label shows `getOperation()`. The order count and exchange id are appended
		// after the fields this record shares with the market-maker record.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        .append("symbol", this.getSymbol())
        .append("time", this.getTime())
        .append("type", this.getOperation())
        .append("marketMaker", this.getMarketMaker())
        .append("ask", this.getAsk())
        .append("bid", this.getBid())
        .append("OrderId", this.getOrderId())
        .append("OrderCount", this.getOrderCount())
        .append("ExchangeID", this.getExchangeID())
        ;
		
		return tsb.toString();
		
	}
}
