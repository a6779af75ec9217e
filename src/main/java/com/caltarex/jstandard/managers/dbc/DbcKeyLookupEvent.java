/*
 * Key lookup event whose status comes from a DbcCodes wrapper around the enum given at
 * construction; the base class keeps the source, status type and looked-up key.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.KeyLookupEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcKeyLookupEvent extends KeyLookupEvent {

	private static final long serialVersionUID = 4398915291982056106L;

	/**
	 * Assigned once in the constructor and read by all three status getters.
	 */
	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcKeyLookupEvent(Object source, StatusEnum.TYPE statusType,
			String key, StatusEnum<T> statusEnum) {
		super(source, statusType, key);
		dbcCodes = new DbcCodes(statusEnum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enum<?> getStatus() {
		return dbcCodes.getDbcEnum().get();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStatusString() {
		return dbcCodes.getDbcEnum().toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getStatusCode() {
		return dbcCodes.getDbcEnum().code();
	}

}
