/*
 * Mutable depth record that adds a level ID and a bid/ask count to the fields inherited from
 * DefaultMarketDepth. Its equals and hashCode start from the parent's versions and then fold in
 * the two extra ints.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DefaultAggregateDepthRecord extends DefaultMarketDepth implements AggregateDepthRecord
{

    private int levelID;
    private int bidAskCountAtPrice;

    public DefaultAggregateDepthRecord()
    {
        super();
    }

    @Override
    public int getLevelID()
    {
       return this.levelID;
    }

    public void setLevelID(int levelID)
    {
        this.levelID = levelID;
    }

    @Override
    public int getBidAskCountAtPrice()
    {
        return this.bidAskCountAtPrice;
    }

    public void setBidAskCountAtPrice(int bidAskCountAtPrice)
    {
        this.bidAskCountAtPrice = bidAskCountAtPrice;
    }

    /**
     * Accepts any AggregateDepthRecord, not just this class. The parent's check on symbol, market
     * maker, prices and order ID must pass, and both ints must match. Time and operation never
     * take part.
     */
    @Override
    public boolean equals(final Object obj_)
    {
        if (obj_ == null)
        {
            return false;
        }

        if (!(obj_ instanceof AggregateDepthRecord))
        {
            return false;
        }

        if (obj_ == this)
        {
            return true;
        }

        AggregateDepthRecord otherInstance = (AggregateDepthRecord) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        eqBuilder.appendSuper(super.equals(obj_));
        eqBuilder.append(this.getLevelID(), otherInstance.getLevelID());
        eqBuilder.append(this.getBidAskCountAtPrice(), otherInstance.getBidAskCountAtPrice());
        return eqBuilder.isEquals();
    }

    /**
     * Seeds 19 and 47 and puts the parent hash in first, so records that are equal under equals
     * share a hash.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 47).
            append(super.hashCode()).
            append(this.getLevelID()).
            append(this.getBidAskCountAtPrice()).
            toHashCode();
    }

}
