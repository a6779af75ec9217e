/*
 * Tick-history option wrapping a boolean; getValue passes it with the key CID to the inherited
 * getBooleanString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcCidRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {

    public DbcCidRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "CID");
    }

}
