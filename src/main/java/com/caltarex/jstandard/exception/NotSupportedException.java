package com.caltarex.jstandard.exception;

/**
 * Exception thrown when the feature being used is not supported by the implementation.
 */
public class NotSupportedException  extends RuntimeException {
	
	private static final long serialVersionUID = 6400782238315549492L;

	/**
	 * Construct an Exception with a generic not supported descriptiohn.
	 */
	public NotSupportedException() {
		// This fixed text is used when no message or cause is supplied.
		super("This functionality is not supported for this implementation.");
	}
	
	/**
	 * Construct an Exception using the supplied description.
	 * 
	 * @param message_ Description of failure
	 */
	public NotSupportedException(String message_){			
		super(message_);		
	}

	
	/**
	 * constructs exception with root cause.
	 * @param cause_
	 */
	public NotSupportedException(Throwable cause_) {		
		// With only a cause, the message becomes cause.toString(), or null if the cause is null.
		super(cause_);		
	}
	
	/**
	 * Construct an Exception using the supplied description and root cause.
	 * 
	 * @param msg_ Description of failure
	 * @param cause_ Root cause of the failure
	 */
	public NotSupportedException(String msg_, Throwable cause_){			
		super(msg_, cause_);		
	}

}
