package com.caltarex.jstandard.beans.quote;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The quote data that each publisher has. Therefore all type of market data
 * classes will have implementation of this abstract classes.
 *
 */
public abstract class Quote implements Iterable<Quote.FieldItem> {

    private static final Log log = LogFactory.getLog(Quote.class);
    protected String symbol;
    /**
     * Values are keyed by field; putField stores a value only when its class is exactly the
     * field's type.
     */
    protected Map<QUOTEFIELDS, Object> fields;

    /**
     * Class that encapsulate QUOTEFIELDS with the value that it represents
     * The field item remembers format of the value that it encapsulates.
     * 
     */
    public static interface FieldItem {

        short getId();

        FIELDFORMAT getFormat();

        <T> T getValue();

        byte getValueAsByte();

        char getValueAsChar();

        short getValueAsShort(boolean signed);

        int getValueAsInteger(boolean signed);

        long getValueAsLong(boolean signed);

        double getValueAsDouble();

        String getValueAsString();

        void getValueAsString(StringBuilder buffer);

        BigInteger getValueAsBigInteger(boolean signed);

        CidData getValueAsCidData();

        CidFieldData getValueAsCidFieldData();

        CidPriceFieldData getValueAsCidPriceFieldData();

        byte[] getValueAsByteArray();

        char[] getValueAsCharArray();

        short[] getValueAsShortArray();

        String[] getValueAsStringArray();
        
    }
    
    /**
     * Types of symbols allowed by the data services.
     */
    @Deprecated
    public enum SYMBOLTYPE {

        CUSIP, SEDOL, ISIN, WKN, OSI21, IDCO22;
    }

    /**
     * setSymbol can be overridden, and it runs from this constructor before any subclass fields
     * are initialised.
     */
    @Deprecated
    public Quote(String symbol) {
        fields = new HashMap<QUOTEFIELDS, Object>();
        setSymbol(symbol);
    }

    /**
     * Set the symbol
     * @param sym 
     */
    @Deprecated
    public void setSymbol(String sym) {
        symbol = sym;
    }

    /**
     * Get the symbol
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Do not use.
     */
    @Deprecated
    public boolean putField(QUOTEFIELDS name, Object value) {
        // On rejection the map is left untouched and false is returned.
        if (checkFieldAndType(name, value)) {
            getFields().put(name, value);
            return true;
        }

        return false;
    }

    /**
     *
     * @param name the field type
     * @param value the value to be stored
     * @return true if the value's class matches the field type
     */
    protected boolean checkFieldAndType(QUOTEFIELDS name, Object value) {
        if (name != null && value != null) {
            // This is an exact class match, not assignability: an Integer is rejected for a field
            // whose type is Long, and so is any subclass of the declared type.
            if (name.type() == value.getClass()) {
                return true;
            }

            if (name.type() != value.getClass()) {
                StringBuilder builder = new StringBuilder();
                builder.append("Cannot store a ").append(value.getClass()).append(" as a ").append(name.name()).append("(").append(name.type()).append(")");
                log.error(builder.toString());
            }
            return false;
        }

        // A null name or value is logged only at debug level; only a type mismatch is logged as an
        // error.
        if (name == null && log.isDebugEnabled()) {
            log.debug("No QUOTEFIELD defined to store the object as.");
        }

        if (value == null && log.isDebugEnabled()) {
            log.debug("No value to store as a " + (name == null ? null : name.name()) + ".");
        }
        return false;
    }

    /**
     * Method for removing fields.
     * @param name
     * @return true if a non-null value was removed
     */
    @Deprecated
    public boolean removeField(QUOTEFIELDS name) {
        Object value;
        Map<QUOTEFIELDS, Object> fields = getFields();
        // Because getFields exposes the map itself, a key may hold null; removing it still reports
        // false.
        if (fields.containsKey(name)) {
            value = fields.remove(name);
            return value == null ? false : true;
        }

        return false;
    }

    /**
     * Get the type of the value stored for the field.
     *
     * @param name respective QUOTEFIELDS
     * @return known type of QUOTEFIELDS
     * @see QUOTEFIELDS
     */
    @Deprecated
    public Class getFieldType(QUOTEFIELDS name) {
        // Throws NullPointerException when name is null.
        return name.type();
    }

    /**
     * Do not use.
     *
     * @param fieldName
     * @return null
     */
    @Deprecated
    public String getRawField(QUOTEFIELDS fieldName) {
        return null;
    }

    /**
     * Get the value of the field stored
     * @param <T> The value 
     * @param name identifier of the associated value
     */
    @Deprecated
    public <T> T getField(QUOTEFIELDS name) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        return (T) getFields().get(name);
    }

    /**
     * Get all the stored field values.
     */
    @Deprecated
    public Map<QUOTEFIELDS, Object> getFields() {
        // This is the live map, so puts made through it skip checkFieldAndType.
        return fields;
    }

    /**
     * Return true if the value of the field has no value
     * @param name identifies the field that you need to check whether has value or not.
     */
    @Deprecated
    public boolean isFieldNull(QUOTEFIELDS name) {
        // True both when the field is absent and when it is mapped to null.
        if (getFields().get(name) == null) {
            return true;
        }
        return false;
    }
    
    public abstract boolean isFieldItemNull(short id);

    public abstract FieldItem getFieldItem(short id);

    /**
     * Only the symbol takes part, so quotes with the same symbol but different fields hash and
     * compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Equality requires exactly the same class, so two different subclasses are never equal
        // even with the same symbol.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Quote other = (Quote) obj;
        if (symbol == null) {
            if (other.symbol != null) {
                return false;
            }
        } else if (!symbol.equals(other.symbol)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("symbol").append("=").append(symbol);
        return builder.toString();
    }

    @Override
    public abstract Quote clone();
}
