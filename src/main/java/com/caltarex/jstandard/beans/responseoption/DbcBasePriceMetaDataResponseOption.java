/*
 * Holds a Double base price taken from a meta data response, and getValue returns it unchanged,
 * including null when the constructor was given null.
 */
package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.AbstractTypeResponseOption;

public class DbcBasePriceMetaDataResponseOption extends AbstractTypeResponseOption<Double> implements DbcMetaDataResponseOption<Double> {

	/**
	 * @param option
	 */
	public DbcBasePriceMetaDataResponseOption(Double option) {
		super(option);
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.ResponseOption#getValue()
	 */
	@Override
	public Double getValue() {
		return option;
	}

}
