/*
 * Holds the parameters of a historical tick request: the turnaround ids, the period, a date range,
 * a bar count and a list of options limited to DbcTickRequestOption instances. Options build up
 * through addOption or setOptions, and both throw InvalidParameterException on null input or on
 * any option that is not a tick option. The intraday bar length accessors always throw
 * UnsupportedOperationException.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTickRequestOption;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * HistoricalRequest object
 */
public class DefaultHistoricalTickRequest implements HistoricalTickRequest {

	private Long turnAround;

	private Long serverTurnAround;

	/**
	 * The period starts as TICK; setPeriod may replace it with anything, including null.
	 */
	private PERIOD period = PERIOD.TICK;

	protected List<RequestOption<?>> options;

	private Date beginDate;

	private Date endDate;

	private Integer barCount;

	/**
	 * This request is by default tick history request.
	 * 
	 * @param turnAround
	 */
	public DefaultHistoricalTickRequest(Long turnAround) {
		// setTurnAround is public and can be overridden, and it runs before options is created, so
		// an override that touches options would find it null.
		this.setTurnAround(turnAround);
		this.options = new LinkedList<RequestOption<?>>();
	}

	@Override
	public Long getTurnAround() {
		return turnAround;
	}

	@Override
	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}

	@Override
	public Long getServerTurnAround() {
		return serverTurnAround;
	}

	/**
	 * @param serverTurnAround the serverTurnAround to set
	 */
	public void setServerTurnAround(Long serverTurnAround) {
		this.serverTurnAround = serverTurnAround;
	}

	@Override
	public PERIOD getPeriod() {
		return period;
	}

	@Override
	public void setPeriod(PERIOD period) {
		this.period = period;
	}

	@Override
	public Date getBeginDate() {
		return beginDate;
	}

	@Override
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public Integer getBarCount() {
		return barCount;
	}

	@Override
	public void setBarCount(Integer count) {
		this.barCount = count;
	}

	@Override
	public Integer getIntradayBarLength() {
		throw new UnsupportedOperationException("Use Intraday implementation to make intraday request.");
	}

	@Override
	public void setIntradayBarLength(Integer minutes) {
		throw new UnsupportedOperationException("Use Intraday implementation to make intraday request.");
	}

	@Override
	public List<RequestOption<?>> getOptions() {
		// Returns the internal list itself, not a copy, so options added through it skip the
		// DbcTickRequestOption check.
		return this.options;
	}

	@Override
	public void setOptions(List<RequestOption<?>> options) {
		// Every element is checked before any is added, so a rejected list leaves the options
		// unchanged, and a null element also fails the instanceof test; accepted elements are
		// appended to the existing options rather than replacing them, and an empty list adds
		// nothing.
		if (options != null) {
			for (RequestOption<?> option : options) {
				if (!(option instanceof DbcTickRequestOption)) {
					throw new InvalidParameterException("Only RequestionOption of type TickRequestOption are allowed.");
				}
			}
			this.options.addAll(options);
		} else {
			throw new InvalidParameterException("Only valid value of TickRequestOption are allowed.");
		}
	}

	@Override
	public HistoricalTickRequest addOption(RequestOption<?> option) {
		if (option != null) {
			if (option instanceof DbcTickRequestOption) {
				this.options.add(option);
			} else {
				throw new InvalidParameterException("Only RequestionOption of type TickRequestOption are allowed.");
			}
		} else {
			throw new InvalidParameterException("Only valid value of TickRequestOption are allowed.");
		}

		// Returning this lets calls be chained, as in request.addOption(a).addOption(b).
		return this;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DefaultHistoricalTickRequest [turnAround="
				+ turnAround
				+ ", serverTurnAround="
				+ serverTurnAround
				+ ", period="
				+ period
				+ ", options="
				+ options
				+ ", beginDate="
				+ beginDate
				+ ", endDate="
				+ endDate
				+ ", barCount="
				+ barCount
				+ "]";
	}

}
