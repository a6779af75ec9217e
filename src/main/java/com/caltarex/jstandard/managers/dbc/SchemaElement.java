/*
 * Describes one field of a parsed schema: its name, resolved datatype, type text as written, and
 * length. A composite field also holds the list of fields it contains and iterates over them;
 * other fields have no children.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;

import java.util.Iterator;
import java.util.List;

public class SchemaElement implements Iterable<SchemaElement> {
    private String name;
    private FlexData.DATATYPE type;
    private String rawType;
    private int length;
    private List<SchemaElement> compositeElements;

    public SchemaElement(String name, FlexData.DATATYPE type, String rawType, int length) {
        this.name = name;
        this.type = type;
        this.rawType = rawType;
        this.length = length;
    }

    /**
     * Composite form: the type is always COMPOSITE and the given child list is stored as is.
     */
    public SchemaElement(String name, List<SchemaElement> compositeElements, String rawType, int length) {
        this.name = name;
        this.type = FlexData.DATATYPE.COMPOSITE;
        this.rawType = rawType;
        this.length = length;
        this.compositeElements = compositeElements;
    }

    public String getName() {
        return name;
    }

    public FlexData.DATATYPE getType() {
        return type;
    }

    public String getRawType() {
        return rawType;
    }

    public int getLength() {
        return length;
    }

    /**
     * True only for a composite with at least one child; a null or empty child list counts as not
     * iterable, so callers such as the depth check treat the element as a leaf.
     */
    public boolean isIterable() {
        if (type == FlexData.DATATYPE.COMPOSITE && compositeElements != null && compositeElements.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Iterator<SchemaElement> iterator() {
        if (isIterable()) {
            return compositeElements.iterator();
        }
        // Non-iterable elements return null rather than an empty iterator, so check isIterable
        // before iterating.
        return null;
    }

    @Override
    public String toString() {
        return "name=" + name + " type=" + type + " rawType=" + rawType + " length=" + length + " isIterable=" + isIterable();
    }
}
