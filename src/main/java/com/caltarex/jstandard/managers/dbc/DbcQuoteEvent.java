/*
 * Quote event that carries a Quote and answers its status getters from a DbcCodes wrapper around
 * the given StatusEnum. Status, string and numeric code therefore all come from the same
 * getDbcEnum() value.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcQuoteEvent extends QuoteEvent
{
    private static final long serialVersionUID = 7953121455412198496L;

    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcQuoteEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, Quote quote)
    {
        super(source, statusType, symbol, quote);
        // The statusEnum lives only in this wrapper and is not passed to QuoteEvent.
        dbcCodes = new DbcCodes(statusEnum);
    }

    @Override public Enum<?> getStatus()
    {
        return dbcCodes.getDbcEnum().get();
    }

    @Override public String getStatusString()
    {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override public int getStatusCode()
    {
        return dbcCodes.getDbcEnum().code();
    }
}
