/*
 * Extends a depth update with an order count and a one-character exchange ID.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface BookByPriceRecord extends MarketDepth
{

    int getOrderCount();

    char getExchangeID();

}
