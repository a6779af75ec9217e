/*
 * Depth update type that adds no members beyond MarketDepth.
 */
package com.caltarex.jstandard.beans.marketdepth;

public interface BookByMarketMakerRecord extends MarketDepth
{

}
