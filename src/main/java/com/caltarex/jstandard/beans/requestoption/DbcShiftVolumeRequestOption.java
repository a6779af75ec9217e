/*
 * Renders a yes/no SHIFTVOL flag for HistoryBar requests through getBooleanString; the boolean
 * argument is autoboxed, so the stored option is never null.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryBar")
public class DbcShiftVolumeRequestOption extends AbstractTypeRequestOption<Boolean> implements DbcBarRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcShiftVolumeRequestOption(boolean option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		return getBooleanString(option, "SHIFTVOL");
	}

}
