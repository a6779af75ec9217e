/*
 * Content event that carries a response string and takes its status from a StatusEnum wrapped in
 * DbcCodes. The constructors pass the response, and optionally its format, to ContentEvent. The
 * status getters read the value, the string form and the code from the wrapped enum.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcContentEvent extends ContentEvent {

    private static final long serialVersionUID = -2585849400909284255L;

    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcContentEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, String response) {
        super(source, statusType, response);
        dbcCodes = new DbcCodes(statusEnum);
    }

    /**
     * DbcContentManager uses this constructor for successful replies, and there responseFormat is
     * null whenever the reply's format code is not the JSON one.
     */
    public <T extends Enum<?>> DbcContentEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, String response, ContentRequest.CONTENT_REQUEST_FORMAT responseFormat) {
        super(source, statusType, response, responseFormat);
        dbcCodes = new DbcCodes(statusEnum);
    }

    @Override
    public Enum<?> getStatus() {
        return (Enum<?>) dbcCodes.getDbcEnum().get();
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
