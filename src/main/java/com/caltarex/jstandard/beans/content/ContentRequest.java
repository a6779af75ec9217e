/*
 * Declares a content request as a query string plus a response format, with turn-around handling
 * from TurnAroundAware; the format enum has one constant.
 */
package com.caltarex.jstandard.beans.content;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * Content Request interface.
 */
public interface ContentRequest extends TurnAroundAware {

	/**
	 * Request format.
	 */
	public enum CONTENT_REQUEST_FORMAT {
		
		JSON(1);
		
		private int code;

		private CONTENT_REQUEST_FORMAT(int code) {
			this.code = code;
		}
		
		/**
		 * Returns the fixed code given per constant, 1 for JSON.
		 */
		public int getCode() {
			return code;
		}
	}

	CONTENT_REQUEST_FORMAT getFormat();

	void setFormat(CONTENT_REQUEST_FORMAT format);

	String getQuery();

	void setQuery(String query);
}
