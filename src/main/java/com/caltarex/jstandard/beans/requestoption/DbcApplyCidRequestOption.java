/*
 * Tick-history option wrapping an integer; getValue hands it, with the key APPLYCID, to the
 * inherited getNumberString, which does all the formatting.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcApplyCidRequestOption extends AbstractTypeRequestOption<Integer> implements DbcTickRequestOption<String> {

    public DbcApplyCidRequestOption(int option) {
        super(option);
    }

    @Override
    public String getValue() {
        return getNumberString(option, "APPLYCID");
    }

}
