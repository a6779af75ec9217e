/*
 * Gives resource managers one place to keep their connection settings and listener. The protected
 * accessors are for subclasses, and both fields stay null until set.
 */
package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.ConnectionListener;

/**
 * Holds the connection settings and the listener a manager was connected with.
 */
public abstract class AbstractResourceManager implements ResourceManager {

	private ConnectionSettings connectionSettings;
	private ConnectionListener connectionListener;

	protected void setConnectionSettings(ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	/**
	 * Returns null until setConnectionListener has been called.
	 */
	protected ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	protected void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}
}
