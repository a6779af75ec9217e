/*
 * Intraday-history option selecting an ADJUSTMENT mode and rendering it as "DIVIDEND=" followed by
 * a number.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcDividendRequestOption extends AbstractTypeRequestOption<DbcDividendRequestOption.ADJUSTMENT> implements DbcIntradayRequestOption<String> {

    public DbcDividendRequestOption(ADJUSTMENT option) {
        super(option);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        if (option != null) {
            // Writes the ordinal, not the name: NONE gives 0, SCALE 1 and RATIO 2, so RATIO
            // renders "DIVIDEND=2". Reordering the constants changes the output.
            sb.append("DIVIDEND=" + option.ordinal());
        }
        return sb.toString();
    }

    public enum ADJUSTMENT {
        NONE, SCALE, RATIO
    }
}
