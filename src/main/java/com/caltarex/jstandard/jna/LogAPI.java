package com.caltarex.jstandard.jna;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

/**
 * DBC API logging interface.
 * 
 */
public interface LogAPI extends Library {
	/**
	 * Native method instance.
	 */
	public static final LogAPI logapi = Native.loadLibrary(
		Platform.isWindows() ?
			Platform.is64Bit() ?
				"dbcapi_64VC8" :
				"dbcapi_VC8" :
			"dbcapi64",
		LogAPI.class);
	
	/**
	 * Sets the log listener to use with the given level.
	 * 
	 * @param listener The DBCLOGLISTENER callback.
	 * @param level The log level to apply the listener to.
	 */
	public void DbcSetLogListener(DBCLOGLISTENER listener,
		int level);

	/**
	 * Enables or disables the event logger.
	 * 
	 * @param isEnabled True to enable the event logger.
	 * @param fileName The log file name to use.
	 * @param showTimes True to show logger timestamps.
	 * @param stdio Use the standard input and output rather than a callback. 
	 * 
	 * @return Any non-zero value on success.
	 */
	public int DbcEnableDebug(boolean isEnabled,
		String fileName,
		boolean showTimes,
		int stdio);

	/**
	 * DDE log listener.
	 */
	interface DBCLOGLISTENER extends Callback {
		/**
		 * The callback method.
		 * 
		 * @param format The log format.
		 */
		void callback(String format);
	}
}
