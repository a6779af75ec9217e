package com.caltarex.jstandard.jna.constants;

/**
 * Each flag holds one bit (bit 16 and bits 19 to 31), so any mix of flags can be ORed into one
 * int. The DBCAPI_SETTING values 1 to 4 are ids, not bits: 1 | 2 gives 3, which is another
 * setting.
 */
public abstract class DbcAPIICodes {
    
    /**
     * This is bit 31, the int sign bit, so the value is negative. Test it with (flags & X) != 0,
     * never with flags > 0.
     */
    public static final int DBCAPI_FLAG_REMOTEDM = 0x80000000;
    public static final int DBCAPI_FLAG_NEWSSRV = 1<<30;
    public static final int DBCAPI_FLAG_TICKSRV = 1<<29;
    public static final int DBCAPI_FLAG_HISTSRV = 1<<28;
    //If this is used, then the name of the connection is the port, and not the address(name:  12345).
    public static final int DBCAPI_FLAG_CUSTOM_PORT = 1<<27;
    public static final int DBCAPI_FLAG_HISTSRV2 = 1<<26;
    public static final int DBCAPI_FLAG_FORCENEWSRESPONSE4 = 1<<25;
    public static final int DBCAPI_FLAG_WINROSMT  =  1<<24;  //use multi threaded ws2
    public static final int DBCAPI_FLAG_USERAWTH3  =  1<<23;  //turn on raw authentication
    public static final int DBCAPI_FLAG_OSRV_PROXY  =  1<<22;  //only connect using a proxy

    public static final int DBCAPI_FLAG_RECV_BUF_SIZE	= 1<<21;	
    public static final int DBCAPI_FLAG_IGNORE_OSRV_FILE = 1<<20;
    // note: if this flag is set, then the size is (parm20 & 0x7FFFFFFF)
    public static final int RECV_BUF_SIZE_MULTIPLIER = 8192;
    
    //we can handle raw binary data from some sources.
    public static final int DBCAPI_FLAG_RAW_DATA =  1<<19;
    //turn on or off nagel algorithm with tcp protocol
    public static final int DBCAPI_FLAG_TCP_NODELAY = 1<<16;

    //these are config options that can be changed in any connection
    public static final int DBCAPI_SETTING_FREE_MEM_INTERVAL = 1, DBCAPI_SETTING_MAX_QUE_SIZE = 2, 
        DBCAPI_SETTING_TCP_WINDOW_SIZE = 3, DBCAPI_SETTING_NO_PING_SEND_STAMP = 4; 
}
