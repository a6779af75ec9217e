/*
 * Renders the chosen CLOSE constant as a PRICETYPE entry for HistoryBar requests.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public class DbcPriceTypeRequestOption extends AbstractTypeRequestOption<DbcPriceTypeRequestOption.CLOSE> implements DbcBarRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcPriceTypeRequestOption(CLOSE option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		StringBuffer sb = new StringBuffer();

		// A null option produces an empty string; otherwise the enum constant's name is appended,
		// so KASSA gives "PRICETYPE=KASSA".
		if (option != null)
			sb.append("PRICETYPE=" + option.toString());

		return sb.toString();
	}

	/**
	 * The enum for this option
	 */
	public enum CLOSE {
		MID,
		KASSA,
		VARIABLE
	}

}
