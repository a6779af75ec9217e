/*
 * Holds one set of CID values copied from the native DBCAPI_CID_DATA structure and exposes them
 * read-only through the CidData interface. The setters are package-private, so only code in this
 * package fills an instance. equals, hashCode and toString all cover the same seven fields, which
 * keeps equal instances hash-equal.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidData;

import java.util.Arrays;

class DbcCidData implements CidData {

    // DBCAPI_CID_DATA sequenceNumber
    private long sequenceNumber;
    // DBCAPI_CID_DATA lineId
    private int lineId;
    // DBCAPI_CID_DATA series
    private short series;
    // DBCAPI_CID_DATA flags
    private byte flags;

    // DBCAPI_CID_DATA beaconTime
    private int beaconTime;
    // DBCAPI_CID_DATA exchangeTime
    private int exchangeTime;

    // DBCAPI_CID_DATA securityQualifiers
    private short[] securityQualifiers = null;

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

    public int getBeaconTime() {
        return beaconTime;
    }

    void setBeaconTime(int beaconTime) {
        this.beaconTime = beaconTime;
    }

    public int getExchangeTime() {
        return exchangeTime;
    }

    void setExchangeTime(int exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    /**
     * The same array reference is stored and returned. It is compared and hashed by content, so
     * changing its elements changes the results of equals and hashCode.
     */
    public short[] getSecurityQualifiers() {
        return securityQualifiers;
    }

    /**
     * Keeps the caller's array itself; modifying it while the instance sits in a hash-based
     * collection would leave the instance under a stale hash.
     */
    void setSecurityQualifiers(short[] secuirytQualifiers) {
        this.securityQualifiers = secuirytQualifiers;
    }

    @Override
    public String toString() {
        final StringBuilder toStringBuilder = new StringBuilder();

        toStringBuilder.append("sequenceNumber=");
        toStringBuilder.append(sequenceNumber);
        toStringBuilder.append(", lineId=");
        toStringBuilder.append(lineId);
        toStringBuilder.append(", series=");
        toStringBuilder.append(series);
        toStringBuilder.append(", flags=");
        toStringBuilder.append(flags);
        toStringBuilder.append(", beaconTime=");
        toStringBuilder.append(beaconTime);
        toStringBuilder.append(", exchangeTime=");
        toStringBuilder.append(exchangeTime);
        toStringBuilder.append(", securityQualifiers=");
        // Arrays.toString prints the text null when the array was never set.
        toStringBuilder.append(Arrays.toString(securityQualifiers));

        return toStringBuilder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        result = prime * result + beaconTime;
        result = prime * result + exchangeTime;
        // The byte and short fields widen to int, so a negative flags value adds its sign-extended
        // value.
        result = prime * result + flags;
        result = prime * result + lineId;
        result = prime * result + Arrays.hashCode(securityQualifiers);
        // Folds the 64-bit sequence number into 32 bits by XOR of its high and low halves. For (1L
        // << 32) | 5 the halves are 1 and 5, which gives 4.
        result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = prime * result + series;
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
        // Requires an exact class match, so an instance never equals a subclass or another CidData
        // implementation holding the same values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DbcCidData other = (DbcCidData) obj;
        if (beaconTime != other.beaconTime) {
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
        // Two null arrays count as equal, but a null array and an empty array do not.
        if (!Arrays.equals(securityQualifiers, other.securityQualifiers)) {
            return false;
        }
        if (sequenceNumber != other.sequenceNumber) {
            return false;
        }
        if (series != other.series) {
            return false;
        }
        return true;
    }
}
