/*
 * ConnectionEvent whose status accessors all delegate to the single StatusEnum it wraps in a
 * LightWeightCodes.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;

class LightWeightConnectionEvent extends ConnectionEvent {

	private static final long serialVersionUID = 3387759499407538592L;
	private LightWeightCodes lightWeightCodes;

	public <T extends Enum<?>> LightWeightConnectionEvent(Object source,
			StatusEnum.TYPE t, StatusEnum<?> statusEnum) {
		super(source, t);
		lightWeightCodes = new LightWeightCodes(statusEnum);
	}

	@Override
	public Enum<?> getStatus() {
		// Returns the wrapped constant through get(). For the LightWeightCodes enums,
		// getStatusCode always gives -1.
		return lightWeightCodes.getLightWeightEnum().get();
	}

	@Override
	public String getStatusString() {
		return lightWeightCodes.getLightWeightEnum().toString();
	}

	@Override
	public int getStatusCode() {
		return lightWeightCodes.getLightWeightEnum().code();
	}
}
