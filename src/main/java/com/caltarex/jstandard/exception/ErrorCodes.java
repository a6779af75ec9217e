/*
 * Holds the framework's error codes as two enums, one for Greeks and one for news and story
 * requests. Each constant is bound to a fixed message that is read through getMsg, and
 * GreeksException uses that message as its own text.
 */
package com.caltarex.jstandard.exception;

/** 
 * This class containing all the Error codes enumerations used by framework
 * 
 */
public final class ErrorCodes {

	/**
	 * Greeks error codes
	 * 
	 *
	 */
	public enum GREEKS_ERROR_CODES {

		/**
		 * Every constant must supply a message, because the enum's only constructor takes one.
		 */
		INVALID_INPUT("The input values are invalid."), INVALID_OR_NULL_REQUEST_TYPE(
				"Request type is invalid or null"), UNSUPPORTED_REQUEST_TYPE(
				"This Request type is unsupported for this operation"), INVALID_OR_NULL_PUT_CALL_INDICATOR(
				"Put/Call indicator is invalid or null"), INVALID_OR_NULL_OPTION_STYLE(
				"Option style is invalid or null"), INVALID_FLAG_VALUE(
						"The input variable flag should be set to a Bid or a Ask");

		private final String msg;

		GREEKS_ERROR_CODES(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}
	}

	/**
	 * News and Story Request error codes
	 * 
	 *
	 */
	public enum NEWS_ERROR_CODES {

		INVALID_OR_NULL_NEWS_REQUEST("NewsRequest cannot be null"),
		INVALID_OR_NULL_STORY_REQUEST("StoryRequest cannot be null"),
		/**
		 * News codes follow the same pattern: the string given here becomes the message, so
		 * callers get a readable reason without any lookup.
		 */
		INVALID_OR_NULL_NEWS_LISTENER(
				"NewsListener cannot be null"), INVALID_TURNAROUND("Turnaround cannot be null");

		private final String msg;

		NEWS_ERROR_CODES(String msg) {
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

	}

}
