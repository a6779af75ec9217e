package com.caltarex.jstandard.beans;

/**
 * ResponseOption interface for an option on the response.
 */
public interface ResponseOption<T> {

	/**
	 * Returns the value in its own type T, while request options always return String.
	 */
	public T getValue();

}
