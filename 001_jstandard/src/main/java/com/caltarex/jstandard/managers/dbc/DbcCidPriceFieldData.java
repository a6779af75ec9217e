/*
 * Holds one price record made of a value, exchange time, sequence number, line id, series, flag
 * byte and qualifier codes, exposed read-only through CidPriceFieldData. It has no size or
 * exchange field. The setters are package-private, so only code in this package fills an instance.
 * equals and hashCode cover the same seven fields, with arrays compared by content and the double
 * compared by bit pattern.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidPriceFieldData;

import java.util.Arrays;

class DbcCidPriceFieldData implements CidPriceFieldData {

    private long sequenceNumber;
    private double value;
    private int exchangeTime;
    private int lineId;
    private short series;
    private byte flags;
    /**
     * Starts null until set; the getter returns null in that case and toString prints "null".
     */
    private short[] qualifiers = null;

    @Override
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public double getValue() {
        return this.value;
    }

    void setValue(double value) {
        this.value = value;
    }

    @Override
    public int getExchangeTime() {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    @Override
    public int getLineId() {
        return lineId;
    }

    void setLineId(int lineId) {
        this.lineId = lineId;
    }

    @Override
    public short getSeries() {
        return series;
    }

    void setSeries(short series) {
        this.series = series;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public short[] getQualifiers() {
        // Returns the stored array rather than a copy, so a caller's edits to it change this
        // object's equality and hash.
        return qualifiers;
    }

    void setQualifiers(short[] qualifiers) {
        this.qualifiers = qualifiers;
    }

    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();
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
        // Arrays.toString renders a set array such as {1, 2} as "[1, 2]" and an unset one as
        // "null".
        toStringBuilder.append(Arrays.toString(qualifiers));
        return toStringBuilder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + exchangeTime;
        result = prime * result + (int) flags;
        result = prime * result + lineId;
        result = prime * result + Arrays.hashCode(qualifiers);
        // Folds the 64-bit sequence number into an int by XOR-ing its high and low 32 bits
        // together.
        result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = prime * result + (int) series;
        long temp;
        // Hashes the value's bit pattern, the same form equals compares, so NaN values hash alike.
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class match, so subclass instances never compare equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DbcCidPriceFieldData other = (DbcCidPriceFieldData) obj;
        if (exchangeTime != other.exchangeTime) {
            return false;
        }
        if (flags != other.flags) {
            return false;
        }
        if (lineId != other.lineId) {
            return false;
        }
        if (!Arrays.equals(qualifiers, other.qualifiers)) {
            return false;
        }
        if (sequenceNumber != other.sequenceNumber) {
            return false;
        }
        if (series != other.series) {
            return false;
        }
        // Bitwise comparison makes NaN equal NaN but treats 0.0 and -0.0 as different values.
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
            return false;
        }
        return true;
    }

}
