/*
 * Tick-history option wrapping a boolean; getValue passes it with the key DELETES to the inherited
 * getBooleanString for rendering.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcDeletesRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {

    public DbcDeletesRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "DELETES");
    }

}
