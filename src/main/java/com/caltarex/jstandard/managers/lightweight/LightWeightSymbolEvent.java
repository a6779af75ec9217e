package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.SymbolEvent;

/**
 * LightWeightSymbolEvent is an extended SymbolEvent object that actually
 * creates LightWeightCodes (an encapsulation of the implementation) for each
 * SymbolStatus that is to be created.
 * 
 */
final class LightWeightSymbolEvent extends SymbolEvent {

	private static final long serialVersionUID = 4398915291982056106L;

	private LightWeightCodes lightWeightCodes;

	/**
	 * Constructor for MultiSymbol StatusEvent.
	 * 
	 * @param source
	 *            the {@code Agent} associated with this {@code InstrumentEvent}
	 * @param statusType
	 *            the {@code StatusType} for this {@code InstrumentEvent}
	 * @param turnAround
	 *            the turn around value for this event
	 * @param statusEnum
	 *            the light weight status enum
	 * @param symbols
	 *            the instruments associated with this InstrumentEvent
	 */
	public <T extends Enum<?>> LightWeightSymbolEvent(Object source,
			StatusEnum.TYPE statusType, Long turnAround,
			StatusEnum<T> statusEnum, String[] symbols) {
		super(source, statusType, symbols);
		setTurnAround(turnAround);

		lightWeightCodes = new LightWeightCodes(statusEnum);
	}

	/**
	 * Constructor for a single symbol StatusEvent.
	 * 
	 * @param source
	 *            the {@code Agent} associated with this {@code InstrumentEvent}
	 * @param statusType
	 *            the {@code StatusType} for this {@code InstrumentEvent}
	 * @param turnAround
	 *            the turn around value for this event
	 * @param statusEnum
	 *            the light weight status enum
	 * @param symbol
	 *            the instrument associated with this InstrumentEvent
	 */
	public <T extends Enum<?>> LightWeightSymbolEvent(Object source,
			StatusEnum.TYPE statusType, Long turnAround,
			StatusEnum<T> statusEnum, String symbol) {
		super(source, statusType, symbol);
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
