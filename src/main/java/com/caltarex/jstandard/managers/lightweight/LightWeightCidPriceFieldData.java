/*
 * a price field record holding a single double: code in this package writes it with setValue, and
 * consumers read it with getValue. equals, hashCode and toString depend only on that value. Two
 * instances whose values have the same bit pattern are therefore equal.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.CidPriceFieldData;

/**
 * price field that carries only a value; every other getter always throws
 * UnsupportedOperationException
 */
class LightWeightCidPriceFieldData implements CidPriceFieldData, Cloneable
{
    /**
     * 0.0 until setValue is called; no range check
     */
    private double value;

    public double getValue()
    {
        return value;
    }

    void setValue(double value)
    {
        this.value = value;
    }

    /**
     * only getValue is backed by data; exchange time, line id, series, sequence number, flags and
     * qualifiers are never stored, so every one of these getters fails
     */
    public int getExchangeTime()
    {
        throw new UnsupportedOperationException(
                "ExchangeTime is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }

    public int getLineId()
    {
        throw new UnsupportedOperationException(
                "LineId is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }

    public short getSeries()
    {
        throw new UnsupportedOperationException(
                "Series is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }


    public long getSequenceNumber()
    {
        throw new UnsupportedOperationException(
                "SequenceNumber is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }

    public byte getFlags()
    {
        throw new UnsupportedOperationException(
                "Flags is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }

    public short[] getQualifiers()
    {
        throw new UnsupportedOperationException(
                "Qualifiers is currently not supported in LightWeightQuote's CidPriceFieldData Object");
    }

    public String toString()
    {
        // a value of 2.25 prints as "value=2.25"
        return  "value=" + value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(value);
        // for value 0.0 the bits are 0 and the hash is 31; for -0.0 it is 31 + Integer.MIN_VALUE =
        // -2147483617, in line with equals treating the two as different
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof, so an instance of a subclass never equals one of this
        // class
        if (getClass() != obj.getClass())
            return false;
        LightWeightCidPriceFieldData other = (LightWeightCidPriceFieldData) obj;
        // bit comparison, so NaN equals NaN and 0.0 differs from -0.0
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }



    /**
     * super.clone copies the one double; the exception cannot occur because the class implements
     * Cloneable, and the covariant return type spares callers a cast
     */
    @Override
    protected LightWeightCidPriceFieldData clone() throws CloneNotSupportedException
    {
        return (LightWeightCidPriceFieldData) super.clone();
    }
}
