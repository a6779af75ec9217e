/*
 * A historical bar event that passes the symbol, the flex data and the flags to its superclass. It
 * wraps the status enum in a DbcCodes at construction, and each status getter reads its enum
 * value, its text or its numeric code from that wrapper.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.event.HistoricalBarFlexEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcHistoricalBarFlexEvent extends HistoricalBarFlexEvent {
    private static final long serialVersionUID = -8578748661935183616L;

    private DbcCodes dbcCodes;

    public <T extends java.lang.Enum<?>> DbcHistoricalBarFlexEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, FlexData flexData, long flags) {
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
