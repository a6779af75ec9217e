/*
 * A historical request fixed to the INTRADAY period that accepts only DbcIntradayRequestOption
 * options. The constructor passes the turn-around to the parent, stores the bar length and sets
 * the period. setOptions and addOption reject null and other option types with
 * InvalidParameterException before they change the inherited options list.
 */
package com.caltarex.jstandard.beans.tick;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcIntradayRequestOption;

import java.security.InvalidParameterException;
import java.util.List;

public class IntradayHistoricalTickRequest extends DefaultHistoricalTickRequest implements HistoricalTickRequest {

    public IntradayHistoricalTickRequest(Long turnAround, Integer barlength) {
        super(turnAround);
        setIntradayBarLength(barlength);
        this.setPeriod(PERIOD.INTRADAY);
    }
    
    /**
     * Has no initializer, so the value stored by the constructor's setter call is not reset when
     * this class's field initialization runs.
     */
    private Integer intradayBarLength;

    @Override
    public Integer getIntradayBarLength() {
        return intradayBarLength;
    }

    @Override
    public void setIntradayBarLength(Integer minutes) {
        this.intradayBarLength = minutes;
    }

    @Override
    public void setOptions(List<RequestOption<?>> options) {
        if (options != null) {
            // The whole list is checked before anything is added, so one wrong option leaves the
            // existing options unchanged.
            for (RequestOption<?> option: options) {
                if (!(option instanceof DbcIntradayRequestOption)) {
                    throw new InvalidParameterException("Only RequestionOption of type IntradayRequestOption are allowed.");
                }
            }
            // Appends to the current options instead of replacing them, so two setOptions calls
            // keep both lists.
            this.options.addAll(options);
        } else {
            throw new InvalidParameterException("Only valid value of IntradayRequestOption are allowed.");
        }
    }

    @Override
    public HistoricalTickRequest addOption(RequestOption<?> option) {
        // A null option throws instead of being silently ignored.
        if (option != null) {
            if (!(option instanceof DbcIntradayRequestOption)) {
                throw new InvalidParameterException("Only RequestionOption of type IntradayRequestOption are allowed.");
            }
            this.options.add(option);
        } else {
            throw new InvalidParameterException("Only valid value of IntradayRequestOption are allowed.");
        }
        return this;
    }
}
