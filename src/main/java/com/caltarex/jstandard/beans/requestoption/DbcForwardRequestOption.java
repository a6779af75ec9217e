/*
 * Boolean option allowed in tick, intraday and bar requests alike; getValue passes it with the key
 * FORWARD to the inherited getBooleanString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcForwardRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String>, DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

    public DbcForwardRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "FORWARD");
    }

}
