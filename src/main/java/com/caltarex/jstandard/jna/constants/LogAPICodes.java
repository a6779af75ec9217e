/*
 * Defines one-bit log category flags for OR-ing into a single mask, using bits 0 to 3 and 8 to 18
 * and leaving 4 to 7 free. For example, LOG_ERRORS | LOG_CONNECT gives 0x00010004.
 */
package com.caltarex.jstandard.jna.constants;

public abstract class LogAPICodes {
    public static final int LOG_SERVER_MESSAGES = 0x00000001;
    public static final int LOG_API_CALLS = 0x00000002;
    public static final int LOG_ERRORS = 0x00000004;
    public static final int LOG_LOG = 0x00000008;
    /**
     * The categories from here on start at bit 8.
     */
    public static final int LOG_TICK = 0x00000100;
    public static final int LOG_HIST = 0x00000200;
    public static final int LOG_LVL2 = 0x00000400;
    public static final int LOG_NEWS = 0x00000800;
    public static final int LOG_DM = 0x00001000;
    public static final int LOG_THREAD = 0x00002000;
    public static final int LOG_GENERAL = 0x00004000;
    public static final int LOG_PLUGINX = 0x00008000;
    public static final int LOG_CONNECT = 0x00010000;
    public static final int LOG_CERT = 0x00020000;
    public static final int LOG_MEM_COLLECT = 0x00040000;

}
