package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcBarRequestOption;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Default Implementation for {@link HistoricalBarRequest}.
 */
public class DefaultHistoricalBarRequest implements HistoricalBarRequest {

	/**
	 * Begin Date.
	 */
	private Date beginDate;

	/**
	 * End date.
	 */
	private Date endDate;

	/**
	 * Period of HistoricalBar request.
	 */
	private HistoricalBarRequest.PERIOD period;
	
	/**
	 * Number of historical bars to be fetched.
	 */
	private Integer barCount;

	/**
	 * Time out period in milliseconds to wait for the {@link DefaultHistoricalBarResponse} 
	 * for {@link DefaultHistoricalBarRequest} request after sending request.
	 */
	private Long turnAround;

	/**
	 * List of {@link DbcBarRequestOption} for {@link DefaultHistoricalBarRequest} request.
	 */
	protected List<RequestOption<?>> options;

	/**
	 * Construct with Time out period in milliseconds to wait for the {@link DefaultHistoricalBarResponse} 
	 * for {@link DefaultHistoricalBarRequest} request after sending request.
	 * 
	 * @param turnAround Time out in milliseconds.
	 */
	public DefaultHistoricalBarRequest(Long turnAround) {
		super();
		// setTurnAround runs before the options list is created. A subclass override of
		// setTurnAround must not touch options, or it will see null.
		this.setTurnAround(turnAround);
		// The list keeps options in insertion order. setOptions and addOption only ever append to
		// it.
		this.options = new LinkedList<RequestOption<?>>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getBeginDate() {
		return beginDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEndDate(Date endDate) {
		this.endDate = endDate;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HistoricalBarRequest.PERIOD getPeriod() {
		return period;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPeriod(HistoricalBarRequest.PERIOD period) {
		this.period = period;

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getBarCount() {
		return barCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBarCount(Integer barCount) {
		this.barCount = barCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getTurnAround() {
		return turnAround;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<RequestOption<?>> getOptions() {
		// Returns the live list, not a copy. Elements added through it skip the
		// DbcBarRequestOption type check.
		return this.options;
	}

	/**
	 * {@inheritDoc}
	 * Valid instance of requestOption is expected {@link DbcBarRequestOption} object.
	 */
	@Override
	public void setOptions(List<RequestOption<?>> options) {
		if (options != null) {

			// Every element is checked before any is added, so one wrong entry leaves the list
			// unchanged. A null element fails instanceof and is rejected.
			for (RequestOption<?> option : options) {
				if (!(option instanceof DbcBarRequestOption)) {
					throw new InvalidParameterException(
							"Only RequestionOption of type BarRequestOption are allowed.");
				}
			}
			// Appends to any options already present instead of replacing them, so two calls
			// accumulate both lists.
			this.options.addAll(options);
		} else {
			// A null list throws rather than clearing the options.
			throw new InvalidParameterException(
					"Only valid value of BarRequestOption are allowed.");
		}
	}

	/**
	 * {@inheritDoc}
	 * Valid instance of requestOption is expected {@link DbcBarRequestOption} object.
	 */
	@Override
	public HistoricalBarRequest addOption(RequestOption<?> option) {
		// A null option is rejected with the same exception type as a wrong option type.
		if (option != null) {
			if (!(option instanceof DbcBarRequestOption)) {
				throw new InvalidParameterException(
						"Only RequestionOption of type BarRequestOption are allowed.");
			}
			this.options.add(option);
		} else {
			throw new InvalidParameterException(
					"Only valid value of BarRequestOption are allowed.");
		}

		// Returns this so that addOption calls can be chained.
		return this;
	}
}
