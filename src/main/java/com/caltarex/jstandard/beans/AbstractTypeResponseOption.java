/*
 * Base for response options that keep one value of type E for subclasses.
 */
package com.caltarex.jstandard.beans;

public abstract class AbstractTypeResponseOption<E> implements ResponseOption<E> {

	protected E option;

    protected AbstractTypeResponseOption(E option) {
        this.option = option;
    }

}
