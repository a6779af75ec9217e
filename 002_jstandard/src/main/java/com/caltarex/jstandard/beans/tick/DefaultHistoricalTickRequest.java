/*
 * Holds the parameters of a historical tick request. The constructor fixes the period to TICK,
 * stores the caller's turnaround and starts an empty option list. Callers then fill in dates, bar
 * count and options through the setters or the chaining addOption. Options are checked to
 * implement DbcTickRequestOption before they are stored, and the intraday bar-length accessors
 * refuse every call by throwing.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTickRequestOption;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of tick historical request.
 *
 */
public class DefaultHistoricalTickRequest implements HistoricalTickRequest {

    private Long turnAround;
    private Long serverTurnAround;
    private PERIOD period;
    /**
     * Live list shared with callers: getOptions hands it out directly, so elements added through
     * the returned list bypass the type check done in addOption and setOptions.
     */
    protected List<RequestOption<?>> options;
    private Date beginDate;
    private Date endDate;
    private Integer barCount;

    public DefaultHistoricalTickRequest(Long turnAround) {
        super();
        period = PERIOD.TICK;
        setTurnAround(turnAround);
        // Created here so addOption and setOptions can append without a null check; a new request
        // starts with zero options.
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

    @Override
    public void setServerTurnAround(Long serverTurnAround) {
        this.serverTurnAround = serverTurnAround;
    }

    @Override
    public PERIOD getPeriod() {
        return period;
    }

    @Override
    public void setPeriod(PERIOD period) {
        // Overwrites the TICK period set by the constructor; nothing here checks the new value.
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

    /**
     * Both bar-length accessors throw UnsupportedOperationException because this request type
     * carries no bar length.
     */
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
        return options;
    }

    @Override
    public void setOptions(List<RequestOption<?>> options) {
        // Every element is checked before anything is added, so one wrong element throws
        // InvalidParameterException and leaves the stored list unchanged. A null element also
        // throws, because it fails instanceof. A valid list is appended to the existing options
        // rather than replacing them.
        if (options != null) {
            for (RequestOption<?> optn : options) {
                if (!(optn instanceof DbcTickRequestOption)) {
                    throw new InvalidParameterException("Only RequestOption of type TickRequestOption are allowed.");
                }
            }
            this.options.addAll(options);
        } else {
            throw new InvalidParameterException("Only valid value of TickRequestOption are allowed.");
        }
    }

    @Override
    public HistoricalTickRequest addOption(RequestOption<?> option) {
        // A null option, or one not implementing DbcTickRequestOption, throws
        // InvalidParameterException. Otherwise it is appended, duplicates included, and this same
        // request is returned so calls chain, e.g. request.addOption(a).addOption(b).
        if (option != null) {
            if (!(option instanceof DbcTickRequestOption)) {
                throw new InvalidParameterException("Only RequestionOption of type TickRequestOption are allowed.");
            }
            options.add(option);
        } else {
            throw new InvalidParameterException("Only valid value of TickRequestOption are allowed.");
        }
        return this;
    }

    @Override
    public String toString() {
        return "DefaultHistoricalTickRequest [turnAround=" + turnAround + ", serverTurnAround=" + serverTurnAround + ", period=" + period + ", options=" + options + ", beginDate=" + beginDate + ", endDate=" + endDate + ", barCount=" + barCount + "]";
    }
}
