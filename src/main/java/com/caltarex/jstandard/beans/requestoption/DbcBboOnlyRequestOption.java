/*
 * Tick-history option wrapping a boolean; getValue passes it with the key BBOONLY to the inherited
 * getBooleanString for rendering.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcBboOnlyRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {

    public DbcBboOnlyRequestOption(boolean option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getBooleanString(option, "BBOONLY");
    }

}
