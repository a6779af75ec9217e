/*
 * Tick-request filter on SIZE that pairs a comparison operator with an Integer bound; getValue is
 * inherited, so AbstractRangeRequestOption builds the request text from the operator, the bound
 * and the key returned here.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcSizeRangeRequestOption extends AbstractRangeRequestOption<Integer> implements DbcTickRequestOption<String> {

	/**
	 * @param operator
	 * @param value
	 */
	public DbcSizeRangeRequestOption(RequestOption.OPERATORS operator, Integer value) {
		super(operator, value);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.requestoption.AbstractRangeRequestOption#getValueKey()
	 */
	@Override
	protected String getValueKey() {
		return "SIZE";
	}

}
