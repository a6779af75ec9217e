/*
 * Adds four qualifier arrays, for bid, bid volume, ask and ask volume, to the default quote tick
 * record. The getters return and the setters store the array references themselves, and the fields
 * are public, so the caller and this record share each array. Neither this class nor its
 * superclass overrides equals or hashCode, so two records are equal only when they are the same
 * object.
 */
package com.caltarex.jstandard.beans.tick;

/**
 * Default Implementation of QuoteTickRecordCID.
 */
public class DefaultQuoteTickRecordCID extends DefaultQuoteTickRecord implements QuoteTickRecordCID {

	public short[] bidqualifiers;

	public short[] bidvolqualifiers;

	public short[] askqualifiers;

	public short[] askvolqualifiers;

	@Override
	public short[] getBidQualifiers() {
		return bidqualifiers;
	}

	public void setBidQualifiers(short[] qualifiers) {
		this.bidqualifiers = qualifiers;
	}

	@Override
	public short[] getBidVolumeQualifiers() {
		return bidvolqualifiers;
	}

	public void setBidVolumeQualifiers(short[] qualifiers) {
		this.bidvolqualifiers = qualifiers;
	}

	@Override
	public short[] getAskQualifiers() {
		return askqualifiers;
	}

	public void setAskQualifiers(short[] qualifiers) {
		this.askqualifiers = qualifiers;
	}

	@Override
	public short[] getAskVolumeQualifiers() {
		return askvolqualifiers;
	}

	public void setAskVolumeQualifiers(short[] qualifiers) {
		this.askvolqualifiers = qualifiers;
	}

}
