/*
 * Intraday-history option wrapping an integer; getValue passes it with the key NTICBAR_VOL2 to the
 * inherited getNumberString for formatting.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcNBarVolume2RequestOption extends AbstractTypeRequestOption<Integer> implements DbcIntradayRequestOption<String> {

    public DbcNBarVolume2RequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_VOL2");
    }
}
