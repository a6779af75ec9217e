/*
 * Generic historical tick event in which the caller chooses the tick element type X. The base
 * class holds the symbol and the ticks, while status queries go through a DbcCodes wrapper.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.HistoricalTickEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHistoricalTickEvent<X> extends HistoricalTickEvent<X> {

	/**
	 * serialVersion UID
	 */
	private static final long serialVersionUID = -8578748661935183616L;

	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcHistoricalTickEvent(Object source,
			StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum,
			List<X> historicalTickList) {
		super(source, statusType, symbol, historicalTickList);
		// The status enum is wrapped here and never replaced, so getStatus, getStatusString and
		// getStatusCode stay consistent.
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
