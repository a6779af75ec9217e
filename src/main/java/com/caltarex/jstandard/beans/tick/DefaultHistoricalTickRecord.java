/*
 * Holds one historical tick in settable fields, with equals and hashCode over symbol, time, flags,
 * value and type. A record's hash therefore changes whenever a setter changes one of these fields.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Mutable bean for one historical tick: the symbol, time, flags and type of the tick, and its
 * trade, quote or info record as the value.
 */
public class DefaultHistoricalTickRecord<T> implements HistoricalTickRecord<T> {

	private String symbol;
	private Date time;
	private long flags;
	private T value;
	private TYPE type;

	@Override
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public void setFlags(long flags) {
		this.flags = flags;
	}

	@Override
	public long getFlags() {
		return flags;
	}

	@Override
	public T getValue() {
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public TYPE getType() {
		return type;
	}

	@Override
	public void setType(TYPE type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (symbol == null ? 0 : symbol.hashCode());
		result = prime * result + (time == null ? 0 : time.hashCode());
		// Folds the 64-bit flags into an int by XORing the high and low halves, so flags of 1L <<
		// 32 hash the same as flags of 1.
		result = prime * result + (int) (flags ^ (flags >>> 32));
		result = prime * result + (value == null ? 0 : value.hashCode());
		result = prime * result + (type == null ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof lets a subclass instance equal a plain record. The value's type argument
		// isn't checked, so equality rests on the value's own equals.
		if (!(obj instanceof DefaultHistoricalTickRecord)) {
			return false;
		}
		DefaultHistoricalTickRecord<?> other = (DefaultHistoricalTickRecord<?>) obj;
		return java.util.Objects.equals(symbol, other.symbol) && java.util.Objects.equals(time, other.time)
				&& flags == other.flags && java.util.Objects.equals(value, other.value) && type == other.type;
	}

	@Override
	public String toString() {
		// Prints one field per line, with type before value, which differs from the field order.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("symbol", symbol);
		tsb.append("time", time);
		tsb.append("flags", flags);
		tsb.append("type", type);
		tsb.append("value", value);
		return tsb.toString();
	}
}
