/*
 * Renders a yes/no SETTLEMENT flag for HistoryIntraday requests through getBooleanString; the
 * primitive boolean argument is autoboxed, so the option is never null.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcSettlementRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcIntradayRequestOption<String> {

	public DbcSettlementRequestOption(boolean option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "SETTLEMENT");
	}

}
