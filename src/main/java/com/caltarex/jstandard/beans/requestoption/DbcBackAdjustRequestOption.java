/*
 * Bar-history option wrapping a long; getValue passes it, with the key BACKADJT, to the inherited
 * getNumberString, which formats the result.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public final class DbcBackAdjustRequestOption extends AbstractTypeRequestOption<Long> implements DbcBarRequestOption<String> {

    public DbcBackAdjustRequestOption(long option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "BACKADJT");
    }

}
