package com.caltarex.jstandard.beans.responseoption;

import com.caltarex.jstandard.beans.ResponseOption;

/**
 * The Interface for meta data response options.
 */
public interface DbcMetaDataResponseOption<T> extends ResponseOption<T> {
	
}
