/*
 * Value holder for three nullable adjustment factors: a price ratio, a price offset and a size
 * ratio, set through the constructor or the setters. equals and hashCode compare all three fields
 * and treat null as a value of its own, and toString lists them in constructor order.
 */
package com.caltarex.jstandard.beans.tick;

public class DefaultPriceVolumeAdjustmentRecord implements PriceVolumeAdjustmentRecord {

	private Double priceRatio;

	private Double priceOffset;

	private Double sizeRatio;

	/**
	 * 
	 * @param priceRatio
	 * @param priceOffset
	 * @param sizeRatio
	 */
	public DefaultPriceVolumeAdjustmentRecord(Double priceRatio, Double priceOffset, Double sizeRatio) {
		// Nulls are stored as given; no check is made on the numbers.
		this.priceRatio = priceRatio;
		this.priceOffset = priceOffset;
		this.sizeRatio = sizeRatio;
	}

	@Override
	public Double getSizeRatio() {
		return sizeRatio;
	}

	/**
	 * @param sizeRatio the sizeRatio to set
	 */
	public void setSizeRatio(Double sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	/**
	 * @param priceRatio the priceRatio to set
	 */
	public void setPriceRatio(Double priceRatio) {
		this.priceRatio = priceRatio;
	}

	/**
	 * @param priceOffset the priceOffset to set
	 */
	public void setPriceOffset(Double priceOffset) {
		this.priceOffset = priceOffset;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord#getPriceRatio()
	 */
	@Override
	public Double getPriceRatio() {
		return priceRatio;
	}

	/* (non-Javadoc)
	 * @see com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord#getPriceOffset()
	 */
	@Override
	public Double getPriceOffset() {
		return priceOffset;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// With all three fields null the result is 31*31*31 = 29791; any setter call changes this
		// value, so a record kept in a hash-based set would then sit under its old hash.
		int result = 1;
		result = prime * result + ((priceOffset == null) ? 0 : priceOffset.hashCode());
		result = prime * result + ((priceRatio == null) ? 0 : priceRatio.hashCode());
		result = prime * result + ((sizeRatio == null) ? 0 : sizeRatio.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}

		// Using getClass instead of instanceof means an instance of a subclass never equals an
		// instance of this class.
		if (getClass() != obj.getClass()) {
			return false;
		}

		DefaultPriceVolumeAdjustmentRecord other = (DefaultPriceVolumeAdjustmentRecord) obj;
		if (priceOffset == null) {
			if (other.priceOffset != null) {
				return false;
			}
		} else 	if(!priceOffset.equals(other.priceOffset)) { 
			return false;
		}

		if (priceRatio == null) {
			if (other.priceRatio != null) {
				return false;
			}
		} else if(!priceRatio.equals(other.priceRatio)) {
			return false;
		}

		if (sizeRatio == null) {
			if (other.sizeRatio != null) {
				return false;
			}
		} else if(!sizeRatio.equals(other.sizeRatio)) {
				return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DefaultPriceVolumeAdjustmentRecord [priceRatio="
				+ priceRatio
				+ ", priceOffset="
				+ priceOffset
				+ ", sizeRatio="
				+ sizeRatio + "]";
	}

}
