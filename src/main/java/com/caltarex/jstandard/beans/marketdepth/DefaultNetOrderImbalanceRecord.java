/*
 * Holds one net order imbalance record for a symbol in a mutable bean: its side, reference and
 * clearing prices, paired and imbalance share counts, two enum indicators, a time and a reserved
 * price. Callers fill it through the setters after the no-argument constructor, then read it
 * through the interface getters. No state is shared between instances and the setters may be
 * called in any order. Equality and hashing are computed from the current values of all twelve
 * fields, so they change whenever a setter does.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Mutable bean with no base class; unlike the depth records it compares every field, time
 * included.
 */
public class DefaultNetOrderImbalanceRecord implements NetOrderImbalanceRecord
{

    /**
     * Enum, string and date fields start null, numbers at zero.
     */
    private NetOrderImbalanceRecord.eIMABALNCE_SIDE imbalanceSide;
    private String symbol;
    /**
     * The prices are primitive doubles, so a price that was never set reads as 0.0 and cannot be
     * told apart from one explicitly set to zero.
     */
    private double currRefPrice;
    private double farIndClearPrice;
    private double nearIndClearPrice;
    private double shortSaleRestrictFillPrice;
    /**
     * Share counts are plain ints; the setters accept any value, negatives included, without
     * checks.
     */
    private int numSharesPaired;
    private int numSharesImb;
    private NetOrderImbalanceRecord.NO_IND_CLEAR_PRICE noIndClearPrice;
    private NetOrderImbalanceRecord.PRICE_VAR_INDICATOR priceVarIndicator;
    private Date time;
    private double reservedPrice;

    /**
     * Leaves every field at its default, so two freshly built records compare equal and share a
     * hash code.
     */
    public DefaultNetOrderImbalanceRecord()
    {
        super();
    }

    @Override
    public eIMABALNCE_SIDE getImbalanceSide()
    {
        return imbalanceSide;
    }

    /**
     * Setters store what they are given unchecked; passing null for an enum, string or date field
     * is allowed and stays null.
     */
    public void setImbalanceSide(eIMABALNCE_SIDE imbalanceSide)
    {
        this.imbalanceSide = imbalanceSide;
    }

    @Override
    public String getSymbol()
    {
        return symbol;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    @Override
    public double getCurrRefPrice()
    {
        return currRefPrice;
    }

    public void setCurrRefPrice(double currRefPrice)
    {
        this.currRefPrice = currRefPrice;
    }

    @Override
    public double getFarIndClearPrice()
    {
        return farIndClearPrice;
    }

    public void setFarIndClearPrice(double farIndClearPrice)
    {
        this.farIndClearPrice = farIndClearPrice;
    }

    @Override
    public double getNearIndClearPrice()
    {
        return nearIndClearPrice;
    }

    public void setNearIndClearPrice(double nearIndClearPrice)
    {
        this.nearIndClearPrice = nearIndClearPrice;
    }

    @Override
    public double getShortSaleRestrictFillPrice()
    {
        return shortSaleRestrictFillPrice;
    }

    public void setShortSaleRestrictFillPrice(double shortSaleRestrictFillPrice)
    {
        this.shortSaleRestrictFillPrice = shortSaleRestrictFillPrice;
    }

    @Override
    public int getNumSharesPaired()
    {
        return numSharesPaired;
    }

    public void setNumSharesPaired(int numSharesPaired)
    {
        this.numSharesPaired = numSharesPaired;
    }

    @Override
    public int getNumSharesImb()
    {
        return numSharesImb;
    }

    public void setNumSharesImb(int numSharesImb)
    {
        this.numSharesImb = numSharesImb;
    }

    @Override
    public NO_IND_CLEAR_PRICE getNoIndClearPrice()
    {
        return noIndClearPrice;
    }

    public void setNoIndClearPrice(NO_IND_CLEAR_PRICE noIndClearPrice)
    {
        this.noIndClearPrice = noIndClearPrice;
    }

    @Override
    public PRICE_VAR_INDICATOR getPriceVarIndicator()
    {
        return priceVarIndicator;
    }

    public void setPriceVarIndicator(PRICE_VAR_INDICATOR priceVarIndicator)
    {
        this.priceVarIndicator = priceVarIndicator;
    }

    @Override
    public Date getTime()
    {
        // Returns the stored Date object itself, so a caller who changes it changes this record,
        // its equality and its hash.
        return time;
    }

    public void setTime(Date time)
    {
        // Keeps the caller's Date reference rather than a copy; later changes to that Date show up
        // in this record.
        this.time = time;
    }

    @Override
    public double getReservedPrice()
    {
        return reservedPrice;
    }

    public void setReservedPrice(double reservedPrice)
    {
        this.reservedPrice = reservedPrice;
    }

    @Override
    public boolean equals(final Object obj_)
    {
        if (obj_ == null)
        {
            return false;
        }

        // Reads through the interface getters, so any NetOrderImbalanceRecord implementation can
        // match.
        if (!(obj_ instanceof NetOrderImbalanceRecord))
        {
            return false;
        }

        // Only reached when obj_ is a NetOrderImbalanceRecord; a record compared with itself
        // returns here without walking the fields.
        if (obj_ == this)
        {
            return true;
        }

        // The cast cannot fail because of the instanceof check above.
        NetOrderImbalanceRecord otherInstance = (NetOrderImbalanceRecord) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        // EqualsBuilder stops comparing once one field differs, so the remaining appends do no
        // work; two nulls count as equal.
        eqBuilder.append(this.getSymbol(), otherInstance.getSymbol());
        eqBuilder.append(this.getImbalanceSide(), otherInstance.getImbalanceSide());
        // EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN but 0.0 and -0.0
        // differ.
        eqBuilder.append(this.getCurrRefPrice(), otherInstance.getCurrRefPrice());
        eqBuilder.append(this.getFarIndClearPrice(), otherInstance.getFarIndClearPrice());
        eqBuilder.append(this.getNearIndClearPrice(), otherInstance.getNearIndClearPrice());
        eqBuilder.append(this.getShortSaleRestrictFillPrice(), otherInstance.getShortSaleRestrictFillPrice());
        // Ints compare by value: two records alike except 100 versus 101 paired shares are
        // unequal.
        eqBuilder.append(this.getNumSharesPaired(), otherInstance.getNumSharesPaired());
        eqBuilder.append(this.getNumSharesImb(), otherInstance.getNumSharesImb());
        eqBuilder.append(this.getNoIndClearPrice(), otherInstance.getNoIndClearPrice());
        eqBuilder.append(this.getPriceVarIndicator(), otherInstance.getPriceVarIndicator());
        // Date equality is by millisecond value; a null on one side only makes the records
        // unequal.
        eqBuilder.append(this.getTime(), otherInstance.getTime());
        eqBuilder.append(this.getReservedPrice(), otherInstance.getReservedPrice());
        return eqBuilder.isEquals();
    }

    /**
     * Because the hash comes from mutable fields, calling a setter on a record already used as a
     * HashMap key or HashSet element moves it to a different bucket, and lookups will then miss
     * it.
     */
    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal records hash alike; doubles are folded in by
        // their bit patterns too.
        return new HashCodeBuilder(19, 47).
            append(this.getImbalanceSide()).
            append(this.getSymbol()).
            append(this.getCurrRefPrice()).
            append(this.getFarIndClearPrice()).
            append(this.getNearIndClearPrice()).
            append(this.getShortSaleRestrictFillPrice()).
            append(this.getNumSharesPaired()).
            append(this.getNumSharesImb()).
            append(this.getNoIndClearPrice()).
            append(this.getPriceVarIndicator()).
            append(this.getTime()).
            append(this.getReservedPrice()).
            toHashCode();
    }

}
