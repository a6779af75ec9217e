/*
 * Carries an optional Double for the PRICE_PERCENT key of HistoryIntraday requests and renders it
 * as request text, letting getNumberString format any value that is set.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcPricePercentBarDataRequestOption extends AbstractTypeRequestOption<Double> implements DbcIntradayRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcPricePercentBarDataRequestOption(Double option) {
		super(option);
	}

	/**
	 * Leaves the option null, which getValue turns into a bare key.
	 */
	public DbcPricePercentBarDataRequestOption() {
		super(null);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		// A null option returns exactly "PRICE_PERCENT=" with an empty value and never reaches
		// getNumberString.
		if (option == null)
			return "PRICE_PERCENT=";

		return getNumberString(option, "PRICE_PERCENT");
	}

}
