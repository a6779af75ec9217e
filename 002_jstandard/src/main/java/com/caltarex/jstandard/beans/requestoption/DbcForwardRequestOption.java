package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * Specify to get the bars or ticks forward or backward.
 *
 */
@RequestType("HistoryTick,HistoryIntraday,HistoryBar")
public class DbcForwardRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String>,
        DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

    /**
     * create this with parameter false to set the data retrieval going
     * backward.
     *
     * @param option forward when true, backward when false
     */
    public DbcForwardRequestOption(boolean option) {
        // The base class keeps the flag as option; true means forward and false means backward.
        super(option);
    }

    public String getValue() {
        // The string form is built from the flag under the FORWARD key, while getBooleanOption
        // returns the raw flag.
        return getBooleanString(option, "FORWARD");
    }

    public Boolean getBooleanOption() {
        return option;
    }
}
