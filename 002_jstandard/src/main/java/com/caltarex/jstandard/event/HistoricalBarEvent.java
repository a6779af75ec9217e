package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.history.HistoricalBar;

import java.util.List;

/**
 * DDE level 1 historical bar list data.
 * 
 */
public class HistoricalBarEvent extends SymbolEvent {
	/**
	 * Serialization version ID.
	 */
	private static final long serialVersionUID = -160279397895391318L;

	/**
	 * List of historical bars.
	 */
	private List<HistoricalBar> historicalBarList;
	
	/**
	 * True if this is the last historical bar list.
	 */
	private boolean lastHistoricalBarList = false;
	
	/**
	 * Flags indicating additional information.
	 */
	private long flags = 0;

	/**
	 * Constructor used by subclass.
	 * 
	 * @param source The source of this event.
	 * @param status The type of status.
	 * @param symbol The symbol added, changed, removed or snapshot symbol.
	 * @param historicalBarList The list of historical bars returned.
	 */
	public HistoricalBarEvent(Object source,
		StatusEnum.TYPE status,
		String symbol,
		List<HistoricalBar> historicalBarList) {
		super(source, status, symbol);
		// The list is kept by reference, not copied, so later changes by the caller appear in this
		// event; null is stored as given.
		this.historicalBarList = historicalBarList;
	}

	/**
	 * Returns the bar data.
	 * 
	 * @return The list of historical bar data.
	 */
	public List<HistoricalBar> getHistoricalBarList() {
		// Returns the stored list itself; changes made through it alter this event.
		return historicalBarList;
	}

	/**
	 * Sets to indicate this is the last historical bar list being returned.
	 * 
	 * @param lastHistoricalBarList True when this is the last list.
	 */
	public void setLastHistoricalBarList(boolean lastHistoricalBarList) {
		// Stays false unless set here; the constructor never sets it.
		this.lastHistoricalBarList = lastHistoricalBarList;
	}

	/**
	 * Indicates whether this is the last historical bar list being returned.
	 * 
	 * @return True if this is the last bar list being returned.
	 */
	public boolean isLastHistoricalBarList() {
		return lastHistoricalBarList;
	}
	
	/**
	 * Returns the flags for this object.
	 * 
	 * @return The flags indicating additional information.
	 */
	public long getFlags() {
		return flags;
	}
	
	/**
	 * Sets the flags for this object.
	 * 
	 * @param flags The flags indicating additional information.
	 */
	protected void setFlags(long flags) {
		// Protected, so only subclasses and this package can change flags; otherwise they stay 0.
		this.flags = flags;
	}
}
