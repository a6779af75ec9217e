/*
 * Holds one field's values from the native DBCAPI_CID_FIELD_DATA structure behind the read-only
 * CidFieldData interface, with package-private setters to fill it. The exchange code is kept as a
 * raw char array and becomes a trimmed string only when read through getExchange. equals and
 * hashCode cover all nine fields, comparing arrays by content and doubles by bit pattern, so the
 * two stay consistent.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidFieldData;

import java.util.Arrays;

class DbcCidFieldData implements CidFieldData{
    
    // DBCAPI_CID_FIELD_DATA value
    private double value;
    // DBCAPI_CID_FIELD_DATA size
    private double size;
    // DBCAPI_CID_FIELD_DATA exchangeTime
    private int exchangeTime;
    // DBCAPI_CID_FIELD_DATA sequenceNumber
    private long sequenceNumber;
    // DBCAPI_CID_FIELD_DATA lineId
    private int lineId;
    // DBCAPI_CID_FIELD_DATA series
    private short series;
    // DBCAPI_CID_FIELD_DATA flags
    private byte flags;

    // DBCAPI_CID_FIELD_DATA qualifiers
    private short[] qualifiers = null;
    
    // DBCAPI_CID_FIELD_DATA exchange
    private char[] exchange = null;
    
    public double getValue() {
        return value;
    }

    void setValue(final double value) {
        this.value = value;
    }

    public double getSize() {
        return size;
    }

    void setSize(double size) {
        this.size = size;
    }

    public int getExchangeTime() {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    void setSequenceNumber(final long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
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

    public short[] getQualifiers() {
        return qualifiers;
    }

    void setQualifiers(final short[] qualifiers) {
        this.qualifiers = qualifiers;
    }

    /**
     * The exchange array is null until setExchange is called and may hold trailing padding. It is
     * copied and trimmed here, so {'N','Y',' ',' '} gives "NY", and a null array gives the empty
     * string rather than null.
     */
    public String getExchange() {
        if (exchange != null) {
            return String.copyValueOf(exchange).trim();
        }
        return "";
    }

    
    /**
     * The array is stored untrimmed, so equals sees padding that getExchange hides: {'N','Y'} and
     * {'N','Y',' '} read the same but are not equal.
     */
    void setExchange(final char[] exchange) {
        this.exchange = exchange;
    }

    @Override
    public String toString() {
        final StringBuilder toStringBuilder = new StringBuilder();
        
        toStringBuilder.append("value=");
        toStringBuilder.append(value);
        toStringBuilder.append(", size=");
        toStringBuilder.append(size);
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
        toStringBuilder.append(", exchange=");
        // Shows the untrimmed characters, or the text null when no exchange was set.
        toStringBuilder.append(exchange != null ? new String(exchange) : null);
        toStringBuilder.append(", qualifiers=");
        toStringBuilder.append(Arrays.toString(qualifiers));
        
        return toStringBuilder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        
        int result = 1;
        result = prime * result + Arrays.hashCode(exchange);
        result = prime * result + exchangeTime;
        result = prime * result + flags;
        result = prime * result + lineId;
        result = prime * result + Arrays.hashCode(qualifiers);
        result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = prime * result + series;
        long temp;
        // Hashes the double's bit pattern, folded to 32 bits in the same way as the sequence
        // number, matching the bit-based test in equals.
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
        // Requires an exact class match, so no subclass instance or other CidFieldData
        // implementation is ever equal.
        if (getClass() != obj.getClass())
            return false;
        DbcCidFieldData other = (DbcCidFieldData) obj;
        if (!Arrays.equals(exchange, other.exchange))
            return false;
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
        // Compares bits rather than using ==, so NaN equals NaN here while 0.0 and -0.0 are
        // unequal.
        if (Double.doubleToLongBits(size) != Double.doubleToLongBits(other.size))
            return false;
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
            return false;
        return true;
    }

}
