/*
 * Market depth bean whose only change is toString. The depth prints symbol, time, operation,
 * market maker, ask, bid and order id in multi-line style, while the nested DbcRecord prints value
 * and size on one line.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.DefaultMarketDepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

final class DbcMarketDepth extends DefaultMarketDepth {

	/**
	 * Non-static inner class, so creating a DbcRecord needs an enclosing DbcMarketDepth instance.
	 */
	public class DbcRecord extends DefaultMarketDepth.DefaultRecord {

		public DbcRecord() {
			super();
		}

		@Override
		public String toString() {
			ToStringBuilder tsb = new ToStringBuilder(this,
					ToStringStyle.DEFAULT_STYLE).append("value", getValue())
					.append("size", getSize());

			String ret = tsb.toString();
			return ret;
		}
	}


	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this,
				ToStringStyle.MULTI_LINE_STYLE)
				.append("symbol", getSymbol())
				.append("time", getTime())
				.append("type", getOperation())
				.append("marketMaker", getMarketMaker())
				.append("ask", getAsk())
				.append("bid", getBid())
				.append("OrderId", getOrderId());

		String ret = tsb.toString();
		return ret;
	}
}
