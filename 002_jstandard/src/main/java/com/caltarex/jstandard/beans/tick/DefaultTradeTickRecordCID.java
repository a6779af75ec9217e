/*
 * Extends a trade tick record with a volume-weighted average price and two short-array qualifier
 * sets. It adds them to the parent's toString, hashCode and equals so that records compare by
 * content.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Trade tick record that also carries the VWAP and trade qualifiers.
 *
 */
public class DefaultTradeTickRecordCID extends DefaultTradeTickRecord implements TradeTickRecordCID {

    private Double vwaPrice;
    /**
     * The setters keep the caller's arrays without copying, so mutating one afterwards alters this
     * record's equality and hash.
     */
    private short[] qualifiers;
    private short[] volqualifiers;

    @Override
    public Double getVolumeWeightedAveragePrice() {
        return vwaPrice;
    }

    @Override
    public void setVolumeWeightedAveragePrice(Double price) {
        vwaPrice = price;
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
        // Arrays.toString renders a null array as "null", so unset qualifiers still print.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("volumeWeightedAveragePrice", vwaPrice);
        tsb.append("qualifiers", Arrays.toString(qualifiers));
        tsb.append("volqualifiers", Arrays.toString(volqualifiers));
        tsb.append(super.toString());
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Folds the qualifiers, then the volume qualifiers, then the price into the parent hash
        // with multiplier 31; a null array or a null price adds 0.
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(qualifiers);
        result = prime * result + Arrays.hashCode(volqualifiers);
        result = prime * result + ((vwaPrice == null) ? 0 : vwaPrice.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultTradeTickRecordCID other = (DefaultTradeTickRecordCID) obj;
        if (!Arrays.equals(qualifiers, other.qualifiers)) {
            return false;
        }
        if (!Arrays.equals(volqualifiers, other.volqualifiers)) {
            return false;
        }
        // A null price matches only another null price. Otherwise Double.equals is used, which
        // treats NaN as equal to NaN but 0.0 and -0.0 as different.
        if (vwaPrice == null) {
            if (other.vwaPrice != null) {
                return false;
            }
        } else if (!vwaPrice.equals(other.vwaPrice)) {
            return false;
        }
        return true;
    }
}
