package com.caltarex.jstandard.beans;

import java.util.List;

/**
 *  Takes a list as a request option.
 */
public abstract class AbstractArrayRequestOption<E> implements RequestOption<String> {

    protected List<E> options;

    protected AbstractArrayRequestOption(List<E> options) {
        // Stores the given list itself rather than a copy, and null is accepted.
        this.options = options;
    }

    public abstract String getValue();

}
