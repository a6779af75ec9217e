/*
 * Intraday-history option wrapping an integer; getValue passes it with the key NTICBAR_PRCCHG to
 * the inherited getNumberString for formatting.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcNBarPriceChangeRequestOption extends AbstractTypeRequestOption<Integer> implements DbcIntradayRequestOption<String> {

    public DbcNBarPriceChangeRequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_PRCCHG");
    }
}
