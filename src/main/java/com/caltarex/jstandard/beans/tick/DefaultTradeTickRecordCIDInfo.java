/*
 * Holds a CID tick's trade info, with a setter for each field. It has no equals or hashCode, so
 * two instances are equal only when they are the same object.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Mutable bean for the trade info of a CID tick.
 */
public class DefaultTradeTickRecordCIDInfo implements TradeTickRecordCIDInfo {

    /**
     * Boxed, so the price can be null while unset, while volume and prevSequenceNumber start at 0.
     */
    private Double price;
    private long volume;
    private long prevSequenceNumber;
    private String exchange;

    @Override
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    @Override
    public long getPrevSequenceNumber() {
        return prevSequenceNumber;
    }

    public void setPrevSequenceNumber(long prevSequenceNumber) {
        this.prevSequenceNumber = prevSequenceNumber;
    }

    @Override
    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Prints the fields one per line, in the reverse of their declaration order.
     */
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("exchange", this.exchange);
        tsb.append("prevSequenceNumber", this.prevSequenceNumber);
        tsb.append("volume", this.volume);
        tsb.append("price", this.price);
        return tsb.toString();
    }
}
