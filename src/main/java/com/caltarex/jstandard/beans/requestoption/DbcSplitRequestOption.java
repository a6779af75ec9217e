/*
 * Renders a yes/no SPLIT flag through getBooleanString and is accepted by both intraday and bar
 * requests, as its two interfaces and its two-name request type show.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday,HistoryBar")
public class DbcSplitRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String>, DbcBarRequestOption<String> {

	public DbcSplitRequestOption(boolean option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "SPLIT");
	}

}
