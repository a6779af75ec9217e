package com.caltarex.jstandard.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;

/**
 * DBC API specs interface.
 * 
 */
public interface SpecsAPI extends Library {
	/**
	 * Native method instance.
	 */
	public static final SpecsAPI specsapi = Native.loadLibrary(
		Platform.isWindows() ?
			Platform.is64Bit() ?
				"dbcapi_64VC8" :
				"dbcapi_VC8" :
			"dbcapi64",
		SpecsAPI.class);

	/**
	 * Converts a price or volume long base to double value.
	 * 
	 * @param integerValue A long integer price with base.
	 * @param baseType The base of the integer value.
	 * @return A converted price with base to double number.
	 */
	public double DbcLongBaseToDouble(NativeLong integerValue,
		int baseType);
}
