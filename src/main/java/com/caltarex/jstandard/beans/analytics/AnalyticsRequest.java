package com.caltarex.jstandard.beans.analytics;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * Interface for an AnalyticsRequest.
 *<p/>
 */
public interface AnalyticsRequest extends TurnAroundAware {

	/**
	 * The format in which the analytics data should be returned.
	 */
	public enum ANALYTICS_REQUEST_FORMAT {
		/**
		 * Each format carries an int code, and JSON is the only format defined.
		 */
		JSON(1);

		private int code;
		private ANALYTICS_REQUEST_FORMAT(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	public ANALYTICS_REQUEST_FORMAT getFormat();
	public void setFormat(ANALYTICS_REQUEST_FORMAT format);

	public String getQuery();
	public void setQuery(String query);

}
