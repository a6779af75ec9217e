package com.caltarex.jstandard.beans.quote;

/**
 *
 * CidData Interface for CID containing questions
 */
public interface CidData {

    /**
     * flags
     */
    public byte getFlags();

    /**
     * security qualifiers
     */
    public short[] getSecurityQualifiers();

    /**
     * arrival time - milliseconds in day
     */
    public int getExchangeTime();

    /**
     * beacon time - milliseconds in day
     */
    public int getBeaconTime();

    /**
     * sequence number
     */
    public long getSequenceNumber();

    /**
     * series
     */
    public short getSeries();

    /**
     * line id
     */
    public int getLineId();
}
