/*
 * Market depth info event that carries a symbol and an info string in the base class. getStatus,
 * getStatusString and getStatusCode answer from a DbcCodes wrapper built from the status enum
 * passed in.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.MarketDepthInfoEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcMarketDepthInfoEvent extends MarketDepthInfoEvent {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -6100730316253985067L;

	/**
	 * Set only in the constructor, so each getter reflects that one enum.
	 */
	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcMarketDepthInfoEvent(Object source,
			StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum,
			String info) {
		super(source, statusType, symbol, info);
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
