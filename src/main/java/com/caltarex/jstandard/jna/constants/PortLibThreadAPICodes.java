/*
 * Wait result codes held as Java ints. STATUS_TIMEOUT and WAIT_TIMEOUT share 0x102, and
 * WAIT_FAILED evaluates to -1.
 */
package com.caltarex.jstandard.jna.constants;

public class PortLibThreadAPICodes {
	/*
	 * Return values for the PortableWaitForSingleObject call
	 */
	public static final int STATUS_WAIT_0 = 0x00000000 ;
	public static final int STATUS_ABANDONED_WAIT_0 = 0x00000080 ;
	public static final int STATUS_USER_APC = 0x000000C0 ;
	public static final int STATUS_TIMEOUT = 0x00000102 ;

	public static final int WAIT_TIMEOUT = 0x00000102 ;
	public static final int WAIT_FAILED = 0xffffffff ;
}
