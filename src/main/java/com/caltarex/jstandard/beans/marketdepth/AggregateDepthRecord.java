/*
 * Extends a depth update with a price level ID and a bid/ask count.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface AggregateDepthRecord extends MarketDepth
{

    int getLevelID();

    int getBidAskCountAtPrice();

}
