package com.caltarex.jstandard.exception;

/**
 * Exception thrown from calls made to the ResourceManager, <code>caltaRex Web Service</code> implementation. 
 * <br> Contains the error message along with cause. 
 *
 */
public class ResourceManagerException extends Exception {

	/**
	 * Checked, so every method declaring it forces callers to handle or rethrow.
	 */
	private static final long serialVersionUID = 441593550364766944L;

	public ResourceManagerException(String message_) {
		super(message_);
	}
	
	public ResourceManagerException(Throwable cause_){
		// The message becomes cause.toString(), or null if the cause is null.
		super(cause_);
	}

	public ResourceManagerException(String msg_, Throwable cause_){			
		super(msg_, cause_);	
	}

}
