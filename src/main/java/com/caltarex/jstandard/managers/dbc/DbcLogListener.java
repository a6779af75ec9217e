/*
 * Forwards messages from the native library's log callback to one commons-logging category, at a
 * single level fixed when the object is built.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.jna.LogAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcLogListener implements LogAPI.DBCLOGLISTENER {

	private static final Log log = LogFactory.getLog("CPLUSPLUSLOG");

	private enum LEVEL {
		DEBUG, ERROR, INFO
	}

	private LEVEL logLevel = LEVEL.ERROR;

	/**
	 * Chosen once: DEBUG if debug is enabled, else INFO if info is enabled, else ERROR. Later
	 * changes to the logging configuration are not picked up.
	 */
	protected DbcLogListener() {
		if (log.isDebugEnabled()) {
			logLevel = LEVEL.DEBUG;
		} else if (log.isInfoEnabled()) {
			logLevel = LEVEL.INFO;
		}
	}

	/**
	 * At ERROR, every native message is logged as an error.
	 */
	public void callback(String message) {
		if (logLevel.equals(LEVEL.DEBUG)) {
			log.debug(message);
		} else if (logLevel.equals(LEVEL.INFO)) {
			log.info(message);
		} else {
			log.error(message);
		}
	}

	// Maps the Java log level to the native library's log level mask.
	protected int getLogLevel() {
		int dbcLogLevel = 4;

		if (logLevel.equals(LEVEL.DEBUG)) {
			dbcLogLevel = 1048575;
		} else if (logLevel.equals(LEVEL.INFO)) {
			dbcLogLevel = 131078;
		} else {
			dbcLogLevel = 4;
		}

		return dbcLogLevel;
	}

}
