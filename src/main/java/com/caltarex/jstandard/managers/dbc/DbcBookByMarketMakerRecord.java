/*
 * Book-by-market-maker depth record. Its only addition is a multi-line `toString` of the symbol,
 * time, operation, market maker, ask, bid and order id. The inner `DbcRecord` prints one price
 * level's value and size on a single line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultBookByMarketMakerRecord;
import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcBookByMarketMakerRecord extends DefaultBookByMarketMakerRecord {

	/**
	 * This is a non-static inner class, so each instance needs an enclosing market-maker record.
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
		
		// The "type" label shows `getOperation()`. Fields are printed in the order they are
		// appended, one per line.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)
        .append("symbol", this.getSymbol())
        .append("time", this.getTime())
        .append("type", this.getOperation())
        .append("marketMaker", this.getMarketMaker())
        .append("ask", this.getAsk())
        .append("bid", this.getBid())
        .append("OrderId", this.getOrderId())
        ;
		
		return tsb.toString();
		
	}
}
