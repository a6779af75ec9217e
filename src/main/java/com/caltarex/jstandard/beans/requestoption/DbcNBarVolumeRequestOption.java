/*
 * Intraday-history option wrapping an integer; getValue passes it with the key NTICBAR_VOL to the
 * inherited getNumberString for formatting.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcNBarVolumeRequestOption extends AbstractTypeRequestOption<Integer> implements DbcIntradayRequestOption<String> {

    public DbcNBarVolumeRequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "NTICBAR_VOL");
    }
}
