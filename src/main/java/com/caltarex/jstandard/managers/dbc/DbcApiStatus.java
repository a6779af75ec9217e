/*
 * Connection states for a manager's status, stored there by name().
 */
package com.caltarex.jstandard.managers.dbc;

public enum DbcApiStatus {
	CLOSED,
	TRYCONNECT,
	WAITRETRY,
	CONNECTED,
	SHUTDOWN,
	UNKNOWN;
}
