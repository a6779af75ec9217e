/*
 * A mutable trade tick that holds the exchange, the volume of one trade, the cumulative total
 * volume and the price, behind plain getters and setters for TradeTickRecord. toString lists all
 * four fields in Apache Commons multi-line style, and the CID subclass appends this output after
 * its own fields.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultTradeTickRecord implements TradeTickRecord {

    private String exchange;
    private long totalVolume;
    private long volume;
    /**
     * Price is boxed, so a tick can have no price, while the two long volumes default to 0 when
     * never set.
     */
    private Double price;



    @Override
    public String getExchange() {
        return exchange;
    }

    @Override
    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    @Override
    public long getTotalVolume() {
        return totalVolume;
    }

    @Override
    public void setTotalVolume(long totalVolume) {
        this.totalVolume = totalVolume;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    @Override
    public void setVolume(long volume) {
        this.volume = volume;
    }

    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public void setPrice(Double price) {
        this.price = price;
    }



    @Override
    public String toString() {
        // Multi-line style prints each field on its own line, so nested output from subclasses
        // stays readable.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("exchange",this.exchange);
        tsb.append("totalVolume",this.totalVolume);
        tsb.append("volume",this.volume);
        tsb.append("price",this.price);
        return tsb.toString();
    }
}
