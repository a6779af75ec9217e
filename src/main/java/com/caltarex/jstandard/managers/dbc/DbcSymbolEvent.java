/*
 * Symbol event for either one symbol or an array of symbols, optionally with a turnaround value.
 * In every constructor the status is wrapped in a DbcCodes instance, and the three overridden
 * getters delegate to it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.SymbolEvent;

final class DbcSymbolEvent extends SymbolEvent {

    private static final long serialVersionUID = 4398915291982056106L;

    private DbcCodes dbcCodes;

    /**
     * The four constructors differ only in taking a single symbol or an array and in whether
     * turnAround is recorded; all of them wrap statusEnum the same way.
     */
    public <T extends Enum<?>> DbcSymbolEvent(Object source, StatusEnum.TYPE statusType, String symbol,
            StatusEnum<T> statusEnum) {
        super(source, statusType, symbol);
        dbcCodes = new DbcCodes(statusEnum);
    }

    public <T extends Enum<?>> DbcSymbolEvent(Object source, StatusEnum.TYPE statusType, String[] symbols,
            StatusEnum<T> statusEnum) {
        super(source, statusType, symbols);
        dbcCodes = new DbcCodes(statusEnum);
    }

    /**
     * turnAround comes before statusEnum in the parameter list, matching the order of
     * DbcStatusEvent's turnaround constructor.
     */
    public <T extends Enum<?>> DbcSymbolEvent(Object source, StatusEnum.TYPE statusType, String[] symbols,
            Long turnAround, StatusEnum<T> statusEnum) {
        super(source, statusType, symbols);
        dbcCodes = new DbcCodes(statusEnum);
        setTurnAround(turnAround);
    }

    public <T extends Enum<?>> DbcSymbolEvent(Object source, StatusEnum.TYPE statusType, String symbol,
            Long turnAround, StatusEnum<T> statusEnum) {
        super(source, statusType, symbol);
        dbcCodes = new DbcCodes(statusEnum);
        setTurnAround(turnAround);
    }

    /**
     * Status, text and code all read the same wrapper, so a change in how DbcCodes maps a status
     * affects all three.
     */
    @Override
    public Enum<?> getStatus() {
        return dbcCodes.getDbcEnum().get();
    }

    @Override
    public String getStatusString() {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override
    public int getStatusCode() {
        return dbcCodes.getDbcEnum().code();
    }
}
