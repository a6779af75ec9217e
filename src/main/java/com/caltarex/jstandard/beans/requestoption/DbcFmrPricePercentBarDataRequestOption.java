/*
 * Intraday-history option carrying a string that is rendered unchanged after "FMR_PRICE_PERCENT=".
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcFmrPricePercentBarDataRequestOption extends AbstractTypeRequestOption<String> implements DbcIntradayRequestOption<String> {

    public DbcFmrPricePercentBarDataRequestOption(String option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        // A null option gives an empty string, while an empty string renders the bare key and "=".
        if (option != null) {
            sb.append("FMR_PRICE_PERCENT=" + option.toString());
        }
        return sb.toString();
    }

}
