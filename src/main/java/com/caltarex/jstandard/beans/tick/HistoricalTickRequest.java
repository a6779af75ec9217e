/*
 * Contract for a historical data request that carries a period, a begin and end date, an intraday
 * bar length and count, a list of request options and the server turn-around.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.Date;
import java.util.List;

public interface HistoricalTickRequest extends TurnAroundAware {

    enum PERIOD {TICK, INTRADAY};

    public PERIOD getPeriod();
    public void setPeriod(PERIOD period);
    public List<RequestOption<?>> getOptions();
    public void setOptions(List<RequestOption<?>> options);
    /**
     * The intraday implementation returns the same request, so option additions can be chained.
     */
    public HistoricalTickRequest addOption(RequestOption<?> option);
    public Date getBeginDate();
    public void setBeginDate(Date beginDate);
    public Date getEndDate();
    public void setEndDate(Date endDate);
    /**
     * The intraday implementation sets this from its constructor together with the INTRADAY
     * period.
     */
    public Integer getIntradayBarLength();
    public void setIntradayBarLength(Integer intradayBarLength);
    public Integer getBarCount();
    public void setBarCount(Integer barCount);
    public void setServerTurnAround(Long turnaround);
    public Long getServerTurnAround();
}
