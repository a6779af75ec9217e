/*
 * Extends a depth update with a single long aggregate size value.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface BookByMarketMakerExtendedRecord extends MarketDepth
{

    long getAggregateSize();

}
