/*
 * Boolean option shared by intraday and bar requests; getValue passes it with the key NULLBAR to
 * the inherited getBooleanString for rendering.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday,HistoryBar")
public class DbcNullBarRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

    public DbcNullBarRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "NULLBAR");
    }

}
