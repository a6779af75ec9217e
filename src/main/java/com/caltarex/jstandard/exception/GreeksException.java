/*
 * Checked exception carrying a GREEKS_ERROR_CODES value whose message becomes the exception text;
 * setCode later changes only the code, not the message.
 */
package com.caltarex.jstandard.exception;

import com.caltarex.jstandard.exception.ErrorCodes.GREEKS_ERROR_CODES;

/**
 * Greeks specific exception
 * 
 *
 */
public class GreeksException extends Exception {

	private static final long serialVersionUID = -8973364566722955112L;
	private GREEKS_ERROR_CODES code = null;

	public GreeksException(GREEKS_ERROR_CODES code) {
		// A null code fails here with NullPointerException.
		super(code.getMsg());
		this.code = code;

	}

	public GREEKS_ERROR_CODES getCode() {
		return code;
	}

	public void setCode(GREEKS_ERROR_CODES code) {
		this.code = code;
	}
}
