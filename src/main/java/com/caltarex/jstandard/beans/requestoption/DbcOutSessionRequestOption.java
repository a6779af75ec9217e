/*
 * Turns a yes/no choice into the OUTSESSION request text for HistoryIntraday requests; the
 * constructor takes a primitive boolean and autoboxes it, so the stored option is never null.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcOutSessionRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String> {

	public DbcOutSessionRequestOption(boolean option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "OUTSESSION");
	}

}
