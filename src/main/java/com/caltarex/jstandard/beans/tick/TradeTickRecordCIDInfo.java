/*
 * Read-only trade view of price, volume, exchange and the previous sequence number.
 */
package com.caltarex.jstandard.beans.tick;

public interface TradeTickRecordCIDInfo {
    
    public Double getPrice();
    public long getVolume();
    public long getPrevSequenceNumber();
    public String getExchange();
}
