/*
 * A historical CID tick that also carries an integer time offset. The offset is included in
 * equals, hashCode and toString on top of the parent's fields.
 */
package com.caltarex.jstandard.beans.tick;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PartialHistoricalTickRecordCID<T> extends DefaultHistoricalTickRecordCID<T> implements HistoricalTickRecordCID<T>{

    private int timeOffset;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the offset into the parent's hash with the usual multiplier of 31, so records that
        // are equal still get equal hashes.
        result = prime * result + timeOffset;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Runs after super.equals, so a parent-only instance that matched the parent's fields is
        // still rejected because it has no offset to compare.
        if (!(obj instanceof PartialHistoricalTickRecordCID))
            return false;
        PartialHistoricalTickRecordCID other = (PartialHistoricalTickRecordCID) obj;
        if (timeOffset != other.timeOffset)
            return false;
        return true;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("timeOffset",this.timeOffset);
        // The parent's rendering is appended as one nested value after the offset.
        tsb.append(super.toString());
        return tsb.toString();
    }
}
