/*
 * Renders a yes/no SHIFTOI flag for HistoryBar requests by passing the stored Boolean and the key
 * to getBooleanString.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

/**
 * The Option DbcShiftOpenInterestRequestOption for DBC bar requests
 *
 */
@RequestType("HistoryBar")
public class DbcShiftOpenInterestRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcBarRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcShiftOpenInterestRequestOption(boolean option) {
		// The primitive boolean is autoboxed here, so getValue never sees a null option.
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "SHIFTOI");
	}

}
