package com.caltarex.jstandard.beans.quote;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an abstract representation of a financial quote. Generally, Quote
 * objects are populated with data from the message stream. Quote objects can be
 * compared to other Quote objects.
 * 
 * 
 */
public abstract class Quote {

    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(Quote.class);

    /**
     * 
     * @deprecated
     */
    public static enum SYMBOLTYPE {
        CUSIP, SEDOL, ISIN, WKN, OSI21, IDCO22
    }

    /**
     * Symbol of the quote.
     */
    private String symbol;

    /**
     * This is a mapping between different field names used in the quotes and
     * the value they are mapped to.
     */
    private Map<QUOTEFIELDS, Object> fields = new HashMap<QUOTEFIELDS, Object>();

    /**
     * <p>
     * This constructor creates the quote with the provided symbol.
     * </p>
     * 
     * @param symbol_
     *            The symbol.
     */
    public Quote(String symbol_) {
        // Goes through the overridable setSymbol. A subclass override runs before that subclass's
        // own fields are initialised.
        setSymbol(symbol_);
    }

    /**
     * <p>
     * This method is used to set the symbol.
     * </p>
     * 
     * @param sym
     *            The symbol.
     */
    public void setSymbol(String sym) {
        this.symbol = sym;
    }

    /**
     * <p>
     * This method is used to get the quote's symbol
     * </p>
     * 
     * @return The symbol.
     */
    public String getSymbol() {
        return this.symbol;
    }

    /**
     * <p>
     * THis method is used to get all of the fields in the quote.
     * </p>
     * 
     * @return Map of all of the fields. Field names are the key to a map of the
     *         field name to the field objects.
     */
    public Map<QUOTEFIELDS, Object> getFields() {
        // Returns the live backing map. Entries put through it skip putField's null and type
        // checks.
        return this.fields;
    }

    /**
     * <p>
     * This method is used to add a field to the quote's set of fields. If
     * field_name exists, it will be replaced.
     * </p>
     * 
     * @param name
     *            Name of the field.
     * @param value
     *            The object associated with the name. Object must be of the
     *            type described by name.
     * @return <code>True</code> if successfully set; <code>False</code>
     *         otherwise.
     */
    public boolean putField(QUOTEFIELDS name, Object value) {
        // No field descriptor to store the object under or object is empty.
        // may be valid, but nothing to update.
        if (name == null || value == null) {
            // When both arguments are null, only this first message is logged.
            if (name == null && log.isDebugEnabled()) {
                log.debug("No QUOTEFIELD defined to store the object as.");
            }
            if (value == null && name != null && log.isDebugEnabled()) {
                log.debug("No value to store as a " + name.name() + ".");
            }
            return false;
        }
        // the field must have a defined type. we cannot attempt to store
        // anything which does not match the definition.
        if (name.type() != value.getClass()) {
            log.error("Cannot store a " + value.getClass() + " as a "
                    + name.name() + "(" + name.type() + ")");
            return false;
        }

        // Replaces any earlier value stored under the same field.
        fields.put(name, value);
        return true;
    }

    /**
     * <p>
     * This method is used to remove a field from the quote.
     * </p>
     * 
     * @param fieldName_
     *            The name of the field to remove.
     * 
     * @return <code>True</code> if the field was removed; <code>False</code>
     *         otherwise.
     */
    public boolean removeField(QUOTEFIELDS fieldName_) {
        // putField never stores null, so a present key normally yields a non-null value. A null
        // inserted through getFields() is still removed, but the call returns false.
        if (this.fields.containsKey(fieldName_)) {
            Object value = this.fields.remove(fieldName_);
            return (value != null);
        }

        return false;
    }

    /**
     * <p>
     * This method is used to get the field type for a particular field.
     * </p>
     * 
     * @param name
     *            The field name
     * @return The type.
     */
    public Class getFieldType(QUOTEFIELDS name) {
        // Throws NullPointerException when name is null.
        return name.type();
    }

    /**
     * This method is used to get the value of a field.
     * 
     * @param name
     *            The field name.
     * @return The stored value, or <code>null</code> if none is stored.
     */
    @SuppressWarnings("unchecked")
    public <T> T getField(QUOTEFIELDS name) {
        // The cast is erased. A wrong T fails with ClassCastException at the caller's assignment,
        // not here.
        return (T) fields.get(name);
    }

    /**
     * <p>
     * This method always returns <code>null</code>.
     * </p>
     * 
     * @param name
     *            of the field.
     * @return <code>null</code>.
     * @deprecated
     */
    public String getRawField(QUOTEFIELDS name) {
        return null;
    }

    /**
     * This method checks whether a field is set to null already
     * 
     * @param name
     *            Name of the field
     * @return True - if the field is null, false - if not null
     * @see #removeField(QUOTEFIELDS)
     * @see #putField(QUOTEFIELDS, Object)
     */
    public boolean isFieldNull(QUOTEFIELDS name) {
        // An absent field and one mapped to null both count as null.
        if (this.fields.get(name) == null)
            return true;

        return false;
    }

    @Override
    public boolean equals(Object obj_) {
        // A null argument fails instanceof and returns false. Any two Quote subclasses can be
        // equal.
        if (!(obj_ instanceof Quote))
            return false;
        if (obj_ == this)
            return true;

        Quote otherInstance = (Quote) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        // Only the symbol is compared; field values play no part in equality.
        eqBuilder.append(this.getSymbol(), otherInstance.getSymbol());

        return eqBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.getSymbol())
                .toHashCode();
    }

    @Override
    public String toString() {
        // Reflection lists symbol and the whole fields map, one per line. The static logger is
        // left out by default.
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }
}
