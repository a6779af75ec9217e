/*
 * a mutable quote field record: code in this package fills value, size, exchange time and exchange
 * through the setters, and consumers read them through the CidFieldData getters. equals and
 * hashCode both use all four fields, so two instances filled with the same data are equal and hash
 * alike. Changing a field after the object is placed in a hash-based collection will change its
 * hash. clone gives a field-by-field copy.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.CidFieldData;

/**
 * quote field holding value, size, exchange time and exchange; the other interface getters always
 * throw UnsupportedOperationException, and the setters are package-private so only this package
 * fills it in
 */
class LightWeightCidFieldData implements CidFieldData, Cloneable
{
    /**
     * stored exactly as given, with no range check; equality on value and size goes by bit
     * pattern, see equals
     */
    private double value;
    private double size;
    /**
     * stays 0 until setExchangeTime is called
     */
    private int exchangeTime;
    /**
     * null until setExchange is called; hashCode adds 0 for it and equals counts two nulls as
     * equal
     */
    private String exchange = null;

    public double getValue()
    {
        return value;
    }

    void setValue(double value)
    {
        this.value = value;
    }

    public double getSize()
    {
        return size;
    }

    void setSize(double size)
    {
        this.size = size;
    }

    public int getExchangeTime()
    {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime)
    {
        this.exchangeTime = exchangeTime;
    }

    public String getExchange()
    {
        return exchange;
    }

    void setExchange(String exchange)
    {
        this.exchange = exchange;
    }

    /**
     * only the four stored fields can be read; sequence number, line id, series, flags and
     * qualifiers are not kept, so any call to these getters fails
     */
    public long getSequenceNumber()
    {
        throw new UnsupportedOperationException(
                "SequenceNumber is currently not supported in LightWeightQuote's CidFieldData Object");
    }

    public int getLineId()
    {
        throw new UnsupportedOperationException(
                "LineId is currently not supported in LightWeightQuote's CidFieldData Object");
    }

    public short getSeries()
    {
        throw new UnsupportedOperationException(
                "Series is currently not supported in LightWeightQuote's CidFieldData Object");
    }

    public byte getFlags()
    {
        throw new UnsupportedOperationException(
                "Flags is currently not supported in LightWeightQuote's CidFieldData Object");
    }

    public short[] getQualifiers()
    {
        throw new UnsupportedOperationException(
                "qualifiers are currently not supported in LightWeightQuote's CidFieldData Object");
    }

    /**
     * for value 1.5, size 100.0, no exchange time and no exchange this gives "value=1.5,
     * size=100.0, exchangeTime=0, exchange=null"
     */
    public String toString()
    {
        return "value=" + value +
                ", size=" + size +
                ", exchangeTime=" + exchangeTime +
                ", exchange=" + exchange;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // each field multiplies the running result by 31 before adding, in the order exchange,
        // exchangeTime, size, value; with every field at its default this gives 31, 961, 29791,
        // then 923521
        int result = 1;
        result = prime * result + ((exchange == null) ? 0 : exchange.hashCode());
        result = prime * result + exchangeTime;
        long temp;
        temp = Double.doubleToLongBits(size);
        // folds the 64 bits of doubleToLongBits into 32, the same way Double.hashCode does, so the
        // hash agrees with equals
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof, so an instance of a subclass is never equal to this one
        if (getClass() != obj.getClass())
            return false;
        LightWeightCidFieldData other = (LightWeightCidFieldData) obj;
        // null-aware check, so a null exchange matches only another null
        if (exchange == null) {
            if (other.exchange != null)
                return false;
        } else if (!exchange.equals(other.exchange))
            return false;
        if (exchangeTime != other.exchangeTime)
            return false;
        // compares bit patterns, so NaN equals NaN while 0.0 and -0.0 are unequal
        if (Double.doubleToLongBits(size) != Double.doubleToLongBits(other.size))
            return false;
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

    /**
     * super.clone copies all four fields, and the exchange String reference is shared; the
     * covariant return type saves callers a cast, and the exception cannot occur because the class
     * implements Cloneable
     */
    @Override
    protected LightWeightCidFieldData clone() throws CloneNotSupportedException
    {
        return (LightWeightCidFieldData) super.clone();
    }
}
