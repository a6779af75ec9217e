/*
 * Mutable depth record that carries one extra long aggregate size on top of DefaultMarketDepth.
 * Its equals and hashCode are extended to cover that field.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DefaultBookByMarketMakerExtendedRecord extends DefaultMarketDepth implements BookByMarketMakerExtendedRecord
{

    private long aggregateSize;


    public DefaultBookByMarketMakerExtendedRecord()
    {
        super();
    }

    public long getAggregateSize()
    {
        return aggregateSize;
    }

    public void setAggregateSize(long aggregateSize)
    {
        this.aggregateSize = aggregateSize;
    }

    /**
     * Any BookByMarketMakerExtendedRecord can compare equal. It must pass the parent comparison
     * and have the same aggregate size.
     */
    @Override
    public boolean equals(final Object obj_)
    {
        if (obj_ == null)
        {
            return false;
        }

        if (!(obj_ instanceof BookByMarketMakerExtendedRecord))
        {
            return false;
        }

        if (obj_ == this)
        {
            return true;
        }

        BookByMarketMakerExtendedRecord otherInstance = (BookByMarketMakerExtendedRecord) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        eqBuilder.appendSuper(super.equals(obj_));
        eqBuilder.append(this.getAggregateSize(), otherInstance.getAggregateSize());
        return eqBuilder.isEquals();
    }

    /**
     * The parent hash goes in first, then the long size, which keeps the hash in step with equals.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 47).
            append(super.hashCode()).
            append(this.getAggregateSize()).
            toHashCode();
    }

}
