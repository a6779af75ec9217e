/*
 * Holds one quote field's value, size, exchange time and exchange name as a mutable record. Code
 * in the same package fills it through the setters, and callers read it through the CidFieldData
 * getters. The sequence number, line id, series, flags and qualifiers getters throw
 * UnsupportedOperationException rather than return a default. Equality and hashing cover exactly
 * the four stored fields, so two records with the same contents compare equal and hash alike.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.CidFieldData;

/**
 * CIDFieldData Object for
 * LightWeightQuote Objects.
 * <p/>
 * Note: Below mentioned attributes are supported:
 * exchange
 * value
 * size
 * exchangeTime
 */
class LightWeightCidFieldData implements CidFieldData {

    /**
     * The numeric fields read as 0.0 or 0 until their setters run, so an unset field looks like a
     * real zero rather than failing.
     */
    private double value;
    private double size;
    private int exchangeTime;
    /**
     * Stays null until setExchange is called; toString then prints "null", and equals and hashCode
     * treat null as its own value.
     */
    private String exchange = null;


    /* (non-Javadoc)
     * @see com.caltarex.jstandard.beans.quote.CidFieldData#getValue()
     */

    public double getValue() {
        return this.value;
    }

    void setValue(double value) {
        this.value = value;
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.beans.quote.CidFieldData#getSize()
     */

    public double getSize() {
        return this.size;
    }

    void setSize(double size) {
        this.size = size;
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.beans.quote.CidFieldData#getExchangeTime()
     */

    public int getExchangeTime() {
        return this.exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    /* (non-Javadoc)
     * @see com.caltarex.jstandard.beans.quote.CidFieldData#getExchange()
     */

    public String getExchange() {
        return this.exchange;
    }

    void setExchange(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Every call throws, because no field backs a sequence number; callers must not rely on this
     * getter.
     */
    public long getSequenceNumber() {
        throw new UnsupportedOperationException("SequenceNumber is currently not supported "
                + "in LightWeightQuote's CidFieldData Object");
    }

    public int getLineId() {
        throw new UnsupportedOperationException("LineId is currently not supported "
                + "in LightWeightQuote's CidFieldData Object");
    }

    public short getSeries() {
        throw new UnsupportedOperationException("Series is currently not supported "
                + "in LightWeightQuote's CidFieldData Object");
    }

    public byte getFlags() {
        throw new UnsupportedOperationException("Flags is currently not supported "
                + "in LightWeightQuote's CidFieldData Object");
    }

    public short[] getQualifiers() {
        throw new UnsupportedOperationException("qualifiers are currently not supported "
                + "in LightWeightQuote's CidFieldData Object");
    }


    /**
     * Returns the string representation of this object.
     *
     * @return the string representation of this object.
     */
    @Override
    public String toString() {
        return "value=" + value + ", size=" + size + ", exchangeTime="
                + exchangeTime + ", exchange=" + exchange;

    }

    @Override
    public int hashCode() {
        // Fields are mixed in the order exchange, exchangeTime, size, value, starting from 1. For
        // example, a null exchange and exchangeTime 5 give 31*1+0 = 31, then 31*31+5 = 966, before
        // the two doubles are folded in.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((exchange == null) ? 0 : exchange.hashCode());
        result = prime * result + exchangeTime;
        long temp;
        // Folds the 64 bits of the double into 32 by XORing the high half with the low half.
        temp = Double.doubleToLongBits(size);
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
        // Comparing classes rather than using instanceof means an instance of any subclass never
        // equals this one.
        if (getClass() != obj.getClass())
            return false;
        LightWeightCidFieldData other = (LightWeightCidFieldData) obj;
        if (exchange == null) {
            if (other.exchange != null)
                return false;
        } else if (!exchange.equals(other.exchange))
            return false;
        if (exchangeTime != other.exchangeTime)
            return false;
        // Comparing raw bits rather than using == makes NaN equal NaN and 0.0 differ from -0.0,
        // which keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(size) != Double.doubleToLongBits(other.size))
            return false;
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

}
