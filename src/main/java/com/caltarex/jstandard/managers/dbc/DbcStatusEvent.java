/*
 * Status event whose status enum, text and numeric code are all read from a DbcCodes wrapper built
 * from the StatusEnum given at construction.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

final class DbcStatusEvent extends StatusEvent {

    private static final long serialVersionUID = 4398915291982056106L;

    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcStatusEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum) {
        super(source, type);
        dbcCodes = new DbcCodes(statusEnum);
    }

    /**
     * Same as the first constructor, but it also records the turnaround value once the superclass
     * is built.
     */
    public <T extends Enum<?>> DbcStatusEvent(Object source, StatusEnum.TYPE type, Long turnAround,
            StatusEnum<T> statusEnum) {
        super(source, type);
        dbcCodes = new DbcCodes(statusEnum);
        setTurnAround(turnAround);
    }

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
