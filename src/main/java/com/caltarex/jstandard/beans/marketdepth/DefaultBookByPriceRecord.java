/*
 * Mutable depth record that adds an order count and a one-character exchange ID to
 * DefaultMarketDepth, with equals and hashCode extended to both.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DefaultBookByPriceRecord extends DefaultMarketDepth implements BookByPriceRecord
{

    private int orderCount;
    /**
     * Holds the char zero value until setExchangeID is called.
     */
    private char exchangeID;

    public DefaultBookByPriceRecord()
    {
        super();
    }

    @Override
    public int getOrderCount()
    {
        return this.orderCount;
    }

    public void setOrderCount(int orderCount)
    {
        this.orderCount = orderCount;
    }

    @Override
    public char getExchangeID()
    {
        return this.exchangeID;
    }

    public void setExchangeID(char exchangeID)
    {
        this.exchangeID = exchangeID;
    }

    /**
     * Any BookByPriceRecord qualifies. The parent's symbol, market maker, price and order ID
     * checks must pass, then the count and the exchange ID must match exactly.
     */
    @Override
    public boolean equals(final Object obj_)
    {
        if (obj_ == null)
        {
            return false;
        }

        if (!(obj_ instanceof BookByPriceRecord))
        {
            return false;
        }

        if (obj_ == this)
        {
            return true;
        }

        BookByPriceRecord otherInstance = (BookByPriceRecord) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        eqBuilder.appendSuper(super.equals(obj_));
        eqBuilder.append(this.getOrderCount(), otherInstance.getOrderCount());
        eqBuilder.append(this.getExchangeID(), otherInstance.getExchangeID());
        return eqBuilder.isEquals();
    }

    /**
     * The char is hashed by its numeric code, so 'N' adds 78 after the running total is multiplied
     * by 47.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 47).
            append(super.hashCode()).
            append(this.getOrderCount()).
            append(this.getExchangeID()).
            toHashCode();
    }

}
