/*
 * Connection event whose status comes from a StatusEnum wrapped in DbcCodes. Each constructor
 * hands the source with a type, a type and host, or an exception to ConnectionEvent and stores the
 * wrapper. The three status getters then read the value, the string form and the numeric code from
 * that wrapper's enum.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;

class DbcConnectionEvent extends ConnectionEvent{

	private static final long serialVersionUID = -7811065708800100399L;

	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum) {
		super(source, type);
		dbcCodes = new DbcCodes(statusEnum);
	}

    public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum.TYPE type, StatusEnum<T> statusEnum, String connectedHost) {
		super(source, type, connectedHost);
		dbcCodes = new DbcCodes(statusEnum);
	}
    
    /**
     * Unlike the other constructors, this one passes no status type, and ConnectionEvent receives
     * only the exception.
     */
    public <T extends Enum<?>> DbcConnectionEvent(Object source, StatusEnum<T> statusEnum, ConnectionException connectionException) {
        super(source, connectionException);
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
