package com.caltarex.jstandard.beans.quote;

/**
 * CidPriceFieldData interface
 */
public interface CidPriceFieldData {

    /**
     * flags
     */
    public byte getFlags();

    /**
     * value
     */
    public double getValue();

    /**
     * qualifiers
     */
    public short[] getQualifiers();

    /**
     * arrival time - milliseconds in day
     */
    public int getExchangeTime();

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
