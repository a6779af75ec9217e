/*
 * Holds a content request's query, format and turn-around value in mutable fields, all set by the
 * constructor and changeable through setters; equality, hashing and the text form all use these
 * same three fields.
 */
package com.caltarex.jstandard.beans.content;

/**
 * Default Content Request.
 */
public class DefaultContentRequest implements ContentRequest {
	
	private String query;
	
	private Long turnAround;
	
	/**
	 * The constructor overwrites this JSON default, so passing a null format leaves format null.
	 */
	private CONTENT_REQUEST_FORMAT format = CONTENT_REQUEST_FORMAT.JSON;
	
	public DefaultContentRequest(String query, Long turnAround, CONTENT_REQUEST_FORMAT format) {
		super();
		this.turnAround = turnAround;
		this.format = format;
		this.query = query;
	}

	@Override
	public CONTENT_REQUEST_FORMAT getFormat() {
		return format;
	}

	@Override
	public void setFormat(CONTENT_REQUEST_FORMAT format) {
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
		// Each field is folded in as result = 31 * result + hash, with null counting as 0.
		result = prime * result + ((format == null) ? 0 : format.hashCode());
		result = prime * result + ((query == null) ? 0 : query.hashCode());
		result = prime * result
				+ ((turnAround == null) ? 0 : turnAround.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also admits subclasses of this class.
		if (!(obj instanceof DefaultContentRequest))
			return false;
		DefaultContentRequest other = (DefaultContentRequest) obj;
		// Enum constants are single instances, so reference comparison is enough here; query and
		// turnAround need null-aware equals.
		if (format != other.format)
			return false;
		if (query == null) {
			if (other.query != null)
				return false;
		} else if (!query.equals(other.query))
			return false;
		if (turnAround == null) {
			if (other.turnAround != null)
				return false;
		} else if (!turnAround.equals(other.turnAround))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DefaultContentRequest [query=" + query + ", turnAround="
				+ turnAround + ", format=" + format + "]";
	}
	
}
