/*
 * An intraday bar built on the default historical bar, adding a bar length and an optional partial
 * last tick whose payload type is this bar class. The settlement date and price accessors from
 * HistoricalBar all throw UnsupportedOperationException, so callers must not touch them on
 * intraday bars. toString prints the symbol, bar length, date, open, high, low, close and volume,
 * and leaves out the partial tick.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.history.DefaultHistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class IntradayHistoricalBar extends DefaultHistoricalBar implements HistoricalBar {

    private int barLength;
    /**
     * Stays null until setPartialLastTick is called, because nothing else in this class assigns
     * it.
     */
    private PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTickRecord;

    /**
     * @return the barLength
     */
    @Override
    public int getBarLength() {
        return barLength;
    }

    /**
     * @param barLength the barLength to set
     */
    @Override
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    /**
     * @param partialTick the PartialTickRecord to set
     */
    public void setPartialLastTick(PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialTick) {
        this.partialTickRecord = partialTick;
    }

    @Override
    public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getPartialLastTick() {
        return partialTickRecord;
    }
    
    @Override
    public Date getSettlementDate() {
       // The setter throws as well as the getter, so code that copies every HistoricalBar field
       // must skip settlement data for this type.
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
    public String toString() {
        // Fields are read through the getters, so values stored by the parent class appear
        // alongside this class's bar length.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("symbol", this.getSymbol());
        tsb.append("barLength", this.getBarLength());
        tsb.append("date", this.getDate());
        tsb.append("open", this.getOpen());
        tsb.append("high", this.getHigh());
        tsb.append("low", this.getLow());
        tsb.append("close/last", this.getClose());
        tsb.append("volume", this.getVolume());
        return tsb.toString();
    }

}
