/*
 * Adds an exchange timestamp and a line id, sequence series and sequence number to the historical
 * tick contract.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

public interface HistoricalTickRecordCID<T> extends HistoricalTickRecord<T> {

    public void setExchangeTime(Date exchangeTime);
    public Date getExchangeTime();
    public void setLineId(int lineId);
    public int getLineId();
    public void setSequenceSeries(int sequenceSeries);
    public int getSequenceSeries();
    public void setSequenceNumber(long sequenceNumber);
    public long getSequenceNumber();
}
