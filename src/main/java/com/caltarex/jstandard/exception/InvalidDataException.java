package com.caltarex.jstandard.exception;

/**
 * Thrown when data received from a server can't be read.
 */
public class InvalidDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidDataException(String message_) {
		super(message_);
	}
}
