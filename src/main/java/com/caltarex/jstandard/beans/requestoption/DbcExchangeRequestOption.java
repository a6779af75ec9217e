/*
 * Tick and intraday option carrying a free-form string that is rendered as "EXCHANGE=" followed by
 * the text.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick,HistoryIntraday")
public class DbcExchangeRequestOption extends AbstractTypeRequestOption<String> implements DbcTickRequestOption<String>, DbcIntradayRequestOption<String> {

    public DbcExchangeRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        // Only null is skipped; an empty string still renders "EXCHANGE=" with nothing after it.
        if (option != null) {
            sb.append("EXCHANGE=").append(option.toString());
        }
        return sb.toString();
    }

}
