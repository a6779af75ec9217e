/*
 * Extends a quote tick record with four short-array qualifier sets: bid price, bid volume, ask
 * price and ask volume. It folds them into the inherited toString, hashCode and equals, so two
 * records match only when the base fields and the contents of every array match.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Quote tick record that also carries the bid and ask qualifiers.
 *
 */
public class DefaultQuoteTickRecordCID extends DefaultQuoteTickRecord implements QuoteTickRecordCID {

    /**
     * Public and stored by reference: the setters keep the caller's array, so later writes to that
     * array change this record and its hash code.
     */
    public short[] bidqualifiers;
    public short[] bidvolqualifiers;
    public short[] askqualifiers;
    public short[] askvolqualifiers;

    @Override
    public short[] getBidQualifiers() {
        return bidqualifiers;
    }

    @Override
    public void setBidQualifiers(short[] qualifiers) {
        this.bidqualifiers = qualifiers;
    }

    @Override
    public short[] getBidVolumeQualifiers() {
        return bidvolqualifiers;
    }

    @Override
    public void setBidVolumeQualifiers(short[] qualifiers) {
        this.bidvolqualifiers = qualifiers;
    }

    @Override
    public short[] getAskQualifiers() {
        return askqualifiers;
    }

    @Override
    public void setAskQualifiers(short[] qualifiers) {
        this.askqualifiers = qualifiers;
    }

    @Override
    public short[] getAskVolumeQualifiers() {
        return askvolqualifiers;
    }

    @Override
    public void setAskVolumeQualifiers(short[] qualifiers) {
        this.askvolqualifiers = qualifiers;
    }

    @Override
    public String toString() {
        // Each array is printed through Arrays.toString, giving "null" for an absent array, and
        // the parent's text is then appended as one more entry.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("bidqualifiers", Arrays.toString(bidqualifiers));
        tsb.append("bidvolqualifiers", Arrays.toString(bidvolqualifiers));
        tsb.append("askqualifiers", Arrays.toString(askqualifiers));
        tsb.append("askvolqualifiers", Arrays.toString(askvolqualifiers));
        tsb.append(super.toString());
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's hash and folds in the arrays in ask, ask-volume, bid,
        // bid-volume order. A null array contributes 0, so with all four null the result is the
        // parent hash times 31^4, wrapping on int overflow.
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(askqualifiers);
        result = prime * result + Arrays.hashCode(askvolqualifiers);
        result = prime * result + Arrays.hashCode(bidqualifiers);
        result = prime * result + Arrays.hashCode(bidvolqualifiers);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The parent check runs first. The class test then stops instances of other classes,
        // subclasses included, from comparing equal. Arrays.equals compares element by element and
        // treats two null arrays as equal.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultQuoteTickRecordCID other = (DefaultQuoteTickRecordCID) obj;
        if (!Arrays.equals(askqualifiers, other.askqualifiers)) {
            return false;
        }
        if (!Arrays.equals(askvolqualifiers, other.askvolqualifiers)) {
            return false;
        }
        if (!Arrays.equals(bidqualifiers, other.bidqualifiers)) {
            return false;
        }
        if (!Arrays.equals(bidvolqualifiers, other.bidvolqualifiers)) {
            return false;
        }
        return true;
    }
}
