package com.caltarex.jstandard.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

/**
 * PortLib thread interface.
 * 
 */
public interface PortLibThreadAPI extends Library {
	/**
	 * Native method instance.
	 */
	public static final PortLibThreadAPI portapi = Native.loadLibrary(
		Platform.isWindows() ?
			Platform.is64Bit() ?
				"PortLib_64VC8" :
				"PortLib_VC8" :
			"port64",
		PortLibThreadAPI.class);

	/**
	 * Get and create a portable thread event.
	 * 
	 * @param pPortLib The initialized port library with the pointer.
	 * @param manualReset Manual reset (TRUE) and auto-retset (FALSE).
	 * @param initialState Initial state signaled (TRUE) or non-signaled since
	 *                     no event will be signaled immediately after
	 *                     initialization (FALSE).
	 * @param name The event name.
	 * 
	 * @return The created event.
	 */
	public Pointer GetCreatePortableEvent(Pointer pPortLib,
		boolean manualReset, boolean initialState, String name);

	/**
	 * Waits for the event to be signaled with the appropriate timeout.
	 * 
	 * @param event The event to wait on.
	 * @param waitMills The time in milliseconds to wait before timing out.
	 * 
	 * @return Any non-zero value on successful wait or timed out.
	 */
	public int GetWaitForPortableEvent(Pointer event,
		int waitMills);

	/**
	 * Reset the portable event, if didn't automatically reset.
	 * 
	 * @param event The event to reset.
	 * 
	 * @return Any non-zero value on success.
	 */
	public boolean GetResetPortableEvent(Pointer event);
}
