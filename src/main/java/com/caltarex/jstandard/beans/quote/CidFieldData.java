package com.caltarex.jstandard.beans.quote;

/**
 * BidOrAsk Interface for CID containing questions
 */
public interface CidFieldData {

    /**
     * flags
     */
    public byte getFlags();

    /**
     * field value
     */
    public double getValue();

    /**
     * field size
     */
    public double getSize();

    /**
     * bid qualifiers
     */
    public short[] getQualifiers();

    /**
     * bid exchange
     */
    public String getExchange();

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
