/*
 * Tick and intraday option taking a boxed Boolean, so a null value reaches getBooleanString (key
 * FORMT) unchanged.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick,HistoryIntraday")
public class DbcFormtRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String>, DbcIntradayRequestOption<String> {

    public DbcFormtRequestOption(Boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "FORMT");
    }

}
