/*
 * Mutable depth record that adds a broker ID, an originator string and a one-character exchange ID
 * to DefaultMarketDepth. Its equals and hashCode start from the parent's versions and then include
 * all three extra fields.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DefaultOrderBookRecord extends DefaultMarketDepth implements OrderBookRecord
{

    private int brokerID;
    private String originator;
    /**
     * Holds the char zero value until it is set.
     */
    private char exchangeID;

    public DefaultOrderBookRecord()
    {
        super();
    }

    @Override
    public int getBrokerID()
    {
        return this.brokerID;
    }

    public void setBrokerID(int brokerID)
    {
        this.brokerID = brokerID;
    }

    @Override
    public String getOriginator()
    {
        return this.originator;
    }

    public void setOriginator(String originator)
    {
        this.originator = originator;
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
     * Any OrderBookRecord may equal this one. The parent comparison must pass, and broker ID,
     * originator and exchange ID must all match, with two null originators counted as equal.
     */
    @Override
    public boolean equals(final Object obj_)
    {
        if (obj_ == null)
        {
            return false;
        }

        if (!(obj_ instanceof OrderBookRecord))
        {
            return false;
        }

        if (obj_ == this)
        {
            return true;
        }

        OrderBookRecord otherInstance = (OrderBookRecord) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        eqBuilder.appendSuper(super.equals(obj_));
        eqBuilder.append(this.getBrokerID(), otherInstance.getBrokerID());
        eqBuilder.append(this.getOriginator(), otherInstance.getOriginator());
        eqBuilder.append(this.getExchangeID(), otherInstance.getExchangeID());
        return eqBuilder.isEquals();
    }

    /**
     * Appends the parent hash, then the three fields in the same order as equals. A null
     * originator contributes only the multiply by 47.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 47).
            append(super.hashCode()).
            append(this.getBrokerID()).
            append(this.getOriginator()).
            append(this.getExchangeID()).
            toHashCode();
    }
}
