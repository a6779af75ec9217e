package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Default Quote Tick Record
 */
public class DefaultQuoteTickRecord implements QuoteTickRecord {

	/**
	 * Prices are boxed Doubles and stay null until set. Sizes are ints that read 0 until set, so a
	 * size of 0 cannot be told apart from an unset one.
	 */
	private Double askPrice;

	private String askExchange;

	private int askSize;

	private Double bidPrice;

	private String bidExchange;

	private int bidSize;

	/**
	 * @return the askPrice
	 */
	public Double getAskPrice() {
		return askPrice;
	}

	/**
	 * @param askPrice
	 *            the askPrice to set
	 */
	public void setAskPrice(Double askPrice) {
		this.askPrice = askPrice;
	}

	/**
	 * @return the askExchange
	 */
	public String getAskExchange() {
		return askExchange;
	}

	/**
	 * @param askExchange
	 *            the askExchange to set
	 */
	public void setAskExchange(String askExchange) {
		this.askExchange = askExchange;
	}

	/**
	 * @return the askSize
	 */
	public int getAskSize() {
		return askSize;
	}

	/**
	 * @param askSize
	 *            the askSize to set
	 */
	public void setAskSize(int askSize) {
		this.askSize = askSize;
	}

	/**
	 * @return the bidPrice
	 */
	public Double getBidPrice() {
		return bidPrice;
	}

	/**
	 * @param bidPrice
	 *            the bidPrice to set
	 */
	public void setBidPrice(Double bidPrice) {
		this.bidPrice = bidPrice;
	}

	/**
	 * @return the bidExchange
	 */
	public String getBidExchange() {
		return bidExchange;
	}

	/**
	 * @param bidExchange
	 *            the bidExchange to set
	 */
	public void setBidExchange(String bidExchange) {
		this.bidExchange = bidExchange;
	}

	/**
	 * @return the bidSize
	 */
	public int getBidSize() {
		return bidSize;
	}

	/**
	 * @param bidSize
	 *            the bidSize to set
	 */
	public void setBidSize(int bidSize) {
		this.bidSize = bidSize;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Ask fields print before bid fields. This class defines no equals or hashCode, so two
		// records compare by identity only.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

		tsb.append("askPrice", askPrice);
		tsb.append("askExchange", askExchange);
		tsb.append("askSize", askSize);
		tsb.append("bidPrice", bidPrice);
		tsb.append("bidExchange", bidExchange);
		tsb.append("bidSize", bidSize);

		return tsb.toString();
	}

}
