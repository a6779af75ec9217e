package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEvent;

/**
 * LightWeightStatusEvent is an extended StatusEvent object that actually
 * creates LightWeightCodes (an encapsulation of the implementation) for each
 * status that is to be created.
 * 
 */
final class LightWeightStatusEvent extends StatusEvent {

	private static final long serialVersionUID = 4398915291982056106L;

	private LightWeightCodes lightWeightCodes;

	/**
	 * Constructor for Light Weight Status Event
	 * 
	 * @param source
	 *            the source agent associated with this event
	 * @param t
	 *            the agent status type {@code StatusEnum.TYPE}
	 * @param turnAround
	 *            the turn around value for this event
	 * @param statusEnum
	 *            due to our attempt to take genericize the implementation, we
	 *            require that the light weight {@code Enum} that extends
	 *            StatusEnum be handed down
	 */
	public <T extends Enum<?>> LightWeightStatusEvent(Object source,
			StatusEnum.TYPE t, Long turnAround, StatusEnum<?> statusEnum) {
		super(source, t);
		setTurnAround(turnAround);

		lightWeightCodes = new LightWeightCodes(statusEnum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enum<?> getStatus() {
		return lightWeightCodes.getLightWeightEnum().get();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStatusString() {
		return lightWeightCodes.getLightWeightEnum().toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getStatusCode() {
		return lightWeightCodes.getLightWeightEnum().code();
	}
}
