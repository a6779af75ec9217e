/*
 * Checked exception for a data conversion that fails, built from a message, a cause, or both.
 */
package com.caltarex.jstandard.exception;

public class InvalidDataConversionException extends Exception {

	private static final long serialVersionUID = -1650997825297852149L;

	public InvalidDataConversionException(String msg) {
		super(msg);
	}

	public InvalidDataConversionException(Throwable cause) {
		super(cause);
	}

	public InvalidDataConversionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
