/*
 * Bar-history option wrapping a boolean; getValue passes it with the key CONTCHART to the
 * inherited getBooleanString for rendering.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public class DbcContinuousChartRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcBarRequestOption<String> {

    public DbcContinuousChartRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "CONTCHART");
    }

}
