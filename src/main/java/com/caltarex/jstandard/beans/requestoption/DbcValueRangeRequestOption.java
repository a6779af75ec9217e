/*
 * Tick-request filter on VALUE that pairs a comparison operator with a Float bound; getValue is
 * inherited, so AbstractRangeRequestOption builds the request text from the operator, the bound
 * and the key returned here.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcValueRangeRequestOption extends AbstractRangeRequestOption<Float> implements DbcTickRequestOption<String> {

	/**
	 * @param operator
	 * @param value
	 */
	public DbcValueRangeRequestOption(RequestOption.OPERATORS operator, Float value) {
		super(operator, value);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.requestoption.AbstractRangeRequestOption#getValueKey()
	 */
	@Override
	protected String getValueKey() {
		return "VALUE";
	}

}
