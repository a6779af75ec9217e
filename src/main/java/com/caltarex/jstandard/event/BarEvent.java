package com.caltarex.jstandard.event;

/**
 * <p>
 * Encapsulated class that contains the information regarding a Bar flags field.
 * </p>
 *  
 */
public class BarEvent extends SymbolEvent {

	private static final long serialVersionUID = -6023875077154477982L;
	/**
	 * The flags are stored as given and never interpreted by this class.
	 */
	private long flags;

	/**
	 * The constructor. Pass the:
	 * @param source    Source from which the event was sent.
	 * @param statusType    Status as defined by StatusEnum.TYPE.
	 * @param symbol        Stock number that ties into the dictionary.
	 * @param flags         internal field only, do not use
	 */
	public BarEvent(Object source, StatusEnum.TYPE statusType,
			String symbol, long flags) {
		super(source, statusType, symbol);
		this.flags = flags;
	}

	/**
	 * @return internal field only, do not use
	 */
	public long getFlags() {
		return flags;
	}

	/**
	 * Marked deprecated; pass flags through the constructor instead.
	 */
	@Deprecated
	public void setFlags(long flags) {
		this.flags = flags;
	}

	
}
