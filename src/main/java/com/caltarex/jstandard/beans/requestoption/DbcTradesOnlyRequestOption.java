/*
 * Renders a yes/no TRADESONLY flag for HistoryTick requests through getBooleanString; the boolean
 * argument is autoboxed, so the stored option is never null.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcTradesOnlyRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcTickRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcTradesOnlyRequestOption(boolean option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "TRADESONLY");
	}

}
