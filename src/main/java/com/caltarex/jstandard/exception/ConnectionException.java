package com.caltarex.jstandard.exception;

/**
 * Thrown when a connection to a server can't be opened; carries the status code the native call
 * returned.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public ConnectionException(String message_) {
		super(message_);
	}

	public ConnectionException(String message_, int code_) {
		super(message_);
		this.code = code_;
	}

	public int getCode() {
		return code;
	}
}
