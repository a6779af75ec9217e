/*
 * Extends the plain trade tick with a volume-weighted average price and two arrays of short
 * qualifier codes, one for the trade and one for its volume.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultTradeTickRecordCID extends DefaultTradeTickRecord implements TradeTickRecordCID {

    private Double vwaPrice;
    /**
     * The setters store the caller's array reference and the getters hand it back, so a change
     * made through either side shows up in this record.
     */
    private short[] qualifiers;
    private short[] volqualifiers;



    @Override
    public Double getVolumeWeightedAveragePrice() {
        return vwaPrice;
    }

    @Override
    public void setVolumeWeightedAveragePrice(Double price) {
        this.vwaPrice = price;
    }

    @Override
    public short[] getQualifiers() {
        return qualifiers;
    }

    @Override
    public void setQualifiers(short[] qualifiers) {
        this.qualifiers = qualifiers;
    }

    @Override
    public short[] getVolumeQualifiers() {
        return volqualifiers;
    }

    @Override
    public void setVolumeQualifiers(short[] qualifiers) {
        this.volqualifiers = qualifiers;
    }



    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("volumeWeightedAveragePrice",this.vwaPrice);
        // ToStringBuilder prints the contents of a short array rather than its identity.
        tsb.append("qualifiers",this.qualifiers);
        tsb.append("volqualifiers",this.volqualifiers);
        // Appends the parent's rendered string as one unnamed value, so the base trade fields
        // appear nested after the qualifier fields.
        tsb.append(super.toString());
        return tsb.toString();
    }
}
