/*
 * A historical tick event that takes DbcFlexData in particular and passes it, with the symbol and
 * the flags, to its superclass. It keeps the status enum in a DbcCodes, and each status getter
 * reads its enum value, its text or its code from there.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.HistoricalTickFlexEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcHistoricalTickFlexEvent extends HistoricalTickFlexEvent {
    private static final long serialVersionUID = 6639068641535226585L;

    private DbcCodes dbcCodes;

    public <T extends java.lang.Enum<?>> DbcHistoricalTickFlexEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, DbcFlexData flexData, long flags) {
        super(source, statusType, symbol, flexData, flags);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public Enum<?> getStatus() {
        return dbcCodes.getDbcEnum().get();
    }

    public String getStatusString() {
        return dbcCodes.getDbcEnum().toString();
    }

    public int getStatusCode() {
        return dbcCodes.getDbcEnum().code();
    }
}
