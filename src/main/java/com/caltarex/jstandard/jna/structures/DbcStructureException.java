package com.caltarex.jstandard.jna.structures;

/**
 * Thrown when structure methods are called with incorrect parameters.
 */
public class DbcStructureException extends Exception {

	/**
	 * Fixed value, so serialized instances stay readable while the class changes only in
	 * compatible ways.
	 */
	private static final long serialVersionUID = -2454847556221236410L;

	/**
	 * Constructs a new DbcStructureException with the specified detail message.
	 * 
	 * @param message the detail message
	 */
	public DbcStructureException (String message) {
		super (message);
	}
	
	/**
	 * Constructs a new DbcStructureException with the specified cause and a detail message 
	 * of (cause==null ? null : cause.toString()) (which typically contains the class and 
	 * detail message of cause).
	 * 
	 * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). 
	 * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public DbcStructureException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Constructs a new exception with the specified detail message and 
	 * cause. <p>Note that the detail message associated with {@code cause} is 
	 * <i>not</i> automatically incorporated into this exception's detail message.</p>
	 * @param msg the detail message (which is saved for later retrieval by the {@link Throwable#getMessage()} method).
	 * @param cause the cause (which is saved for later retrieval by the {@link Throwable#getCause()} method). 
	 * (A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.)
	 */
	public DbcStructureException(String msg, Throwable cause) {
		// DbcApplicationVersionStructure.setDate(String) uses this constructor to keep the
		// original ParseException as the cause.
		super(msg, cause);
	}

}
