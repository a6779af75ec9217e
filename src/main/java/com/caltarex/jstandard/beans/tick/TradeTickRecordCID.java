/*
 * Adds a volume-weighted average price and short-array qualifier and volume qualifier codes to the
 * trade tick contract.
 */
package com.caltarex.jstandard.beans.tick;

public interface TradeTickRecordCID extends TradeTickRecord {

    public void setVolumeWeightedAveragePrice(Double price);
    public Double getVolumeWeightedAveragePrice();
    public short[] getQualifiers();
    public void setQualifiers(short[] qualifiers);
    public short[] getVolumeQualifiers();
    public void setVolumeQualifiers(short[] qualifiers);
}
