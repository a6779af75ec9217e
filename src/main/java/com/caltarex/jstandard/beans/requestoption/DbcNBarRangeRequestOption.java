/*
 * Intraday-history option wrapping a float rather than an integer; getValue passes it with the key
 * NTICBAR_RANGE to getNumberString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcNBarRangeRequestOption extends AbstractTypeRequestOption<Float> implements DbcIntradayRequestOption<String> {

    public DbcNBarRangeRequestOption(float option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_RANGE");
    }
}
