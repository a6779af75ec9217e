package com.caltarex.jstandard.event;

/**
 * <p>
 * Encapsulated class that contains the information regarding a Tick flags
 * member.
 * </p>
 *  
 */
public abstract class TickEvent extends SymbolEvent {

	private static final long serialVersionUID = -6023875077154477981L;
	/**
	 * This is separate from the turn around in StatusEvent. Only the deprecated setter fills it,
	 * so it is null unless that setter is called.
	 */
	private Long serverTurnAround;
	/**
	 * The initial 0 is always replaced by the constructor argument.
	 */
	private long flags = 0;

	/**
	 * The constructor. Pass the:
	 * @param source    Source from which the event was sent.
	 * @param statusType    Status as defined by StatusEnum.TYPE.
	 * @param symbol        Stock number that ties into the dictionary.
	 * @param flags     internal field only, do not use
	 */
	public TickEvent(Object source, StatusEnum.TYPE statusType,
			String symbol, long flags) {
		super(source, statusType, symbol);
		this.flags = flags;
	}

	@Deprecated
	public void setServerTurnAround(Long serverTurnAround) {
		this.serverTurnAround = serverTurnAround;
	}
	
	/**
	 * 
	 * @return    Server turnaround from request to receive response or null 
	 * if this information wasn't sent.
	 */
	public Long getServerTurnAround() {
		return this.serverTurnAround;
	}

	/**
	 * @return     internal field only, do not use
	 */
	public long getFlags() {
		return this.flags;
	}
}
