/*
 * Models an intraday bar on top of the shared historical bar, adding a bar length and an optional
 * partial last tick record. Every settlement, trade-date and adjustment accessor throws
 * UnsupportedOperationException, since the code reserves those for history bars. Equality and
 * hashing extend the parent's with the bar length only.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class IntradayHistoricalBar extends DefaultHistoricalBar implements HistoricalBar {

    /**
     * Defaults to 0 until setBarLength is called, and it is the only added field that takes part
     * in equals and hashCode.
     */
    private int barLength;
    /**
     * Kept out of toString, hashCode and equals, so two bars that differ only in this record
     * compare equal.
     */
    private PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTickRecord;

    @Override
    public int getBarLength() {
        return barLength;
    }

    @Override
    public void setBarLength(int length) {
        barLength = length;
    }

    public void setPartialLastTick(PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTickRecord) {
        this.partialTickRecord = partialTickRecord;
    }

    @Override
    public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getPartialLastTick() {
        return partialTickRecord;
    }

    /**
     * Settlement price, settlement date, trade date and adjustments all throw here, so code that
     * handles HistoricalBar values generically must not call them on intraday bars.
     */
    @Override
    public Date getSettlementDate() {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public void setSettlementDate(Date settlementDate) {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public Double getSettlementPrice() {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public void setSettlementPrice(Double settlementPrice) {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public void setTradeDate(Date date) {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public Date getTradeDate() {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public void setAdjustments(Double adjustments) {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public Double getAdjustments() {
        throw new UnsupportedOperationException("This is supported only for History Bar.");
    }

    @Override
    public String toString() {
        // Builds the text from getters alone, without the parent's toString, so only these eight
        // entries appear, with the close labelled "close/last".
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("symbol", getSymbol());
        tsb.append("barLength", getBarLength());
        tsb.append("date", getDate());
        tsb.append("open", getOpen());
        tsb.append("high", getHigh());
        tsb.append("low", getLow());
        tsb.append("close/last", getClose());
        tsb.append("volume", getVolume());
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Example: a parent hash of 10 and a bar length of 5 give 31*10+5 = 315.
        int result = super.hashCode();
        result = prime * result + barLength;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Parent fields are compared first; then the exact class and the bar length must match.
        // This method therefore returns false for an object of any other class, including a plain
        // DefaultHistoricalBar holding the same data.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IntradayHistoricalBar other = (IntradayHistoricalBar) obj;
        if (barLength != other.barLength) {
            return false;
        }
        return true;
    }
}
