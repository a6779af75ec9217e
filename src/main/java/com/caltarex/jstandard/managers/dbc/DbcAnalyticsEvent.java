/*
 * Analytics event that carries the response text and, optionally, its format. The status enum is
 * wrapped in a `DbcCodes` object built at construction. All three status getters read from that
 * wrapper's enum, so the enum value, its string form and its numeric code always agree.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsEvent;
import com.caltarex.jstandard.event.StatusEnum;

final class DbcAnalyticsEvent extends AnalyticsEvent {

	private static final long serialVersionUID = -2585849400909284255L;
	
	private DbcCodes dbcCodes;
	
	public <T extends Enum<?>> DbcAnalyticsEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, String response) {
		
		super(source, statusType, response);
		
		// The wrapper is built from the given status enum and does not change after construction.
		dbcCodes = new DbcCodes(statusEnum);
	}
	
	public <T extends Enum<?>> DbcAnalyticsEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum, String response, AnalyticsRequest.ANALYTICS_REQUEST_FORMAT responseFormat) {
		
		super(source, statusType, response, responseFormat);
		
		dbcCodes = new DbcCodes(statusEnum);
	}

	@Override
	public Enum<?> getStatus() {
		// Returns the underlying enum held by the wrapper, not the wrapper itself.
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
