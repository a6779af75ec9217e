/*
 * Wraps a String for the SEQNO key of HistoryTick requests and turns it into request text.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryTick")
public class DbcSeqNoRequestOption extends AbstractTypeRequestOption<String> implements DbcTickRequestOption<String> {

	/**
	 * @param option
	 */
	public DbcSeqNoRequestOption(String option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.RequestOption#getValue()
	 */
	@Override
	public String getValue() {
		StringBuffer sb = new StringBuffer();

		// A null option yields an empty string; any other value is appended unchanged, so "42"
		// becomes "SEQNO=42".
		if (option != null)
			sb.append("SEQNO=" + option.toString());

		return sb.toString();
	}

}
