/*
 * Carries a PriceVolumeAdjustmentRecord in a meta data response; getValue returns the very object
 * passed to the constructor, or null, so any later change made to that record shows through this
 * option.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

public class DbcPriceAdjustMetaDataResponseOption extends AbstractTypeResponseOption<PriceVolumeAdjustmentRecord> implements DbcMetaDataResponseOption<PriceVolumeAdjustmentRecord> {

	/**
	 * @param option
	 */
	public DbcPriceAdjustMetaDataResponseOption(PriceVolumeAdjustmentRecord option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.ResponseOption#getValue()
	 */
	@Override
	public PriceVolumeAdjustmentRecord getValue() {
		return option;
	}

}
