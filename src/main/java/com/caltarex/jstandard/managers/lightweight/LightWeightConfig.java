/*
 * Each constant's toString gives the property key for a lightweight setting: the connection and
 * read timeouts and the core and maximum pool sizes.
 */
package com.caltarex.jstandard.managers.lightweight;

public enum LightWeightConfig {
	CONNECTION_TIMEOUT {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.timeouts.connection";
		}
	},
	READ_TIMEOUT {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.timeouts.read";
		}
	},
	CORE_POOL_SIZE {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.pool.size";
		}
	},
	MAXIMUM_POOL_SIZE {
		@Override
		public String toString() {
			return "jstandard.LIGHTWEIGHT.pool.maximum_size";
		}
	};
}
