/*
 * Holds one quote record that package code fills through package-private setters, while other code
 * sees it only through the getters of the CidData interface. The equals and hashCode methods both
 * cover all seven fields and compare the array by content through Arrays, so equal field values
 * give equal objects with equal hashes. The toString method prints the fields in a fixed order.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidData;

import java.util.Arrays;

class DbcCidData implements CidData{

	private long sequenceNumber;
	private int lineId;
	private short series;
	private byte flags;
	private int beaconTime;
	private int exchangeTime;
	/**
	 * Stays null until setSecurityQualifiers runs. The setter keeps the caller's array reference
	 * and the getter hands it back, so a later change to that array also changes this object's
	 * equals and hashCode results.
	 */
	private short[] securityQualifiers = null;

	@Override
	public long getSequenceNumber() {
		return sequenceNumber;
	}
	void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	@Override
	public int getLineId() {
		return lineId;
	}
	void setLineId(int lineId) {
		this.lineId = lineId;
	}
	@Override
	public short getSeries() {
		return series;
	}
	void setSeries(short series) {
		this.series = series;
	}
	@Override
	public byte getFlags() {
		return flags;
	}
	void setFlags(byte flags) {
		this.flags = flags;
	}
	@Override
	public int getBeaconTime() {
		return beaconTime;
	}
	void setBeaconTime(int beaconTime) {
		this.beaconTime = beaconTime;
	}
	@Override
	public int getExchangeTime() {
		return exchangeTime;
	}
	void setExchangeTime(int exchangeTime) {
		this.exchangeTime = exchangeTime;
	}
	@Override
	public short[] getSecurityQualifiers() {
		return securityQualifiers;
	}
	void setSecurityQualifiers(short[] secuirytQualifiers) {
		this.securityQualifiers = secuirytQualifiers;
	}
	@Override
	public String toString() {
		StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append("sequenceNumber=");
		toStringBuilder.append(sequenceNumber);
		toStringBuilder.append(", lineId=");
		toStringBuilder.append(lineId);
		toStringBuilder.append(", series=");
		toStringBuilder.append(series);
		toStringBuilder.append(", flags=");
		toStringBuilder.append(flags);
		toStringBuilder.append(", beaconTime=");
		toStringBuilder.append(beaconTime);
		toStringBuilder.append(", exchangeTime=");
		toStringBuilder.append(exchangeTime);
		toStringBuilder.append(", securityQualifiers=");
		// Arrays.toString writes "null" here when no array was ever set, instead of throwing.
		toStringBuilder.append(Arrays.toString(securityQualifiers));

		return toStringBuilder.toString();
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + beaconTime;
		result = prime * result + exchangeTime;
		result = prime * result + flags;
		result = prime * result + lineId;
		result = prime * result + Arrays.hashCode(securityQualifiers);
		// Folds the long into an int by XOR-ing its high and low 32 bits, so sequenceNumber 1L<<32
		// adds 1.
		result = prime * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
		result = prime * result + series;

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes instead of using instanceof means an instance of any subclass never
		// equals a plain DbcCidData.
		if (getClass() != obj.getClass())
			return false;
		DbcCidData other = (DbcCidData) obj;
		if (beaconTime != other.beaconTime)
			return false;
		if (exchangeTime != other.exchangeTime)
			return false;
		if (flags != other.flags)
			return false;
		if (lineId != other.lineId)
			return false;
		// Two null arrays count as equal, while null against a non-null array counts as unequal.
		if (!Arrays.equals(securityQualifiers, other.securityQualifiers))
			return false;
		if (sequenceNumber != other.sequenceNumber)
			return false;
		if (series != other.series)
			return false;
		return true;
	}

}
