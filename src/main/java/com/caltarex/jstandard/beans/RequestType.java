/*
 * Annotation type whose single element is a required string value.
 */
package com.caltarex.jstandard.beans;

public @interface RequestType {
    public abstract String value();
}
