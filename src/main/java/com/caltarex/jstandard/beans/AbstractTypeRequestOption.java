/*
 * Base for request options that hold one value; its helpers build name=T, name=F or name=number
 * strings.
 */
package com.caltarex.jstandard.beans;

public abstract class AbstractTypeRequestOption<E> implements RequestOption<String> {

	protected E option;

    protected AbstractTypeRequestOption(E option) {
        this.option = option;
    }

    protected static String getBooleanString(Boolean b, String string) {
    	// Unboxing a null Boolean throws NullPointerException.
    	if (b) {
            return string + "=T";
        } else {
            return string + "=F";
        }
    }

    protected static String getNumberString(Number n, String string) {
    	return string + "=" + n;
    }

}
