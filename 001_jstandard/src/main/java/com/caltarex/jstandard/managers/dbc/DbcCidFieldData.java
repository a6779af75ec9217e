/*
 * Holds one record made of a value and a size plus an exchange time, sequence number, line id,
 * series, flag byte, qualifier codes and exchange characters, exposed read-only through
 * CidFieldData. The setters are package-private, so only code in this package fills an instance,
 * and readers go through the getters. equals and hashCode cover every field, comparing arrays by
 * content and doubles by bit pattern, so the two stay consistent with each other.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidFieldData;

import java.util.Arrays;

class DbcCidFieldData implements CidFieldData {

    private double value;
    private double size;
    private int exchangeTime;
    private long sequenceNumber;
    private int lineId;
    private short series;
    private byte flags;
    /**
     * Both arrays start null until set; getExchange turns a null exchange into "", while
     * getQualifiers hands null straight back to the caller.
     */
    private short[] qualifiers = null;
    private char[] exchange = null;

    @Override
    public double getValue() {
        return value;
    }

    void setValue(double value) {
        this.value = value;
    }

    @Override
    public double getSize() {
        return size;
    }

    void setSize(double size) {
        this.size = size;
    }

    @Override
    public int getExchangeTime() {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    @Override
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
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
        // Returns the stored array itself rather than a copy, so changes a caller makes to its
        // elements show up in this object's equals, hashCode and toString.
        return qualifiers;
    }

    void setQualifiers(short[] qualifiers) {
        this.qualifiers = qualifiers;
    }

    @Override
    public String getExchange() {
        if (exchange != null) {
            // Copies the chars into a new String and trims leading and trailing whitespace, so
            // padded input such as {'A','B',' ',' '} comes back as "AB".
            return String.copyValueOf(exchange).trim();
        }
        return "";
    }

    void setExchange(char[] exchange) {
        this.exchange = exchange;
    }

    @Override
    public String toString() {
        StringBuilder toStringBuilder = new StringBuilder();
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
        // Unlike getExchange, this prints the raw untrimmed chars, padding included, or "null"
        // when the array was never set.
        toStringBuilder.append(exchange != null ? new String(exchange) : null);
        toStringBuilder.append(", qualifiers=");
        toStringBuilder.append(Arrays.toString(qualifiers));

        return toStringBuilder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode yields 0 for a null array and hashes by content otherwise, matching the
        // content comparison done by Arrays.equals in equals.
        result = prime * result + Arrays.hashCode(exchange);
        result = prime * result + exchangeTime;
        result = prime * result + (int) flags;
        result = prime * result + lineId;
        result = prime * result + Arrays.hashCode(qualifiers);
        // Folds the 64-bit sequence number into an int by XOR-ing its high and low 32 bits
        // together.
        result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = prime * result + (int) series;
        long temp;
        // Hashes the same bit patterns that equals compares, so two NaN values hash alike and
        // compare equal, keeping hashCode consistent with equals.
        temp = Double.doubleToLongBits(size);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        // Uses an exact class match rather than instanceof, so an instance of a subclass never
        // equals an instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DbcCidFieldData other = (DbcCidFieldData) obj;
        // Compares the raw arrays, so {'A','B',' '} and {'A','B'} are unequal even though
        // getExchange returns "AB" for both.
        if (!Arrays.equals(exchange, other.exchange)) {
            return false;
        }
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
        // Bitwise comparison means 0.0 and -0.0 count as different sizes, and NaN equals NaN.
        if (Double.doubleToLongBits(size) != Double.doubleToLongBits(other.size)) {
            return false;
        }
        if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
            return false;
        }
        return true;
    }

}
