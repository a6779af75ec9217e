/*
 * Status enums for lightweight events: LWAPI holds the success value and LWAPI_ERROR the failure
 * kinds. Neither has a numeric code or supports lookup by code. The outer class wraps one
 * StatusEnum so that events can expose it.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.NotSupportedException;

public class LightWeightCodes {

	public static enum LWAPI implements StatusEnum<LWAPI> {
		SUCCESS;

		@Override
		public LWAPI get() {
			return this;
		}

		@Override
		public String toString() {
			// Prefixes the enum's own name, for example LWAPI_ERROR_PARSE.
			return (this.getDeclaringClass().getSimpleName() + "_" + this
					.name());
		}

		@Override
		public int code() {
			// Every constant reports -1, so a code cannot tell them apart.
			return -1;
		}

		@Override
		public StatusEnum<?> find(int code) {
			// Lookup by code is not supported and always throws.
			throw new NotSupportedException();
		}
	}

	public static enum LWAPI_ERROR implements StatusEnum<LWAPI_ERROR> {
		WRONG_USERNAMEPASSWORD, NOT_LOGGED_IN, CONNECTION, UNKNOWN_SYMBOL, PARSE, UNKNOWN;

		@Override
		public LWAPI_ERROR get() {
			return this;
		}

		@Override
		public String toString() {
			return (this.getDeclaringClass().getSimpleName() + "_" + this
					.name());
		}

		@Override
		public int code() {
			return -1;
		}

		@Override
		public StatusEnum<?> find(int code) {
			throw new NotSupportedException();
		}
	}

	private StatusEnum<?> lightWeightEnum;

	public LightWeightCodes(StatusEnum<?> lightWeightEnum) {
		this.lightWeightEnum = lightWeightEnum;
	}

	public StatusEnum<?> getLightWeightEnum() {
		return lightWeightEnum;
	}
}
