/*
 * Holds a Long back-adjust value taken from a meta data response, and getValue returns it
 * unchanged, including null when the constructor was given null.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;

public class DbcBackAdjustMetaDataResponseOption extends AbstractTypeResponseOption<Long> implements DbcMetaDataResponseOption<Long> {

	/**
	 * @param option
	 */
	public DbcBackAdjustMetaDataResponseOption(Long option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.ResponseOption#getValue()
	 */
	@Override
	public Long getValue() {
		return option;
	}

}
