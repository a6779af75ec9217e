/*
 * Contract for a historical tick keyed by symbol and time, carrying flags and a payload of type T.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

public interface HistoricalTickRecord<T> {

    /**
     * Marks whether the generic value is a quote, a trade or an info record.
     */
    public static enum TYPE {
        QUOTE,
        TRADE,
        INFO
    }

    public void setSymbol(String symbol);
    public String getSymbol();
    public void setTime(Date time);
    public Date getTime();
    public void setFlags(long flags);
    public long getFlags();
    public T getValue();
    public void setValue(T value);
    public TYPE getType();
    public void setType(TYPE type);
}
