/*
 * Holds one quote's fields as items in a map sorted by short field id, where each item carries an
 * id, a format and a value checked against that format. Plain fields are stored in one step.
 * Fields whose format is CIDFIELDDATA or CIDPRICEFIELDDATA are instead built up part by part over
 * several addField calls that share one item. Readers get an item by id, or walk all items through
 * the iterator. The typed getters on each item convert the stored object or throw
 * UnsupportedOperationException when the format does not allow that read.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.CidData;
import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.CidPriceFieldData;
import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * As lightweight datatype this quote is no more than a container of field ids with no reference to the quote format.
 * Field ids are stored in a Tree map (sorted) with a value of a field item that stores the {field id, format, value}.
 */
final class LightWeightQuote extends Quote {
	/**
	 * Keyed by field id. Each value is a FieldItemImpl created by this class, which the casts in
	 * addField and clone depend on.
	 */
	private TreeMap<Short,FieldItem> fieldIds = new TreeMap<Short,FieldItem>();

	public LightWeightQuote(String symbol) {
		super(symbol);
	}

	@Override
	public Iterator<FieldItem> iterator() {
		// The iterator is given the live map, not a copy.
		return (Iterator<FieldItem>) new LightWeightQuoteFieldItemIterator<Short>(fieldIds);
	}

	@Override
	public boolean isFieldItemNull(short fieldId) {
		// True only when no item was ever stored under this id; addField stores nothing for a null
		// value.
		return !fieldIds.containsKey(fieldId);
	}

	@Override
	public FieldItem getFieldItem(short fieldId) {
		return fieldIds.get(fieldId);
	}

	/**
	 * Null values are dropped here, so putField from Quote only ever sees non-null values.
	 */
	void addField(QUOTEFIELDS quoteField, Object value) {
		if (value != null) {
			this.putField(quoteField, value);
		}
	}

	void addField(short fieldId, FIELDFORMAT format, Object value) {
		addField(fieldId, format, value, null);
	}

	/**
	 * With no cidField the value replaces any item stored under the id. With a cidField the
	 * existing item is reused, so later calls for VALUE, SIZE, TIME or EXCHANGE fill parts of the
	 * same CID object instead of replacing it.
	 */
	void addField(short fieldId, FIELDFORMAT format, Object value, LightWeightQuoteManager.CIDFIELDS cidField) {
		if (value != null) {
			FieldItemImpl impl = null;
			if (cidField == null) {
				impl = new FieldItemImpl();
				impl.setValues(fieldId, format, value);
				fieldIds.put(fieldId, impl);
			} else {
				FieldItem fieldItem = fieldIds.get(fieldId);
				if (fieldItem != null) {
					impl = (FieldItemImpl) fieldItem;
				} else {
					impl = new FieldItemImpl();
					// The empty item goes into the map before it is filled. populateObject then
					// sets its id, format and CID object through setValues.
					fieldIds.put(fieldId, impl);
				}
				populateObject(fieldId, format, cidField, impl, value);
			}
		} 
	}

	/**
	 * Fills one part of the CID object held by impl, creating that object on first use. Values of
	 * the wrong Java type for a part are silently ignored, except EXCHANGE, which takes toString()
	 * of any value.
	 */
	private void populateObject(short fieldId, FIELDFORMAT format, LightWeightQuoteManager.CIDFIELDS cidField, FieldItemImpl impl, Object value) {
		LightWeightCidFieldData lwcidfd;
		LightWeightCidPriceFieldData lwcpfd;
		switch (format) {
		case CIDFIELDDATA:
			// A fresh item still has format UNKNOWN, so getValue returns null and the CID object
			// is created below.
			lwcidfd = impl.getValue();
			if (lwcidfd == null) {
				lwcidfd = new LightWeightCidFieldData();
				impl.setValues(fieldId, format, lwcidfd);
			}
			switch (cidField) {
			case VALUE:
				if (value instanceof Double)
					lwcidfd.setValue((Double) value);
				break;
			case SIZE:
				if (value instanceof Double)
					lwcidfd.setSize((Double) value);
				break;
			case TIME:
				if (value instanceof Date) {
					// A Date becomes whole seconds since the epoch. For example, 1700000000123 ms
					// gives 1700000000.
					lwcidfd.setExchangeTime(getTime(value));
				}
				break;
			case EXCHANGE:
				lwcidfd.setExchange(value.toString());
				break;
			}
			break;
		case CIDPRICEFIELDDATA:
			lwcpfd = impl.getValue();
			if (lwcpfd == null) {
				lwcpfd = new LightWeightCidPriceFieldData();
				impl.setValues(fieldId, format, lwcpfd);
			}
			// Only VALUE is applied for price data. SIZE, TIME and EXCHANGE leave the object
			// unchanged.
			switch (cidField) {
			case VALUE:
				if (value instanceof Double)
					lwcpfd.setValue((Double) value);
				break;
			}
		}
	}
	
	private int getTime(Object value) {
		// Integer division drops the millisecond remainder before the cast to int.
		return (int) (((Date) value).getTime() / 1000);
	}

	@Override
	public Quote clone() {
		// Symbol and the inherited field map are copied so that each quote's map can change
		// independently.
		LightWeightQuote clone = new LightWeightQuote(symbol);
		clone.symbol = this.symbol;
		clone.fields = new HashMap<>(fields);
		// Each item is copied, CID data included, so filling parts through one quote leaves the
		// data of the other as it was.
		clone.fieldIds = new TreeMap<Short, FieldItem>();
		try {
			for (FieldItem fieldItem : fieldIds.values()) {
				// Each copy is created with clone.new, so the copied item belongs to the new
				// quote.
				FieldItemImpl item = (FieldItemImpl) fieldItem, copy = clone.new FieldItemImpl();
				copy.id = item.id;
				copy.format = item.format;
				// Only the two CID types are cloned. Any other value object is placed in the copy
				// as the same reference.
				copy.value = item.value instanceof LightWeightCidFieldData ? ((LightWeightCidFieldData) item.value).clone()
						: item.value instanceof LightWeightCidPriceFieldData ? ((LightWeightCidPriceFieldData) item.value).clone()
						: item.value;
				clone.fieldIds.put(item.id, copy);
			}
		} catch (CloneNotSupportedException e) {
			// A CID object that refuses cloning is turned into an unchecked exception, so clone
			// keeps the Quote signature.
			throw new IllegalStateException(e);
		}
		return clone;
	}

	class FieldItemImpl implements FieldItem {
		/**
		 * These stay at -1, UNKNOWN and null until setValues succeeds once.
		 */
		private short id = -1;
		private FIELDFORMAT format = FIELDFORMAT.UNKNOWN;
		private Object value = null;

		/**
		 * Checks that the value's Java type matches the format before anything is assigned, so a
		 * rejected call leaves the item as it was. BYTE must arrive as a Character and INT32 as a
		 * String. Every format not listed here is rejected.
		 */
		public void setValues(short id, FIELDFORMAT format, Object value) {
			switch (format) {
			case CIDFIELDDATA:
				if (!(value instanceof CidFieldData))
					throw new UnsupportedOperationException(
							"value must be CidFieldData object for FIELDFORMAT.CidFieldData");
				break;
			case CIDPRICEFIELDDATA:
				if (!(value instanceof CidPriceFieldData))
					throw new UnsupportedOperationException(
							"value must be CidPriceFieldData object for FIELDFORMAT.CIDPRICEFIELDDATA");
				break;
			case BYTE:
				if (!(value instanceof Character))
					throw new UnsupportedOperationException(
							"value must be Character object for FIELDFORMAT.BYTE");
				break;
			case INT32:
				if (!(value instanceof String))
					throw new UnsupportedOperationException(
							"value must be String object for FIELDFORMAT.INT32");
				break;
			case DOUBLE:
				if (!(value instanceof Double))
					throw new UnsupportedOperationException(
							"value must be Double object for FIELDFORMAT.DOUBLE");
				break;
			case STRING:
				if (!(value instanceof String))
					throw new UnsupportedOperationException(
							"value must be String object for FIELDFORMAT.STRING");
				break;
			case DATE:
				if (!(value instanceof Date))
					throw new UnsupportedOperationException(
							"value must be Date object for FIELDFORMAT.DATE");
				break;
			default:
				throw new UnsupportedOperationException("FIELDFORMAT "
						+ format.toString()
						+ " is currently not supported in LightWeightQuote");
			}
			this.id = id;
			this.format = format;
			this.value = value;
		}

		public short getId() {
			return id;
		}

		@Override
		public FIELDFORMAT getFormat() {
			return format;
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T getValue() {
			// Converts by format. BYTE and INT32 go through the typed getters, so they come back
			// as Byte and Integer rather than the stored Character and String. The remaining
			// formats return the stored object, or call getters that throw.
			switch (format) {
			case CIDFIELDDATA:
				return (T) value;
			case CIDPRICEFIELDDATA:
				return (T) value;
			case BYTE:
				return (T) (Byte) getValueAsByte();
			case INT32:
				return (T) (Integer) getValueAsInteger(false);
			case DOUBLE:
				return (T) value;
			case STRING:
				return (T) value;
			case DATE:
				return (T) value;
			case SHORT:
				return (T) (Short) getValueAsShort(false);
			case UINT32:
				return (T) (Long) getValueAsLong(true);
			case UINT64:
				return (T) getValueAsBigInteger(true);
			case CIDDATA:
				return (T) getValueAsCidData();
			case BYTEARRAY:
				return (T) getValueAsByteArray();
			case STRINGARRAY:
				return (T) getValueAsStringArray();
			}
			// Reached for UNKNOWN, which is the format an item has before setValues.
			return null;
		}

		public byte getValueAsByte() {
			if (format.equals(FIELDFORMAT.BYTE)) {
				byte result = 0;
				// Narrowing keeps the low 8 bits of the char. For example, 'A' (65) gives 65, and
				// char 200 gives -56.
				result = (byte) ((Character) value).charValue();
				return result;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as byte for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public char getValueAsChar() {
			if (format.equals(FIELDFORMAT.BYTE)) {
				// Unboxes the stored Character.
				return (char) value;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as char for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public short getValueAsShort(boolean readAsUnsigned) {
			if (!readAsUnsigned) {
				switch (format) {
				case BYTE:
					// The char code is widened, so 'A' gives 65 and the result is never negative.
					return (short) ((Character) value).charValue();
				default:
					throw new UnsupportedOperationException(
							"Error reading field value as short for FIELDFORMAT of "
									+ format.toString());
				}
			} else {
				throw new UnsupportedOperationException(
						"getValueAsShort(unsigned) method is not supported for LightWeightQuote");
			}
		}

		public int getValueAsInteger(boolean readAsUnsigned) {
			if (!readAsUnsigned) {
				switch (format) {
				case BYTE:
					return (char) value;
				case INT32:
					// Parses the stored String. A non-numeric or out-of-range text throws
					// NumberFormatException.
					return Integer.parseInt((String) value);
				default:
					throw new UnsupportedOperationException(
							"Error reading field value as int for FIELDFORMAT of "
									+ format.toString());
				}
			} else {
				throw new UnsupportedOperationException(
						"getValueAsInteger(unsigned) method is not supported for LightWeightQuote");
			}
		}

		public long getValueAsLong(boolean readAsUnsigned) {
			if (!readAsUnsigned) {
				switch (format) {
				case BYTE:
					return (char) value;
				case INT32:
					// Same as the int read, but parsed as a long, so values beyond the int range
					// are accepted.
					return Long.parseLong((String) value);
				default:
					throw new UnsupportedOperationException(
							"Error reading field value as long for FIELDFORMAT of "
									+ format.toString());
				}
			} else {
				throw new UnsupportedOperationException(
						"getValueAsLong(unsigned) method is not supported for LightWeightQuote");
			}
		}

		public double getValueAsDouble() {
			if (format.equals(FIELDFORMAT.DOUBLE)) {
				// Unboxes the stored Double.
				return (double) value;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as double for FIELDFORMAT of "
								+ format.toString());
			}

		}

		public String getValueAsString() {
			if (format.equals(FIELDFORMAT.STRING)) {
				return (String) value;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as String for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public void getValueAsString(StringBuilder builder) {
			if (format.equals(FIELDFORMAT.STRING)) {
				// Appends to the caller's builder instead of returning a new String.
				builder.append((String) value);
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as String for FIELDFORMAT of "
								+ format.toString());
			}

		}

		public String[] getValueAsStringArray() {
			throw new UnsupportedOperationException("FIELDFORMAT "
					+ format.toString()
					+ " is currently not supported in LightWeightQuote");
		}

		public CidData getValueAsCidData() {
			throw new UnsupportedOperationException("FIELDFORMAT "
					+ format.toString()
					+ " is currently not supported in LightWeightQuote");
		}

		public CidFieldData getValueAsCidFieldData() {
			if (format.equals(FIELDFORMAT.CIDFIELDDATA)) {
				return (CidFieldData) value;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as CidFieldData for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public CidPriceFieldData getValueAsCidPriceFieldData() {
			if (format.equals(FIELDFORMAT.CIDPRICEFIELDDATA)) {
				return (CidPriceFieldData) value;
			} else {
				throw new UnsupportedOperationException(
						"Error reading field value as CidPriceFieldData for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public BigInteger getValueAsBigInteger(boolean readAsUnsigned) {
			if (!readAsUnsigned) {
				switch (getFormat()) {
				case BYTE:
					// The char code is turned into decimal text and parsed. For example, 'A'
					// becomes "65" and then BigInteger 65.
					return new BigInteger(String.valueOf((int) (char) value));
				case INT32:
					// The stored text is parsed at any length, with no int or long limit.
					return new BigInteger((String) value);
				default:
					throw new UnsupportedOperationException(
							"Error reading field value as BigInteger for FIELDFORMAT of "
									+ format.toString());
				}
			} else {
				// Unsigned reads are refused for every format.
				throw new UnsupportedOperationException(
						"Error reading field value as BigInteger for FIELDFORMAT of "
								+ format.toString());
			}
		}

		public byte[] getValueAsByteArray() {
			throw new UnsupportedOperationException("FIELDFORMAT "
					+ format.toString()
					+ " is currently not supported in LightWeightQuote");
		}

		@Override
		public char[] getValueAsCharArray() {
			throw new UnsupportedOperationException("FIELDFORMAT "
					+ format.toString()
					+ " is currently not supported in LightWeightQuote");
		}

		@Override
		public short[] getValueAsShortArray() {
			throw new UnsupportedOperationException("FIELDFORMAT "
					+ format.toString()
					+ " is currently not supported in LightWeightQuote");
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Field id:");
			builder.append(id);
			builder.append(",format:");
			builder.append(format);
			builder.append(",falue:");
			switch (format) {
			case CIDFIELDDATA:
				builder.append((CidFieldData) value);
				break;
			case CIDPRICEFIELDDATA:
				builder.append((CidPriceFieldData) value);
				break;
			case BYTE:
				builder.append((Character) value);
				break;
			case INT32:
				builder.append((String) value);
				break;
			case DOUBLE:
				builder.append((Double) value);
				break;
			case STRING:
				builder.append((String) value);
				break;
			case DATE:
				builder.append((Date) value);
				break;
			default:
				// An item whose setValues never ran still has format UNKNOWN, so toString throws
				// for it.
				throw new UnsupportedOperationException("FIELDFORMAT "
						+ format.toString()
						+ " is currently not supported in LightWeightQuote");
			}
			return builder.toString();
		}

	}
}
