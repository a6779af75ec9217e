/*
 * Mutable analytics request bean holding a query, a turn-around time and a result format, with
 * equality and hashing over all three.
 */
package com.caltarex.jstandard.beans.analytics;

/**
 * Default concrete implementation of the interface
 * of an AnalyticsRequest.
 * <p/>
 */
public class DefaultAnalyticsRequest implements AnalyticsRequest {

	private String query;
	private Long turnAround;

	//default format
	private ANALYTICS_REQUEST_FORMAT format = ANALYTICS_REQUEST_FORMAT.JSON;


	/**
	 * The format argument overrides the JSON default, so passing null leaves format null.
	 */
	public DefaultAnalyticsRequest(String query, Long turnAround, ANALYTICS_REQUEST_FORMAT format) {
		this.turnAround = turnAround;
		this.format = format;
		this.query = query;
	}

    public ANALYTICS_REQUEST_FORMAT getFormat() {
		return format;
	}

    public void setFormat(ANALYTICS_REQUEST_FORMAT format) {
		this.format = format;
	}

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public Long getTurnAround() {
        return turnAround;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields contribute 0; enum hashCode is identity-based, so the result can differ
		// between JVM runs.
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + ((query == null) ? 0 : query.hashCode());
		result = prime * result
				+ ((turnAround == null) ? 0 : turnAround.hashCode());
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
		if (!(obj instanceof DefaultAnalyticsRequest)) {
			return false;
		}
		DefaultAnalyticsRequest other = (DefaultAnalyticsRequest) obj;
		// Enum constants are singletons, so reference comparison suffices here.
		if (format != other.format) {
			return false;
		}
		// Two null queries count as equal.
		if (query == null) {
			if (other.query != null) {
				return false;
			}
		} else if (!query.equals(other.query)) {
			return false;
		}
		// Long values are compared with equals, not ==, so separate boxes holding 5 match.
		if (turnAround == null) {
			if (other.turnAround != null) {
				return false;
			}
		} else if (!turnAround.equals(other.turnAround)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// For query q, turnAround 5 and JSON this yields DefaultAnalyticsRequest [query=q,
		// turnAround=5, format=JSON].
		return "DefaultAnalyticsRequest [query=" + query + ", turnAround="
				+ turnAround + ", format=" + format + "]";
	}


}
