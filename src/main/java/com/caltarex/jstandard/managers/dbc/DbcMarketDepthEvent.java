/*
 * Market depth event that holds the symbol, both depth type values, the depth list and the
 * turnaround in the base class. Its status is reported from a DbcCodes wrapper around the caller's
 * status enum.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.event.MarketDepthEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcMarketDepthEvent extends MarketDepthEvent {

	private static final long serialVersionUID = 4517786307429183984L;

	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcMarketDepthEvent(Object source,
			StatusEnum.TYPE statusType, String symbol, MarketDepth.TYPE marketDepthType,
			MarketDepthRequest.eDEPTH_TYPE newMarketDepthType, StatusEnum<T> statusEnum,
			List<MarketDepth> marketDepthList, Long turnAround) {
		super(source, statusType, symbol, marketDepthType, newMarketDepthType,
				marketDepthList, turnAround);
		// Built after the base constructor and never replaced, so the three status getters always
		// read the same wrapped enum.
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
