/*
 * Wraps a partial historical tick record of intraday bars as a metadata response option: the
 * constructor passes the record to the parent, and getValue returns the inherited option field.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;

public class DbcLastTickMetaDataResponseOption extends AbstractTypeResponseOption<PartialHistoricalTickRecordCID<IntradayHistoricalBar>> implements DbcMetaDataResponseOption<PartialHistoricalTickRecordCID<IntradayHistoricalBar>> {

	/**
	 * @param option
	 */
	public DbcLastTickMetaDataResponseOption(PartialHistoricalTickRecordCID<IntradayHistoricalBar> option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.ResponseOption#getValue()
	 */
	@Override
	public PartialHistoricalTickRecordCID<IntradayHistoricalBar> getValue() {
		// Returns the inherited field directly, typed as the intraday bar record, with no
		// conversion.
		return option;
	}

}
