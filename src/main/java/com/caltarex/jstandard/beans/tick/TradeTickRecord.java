/*
 * Mutable contract for a trade tick: the price, the volume of this trade, the cumulative total
 * volume and the exchange.
 */
package com.caltarex.jstandard.beans.tick;

public interface TradeTickRecord {

    public Double getPrice();
    public void setPrice(Double price);
    public long getVolume();
    public void setVolume(long volume);
    public String getExchange();
    public void setExchange(String exchange);
    public long getTotalVolume();
    public void setTotalVolume(long totalVolume);
}
