package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.Date;
import java.util.List;

/**
 * A request for historical bars over a date range or a bar count, at a chosen period, with a
 * turnaround value from TurnAroundAware.
 */
public interface HistoricalBarRequest extends TurnAroundAware {
	
	/**
	 * Period of the Historical Bar Query. Used to Aggregate the bars.
	 */
	public enum PERIOD {
		/**
		 * asString returns these labels, not the constant names. Multi-period constants use short
		 * codes, for example 3W for THREEWEEKS, 2D for TWODAYS and 4M for FOURMONTHS.
		 */
		DAILY("Daily"), WEEKLY("Weekly"), MONTHLY("Monthly"), YEARLY("Yearly"), QUARTERLY("Quarterly"),
		THREEWEEKS("3W"), TWODAYS("2D"), FOURMONTHS("4M");

		private String val;

		private PERIOD(String t) {
			val = t;
		}

		public String asString() {
			return val;
		}
	};

	/**
	 * Get the period of {@link HistoricalBarRequest}.
	 * 
	 * @return {@link PERIOD} .
	 * 
	 */
	PERIOD getPeriod();

	/**
	 * Set Period for {@link HistoricalBarRequest}.
	 * 
	 * @param period {@link PERIOD}.
	 */
	void setPeriod(PERIOD period);

	/**
	 * List of Bar Request Options.
	 * 
	 * @return List of <code>RequestOption</code> options.
	 */
	List<RequestOption<?>> getOptions();

	/**
	 * Set list of options.
	 * 
	 * @param options
	 *            List<RequestOption<?>> containing list of options.
	 */
	void setOptions(List<RequestOption<?>> options);

	/**
	 * Add request option to HistoricalBarRequest.
	 * 
	 * @param option {@link RequestOption} to be added.
	 * @return <code>this</code> request.
	 */
	HistoricalBarRequest addOption(RequestOption<?> option);

	/**
	 * Get beginDate of the {@link HistoricalBarRequest}.
	 * 
	 * @return <code>Date</code> object.
	 */
	Date getBeginDate();

	/**
	 * Set begin date {@link HistoricalBarRequest}.
	 * 
	 * @param beginDate
	 *            beginDate
	 */
	void setBeginDate(Date beginDate);

	/**
	 * Get end date of the {@link HistoricalBarRequest}.
	 * 
	 * @return <code>Date</code> object.
	 */
	Date getEndDate();

	/**
	 * Set end date {@link HistoricalBarRequest}.
	 * 
	 * @param endDate
	 *            endDate
	 */
	void setEndDate(Date endDate);
	
	/**
	 * Get the number of historical bars to be fetched.
	 * 
	 * @return Number of bars.
	 */
	Integer getBarCount();
	
	/**
	 * Set the number of historical bars to be fetched.
	 * 
	 * @param barCount Number of bars.
	 */
	void setBarCount(Integer barCount);

}
