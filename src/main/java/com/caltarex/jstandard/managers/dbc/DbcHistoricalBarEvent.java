/*
 * Historical bar event that keeps the symbol and bar list in the base class. Status reporting goes
 * through a DbcCodes wrapper around the caller's status enum, for example a history response code
 * found by the history manager.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHistoricalBarEvent extends HistoricalBarEvent {

	private static final long serialVersionUID = 2233615886133137939L;

	/**
	 * Built once, after the base constructor runs, and read by every status getter.
	 */
	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcHistoricalBarEvent(Object source,
			StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum,
			List<HistoricalBar> historicalBarList) {
		super(source, statusType, symbol, historicalBarList);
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
