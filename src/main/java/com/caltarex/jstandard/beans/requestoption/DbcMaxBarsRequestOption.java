/*
 * Bar-history option wrapping an integer; getValue passes it with the key MAXBARS to the inherited
 * getNumberString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public class DbcMaxBarsRequestOption extends AbstractTypeRequestOption<Integer> implements DbcBarRequestOption<String> {

    public DbcMaxBarsRequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "MAXBARS");
    }

}
