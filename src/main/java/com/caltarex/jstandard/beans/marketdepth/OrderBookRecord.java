/*
 * Market depth entry that adds a broker ID, an originator and an exchange character.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface OrderBookRecord extends MarketDepth {

    int getBrokerID();

    String getOriginator();

    char getExchangeID();

}
