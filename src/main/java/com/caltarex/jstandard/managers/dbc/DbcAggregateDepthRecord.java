/*
 * Depth record for aggregate market depth. Its only addition is a multi-line `toString` that lists
 * the symbol, time, operation, market maker, ask, bid, order id, level id and the bid/ask count at
 * price. The inner `DbcRecord` prints one price level's value and size on a single line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultAggregateDepthRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcAggregateDepthRecord extends DefaultAggregateDepthRecord {
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing aggregate record to be
	 * created.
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
		
		// The "type" label shows the value of `getOperation()`, and the fields appear in the order
		// they are appended.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        .append("symbol", this.getSymbol())
        .append("time", this.getTime())
        .append("type", this.getOperation())
        .append("marketMaker", this.getMarketMaker())
        .append("ask", this.getAsk())
        .append("bid", this.getBid())
        .append("OrderId", this.getOrderId())
        .append("LevelId", this.getLevelID())
        .append("BidAskCountAtPrice", this.getBidAskCountAtPrice())
        ;
		
		return tsb.toString();
		
	}
	
}
