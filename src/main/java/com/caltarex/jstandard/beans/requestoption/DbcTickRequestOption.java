package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.RequestOption;

/**
 * The Interface for tick request options.
 */
public interface DbcTickRequestOption<T> extends RequestOption<T> {
	
}
