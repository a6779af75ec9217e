/*
 * Extends the default historical tick record with an exchange timestamp, a line id, a sequence
 * series and a sequence number, which are written through plain setters and read through the
 * HistoricalTickRecordCID getters. equals and hashCode both start from the superclass results and
 * then add these four fields, so two records match only when the inherited state and all four
 * extra values agree. toString places the four extra fields first and nests the superclass text
 * after them.
 */
package com.caltarex.jstandard.beans.tick;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Default Implementation of HistoricalTickRecordCID.
 */
public class DefaultHistoricalTickRecordCID<T> extends DefaultHistoricalTickRecord<T> implements HistoricalTickRecordCID<T> {

	private Date exchangeTime;

	private int lineId;

	private int sequenceSeries;

	/**
	 * Unlike the other fields this one is public, so it can change without setSequenceNumber, and
	 * any such change still affects equals and hashCode.
	 */
	public long sequenceNumber;

	@Override
	public Date getExchangeTime() {
		return exchangeTime;
	}


	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (exchangeTime == null ? 0 : exchangeTime.hashCode());
		result = prime * result + lineId;
		// Folds the 64-bit value into an int by XOR-ing its two halves; for 4294967301 (2^32+5)
		// this gives 5 XOR 1 = 4.
		result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
		result = prime * result + sequenceSeries;
		return result;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// The inherited fields are compared first; only after that is the type checked and the
		// four added fields compared, and a null exchangeTime matches only another null.
		if (!super.equals(obj)) {
			return false;
		}

		if (!(obj instanceof DefaultHistoricalTickRecordCID)) {
			return false;
		}

		DefaultHistoricalTickRecordCID other = (DefaultHistoricalTickRecordCID) obj;
		if (exchangeTime == null) {
			if (other.exchangeTime != null) {
				return false;
			}
		} else if(!exchangeTime.equals(other.exchangeTime)) {
			return false;
		}

		if (lineId != other.lineId) {
			return false;
		}

		if (sequenceNumber != other.sequenceNumber) {
			return false;
		}

		if (sequenceSeries != other.sequenceSeries) {
			return false;
		}

		return true;
	}

	/**
	 * @param exchangeTime
	 *            the exchangeTime to set
	 */
	public void setExchangeTime(Date exchangeTime) {
		// The Date is kept by reference, so changing that Date object later also changes this
		// record's equals and hashCode results.
		this.exchangeTime = exchangeTime;
	}

	/**
	 * @param lineID
	 *            the lineId to set
	 */
	public void setLineId(int lineID) {
		this.lineId = lineID;
	}

	/**
	 * @param sequenceSeries
	 *            the sequenceSeries to set
	 */
	public void setSequenceSeries(int sequenceSeries) {
		this.sequenceSeries = sequenceSeries;
	}

	/**
	 * @param sequenceNumber
	 *            the sequenceNumber to set
	 */
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public int getLineId() {
		return lineId;
	}

	@Override
	public int getSequenceSeries() {
		return sequenceSeries;
	}

	@Override
	public long getSequenceNumber() {
		return sequenceNumber;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRecord#toString()
	 */
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

		tsb.append("exchangeTime", exchangeTime);
		tsb.append("sequenceNumber", sequenceNumber);
		tsb.append("lineId", lineId);
		tsb.append("sequenceSeries", sequenceSeries);

		// ToStringBuilder appends the superclass text as an unnamed value after the four named
		// fields.
		tsb.append(super.toString());

		return tsb.toString();
	}

}
