/*
 * Holds a price field copied from the native DBCAPI_CID_PRICE_FIELD structure behind the read-only
 * CidPriceFieldData interface, with package-private setters to fill it. equals and hashCode cover
 * the same seven fields, the array by content and the double value by its bit pattern, so equal
 * instances always hash alike.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidPriceFieldData;

import java.util.Arrays;

class DbcCidPriceFieldData implements CidPriceFieldData {

    /**
     * DBCAPI_CID_PRICE_FIELD.sequenceNumber.
     */
    private long sequenceNumber;
    /**
     * DBCAPI_CID_PRICE_FIELD.value.
     */
    private double value;
    // DBCAPI_CID_PRICE_FIELD.exchangeTime
    private int exchangeTime;
    /**
     * DBCAPI_CID_PRICE_FIELD.lineId.
     */
    private int lineId;
    /**
     * DBCAPI_CID_PRICE_FIELD.series.
     */
    private short series;
    /**
     * DBCAPI_CID_PRICE_FIELD.flags.
     */
    private byte flags;

    /**
     * DBCAPI_CID_PRICE_FIELD.qualifiers
     */
    private short[] qualifiers = null;

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    void setSequenceNumber(final long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public double getValue() {
        return value;
    }

    void setValue(final double value) {
        this.value = value;
    }

    public int getExchangeTime() {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public int getLineId() {
        return lineId;
    }

    void setLineId(final int lineId) {
        this.lineId = lineId;
    }

    public short getSeries() {
        return series;
    }

    void setSeries(final short series) {
        this.series = series;
    }

    public byte getFlags() {
        return flags;
    }

    void setFlags(final byte flags) {
        this.flags = flags;
    }

    /**
     * The same array reference is stored and returned, and its contents take part in equals and
     * hashCode, so altering them changes both.
     */
    public short[] getQualifiers() {
        return qualifiers;
    }

    /**
     * No copy is made, so the caller and this object share the array afterwards.
     */
    void setQualifiers(final short[] qualifiers) {
        this.qualifiers = qualifiers;
    }

    @Override
    public String toString() {
        final StringBuilder toStringBuilder = new StringBuilder();
        
        toStringBuilder.append("value=");
        toStringBuilder.append(value);
        toStringBuilder.append(", exchangeTime=");
        toStringBuilder.append(exchangeTime);
        toStringBuilder.append(", sequenceNumber=");
        toStringBuilder.append(sequenceNumber);
        toStringBuilder.append(", lineId=");
        toStringBuilder.append(lineId);
        toStringBuilder.append(", series=");
        toStringBuilder.append(series);
        toStringBuilder.append(", flags=");
        toStringBuilder.append(flags);
        toStringBuilder.append(", qualifiers=");
        // Prints the text null when qualifiers was never set.
        toStringBuilder.append(Arrays.toString(qualifiers));
        
        return toStringBuilder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        
        int result = 1;
        result = prime * result + exchangeTime;
        result = prime * result + flags;
        result = prime * result + lineId;
        result = prime * result + Arrays.hashCode(qualifiers);
        // XOR of the high and low 32 bits of sequenceNumber; for example 0x100000003L folds to 2.
        result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = prime * result + series;
        long temp;
        // The double is hashed through its raw bits, so hashCode agrees with the bit comparison in
        // equals.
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
        // Requires the exact same class; subclasses and other CidPriceFieldData implementations
        // are never equal.
        if (getClass() != obj.getClass())
            return false;
        DbcCidPriceFieldData other = (DbcCidPriceFieldData) obj;
        if (exchangeTime != other.exchangeTime)
            return false;
        if (flags != other.flags)
            return false;
        if (lineId != other.lineId)
            return false;
        if (!Arrays.equals(qualifiers, other.qualifiers))
            return false;
        if (sequenceNumber != other.sequenceNumber)
            return false;
        if (series != other.series)
            return false;
        // Unlike ==, this bit comparison treats NaN as equal to NaN and 0.0 as different from
        // -0.0.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }
}
