/*
 * Mutable contract for a quote tick: bid and ask prices as nullable Doubles, sizes as ints, and
 * the exchange for each side.
 */
package com.caltarex.jstandard.beans.tick;

public interface QuoteTickRecord {

    Double getBidPrice();
    void setBidPrice(Double price);
    Double getAskPrice();
    void setAskPrice(Double price);
    int getBidSize();
    void setBidSize(int bidSize);
    int getAskSize();
    void setAskSize(int askSize);
    String getBidExchange();
    void setBidExchange(String exchange);
    String getAskExchange();
    void setAskExchange(String exchange);
}
