/*
 * Translates integer status codes from the native DBC API into named StatusEnum constants, grouped
 * by the kind of call or response they come from. A caller takes any constant of the matching
 * nested enum and calls find(code). Each find scans its own enum's values() and, when nothing
 * matches, stamps the code onto the one shared UNKNOWN.STATUS and returns that. The same number
 * means different things in different groups: -1 is DBCAPI.UNKNOWN_TYPE,
 * DBCAPI_ERROR.REFUSED_SERVER_BUSY or PORT_EVENT.WAIT_FAILED. So the enum chosen for a lookup
 * decides the result, and DbcCodes itself just carries one resolved status.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;

/**
 * Wraps one StatusEnum for an event. Each nested enum maps native integer codes to named statuses.
 * Its find() falls back to UNKNOWN.STATUS carrying the raw code when nothing matches.
 */
public class DbcCodes {

    /**
     * Set only by the constructor and never reassigned here. If it holds UNKNOWN.STATUS, the code
     * it reports can still change later, because that constant is shared and rewritten by every
     * fallback lookup.
     */
    private StatusEnum<?> dbcEnum;

    /**
     * The argument is stored as given with no null check, so getDbcEnum() returns null when the
     * constructor got null.
     */
    public DbcCodes(StatusEnum<?> dbcEnum){
        this.dbcEnum = dbcEnum;
    }

    public StatusEnum<?> getDbcEnum() {
        return dbcEnum;
    }

    /**
     * Holds a single constant whose code is mutable. Every set() call rewrites the same shared
     * instance, so a held reference reports whatever code was set last, from any thread.
     */
    public enum UNKNOWN implements StatusEnum<UNKNOWN>{
        /**
         * The only constant. Its code starts at the int default of 0, so code() returns 0 until
         * the first set() call.
         */
        STATUS;

        /**
         * A plain mutable field, not final, that set() writes.
         */
        private int code;

        /**
         * Returns the same constant so a lookup can stamp and return in one expression. For
         * example, a fallback for 7 returns STATUS with code() 7, and it keeps 7 only until the
         * next fallback.
         */
        public UNKNOWN set(int code) {
            this.code = code;
            return this;
        }

        @Override
        public int code() {
            return code;
        }

        /**
         * Returns the constant itself, typed as UNKNOWN, the self-reference StatusEnum<UNKNOWN>
         * asks for. Every nested enum here does the same.
         */
        @Override
        public UNKNOWN get() {
            return this;
        }

        @Override
        public String toString() {
            // Yields "UNKNOWN_STATUS" whatever the code is, so the raw value is only available
            // through code().
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        /**
         * Returns null rather than resolving anything, so UNKNOWN.STATUS is not usable as a lookup
         * entry point.
         */
        @Override
        public UNKNOWN find(int code) {
            return null;
        }
    }


    /**
     * Each constant supplies its own code(). find() scans values() in declaration order and
     * returns the first match, so codes must stay unique within the enum.
     */
    public enum DBCAPI implements StatusEnum<DBCAPI> {
        /**
         * Code 0. DBCAPI_ERROR.find(0) also returns this constant, so a zero request result reads
         * as success through either enum.
         */
        SUCCESS {
            @Override
            public int code() {
                return 0;
            }},
        /**
         * Code -1, which DBCAPI_ERROR and PORT_EVENT also use for their own constants.
         */
        UNKNOWN_TYPE {
            @Override
            public int code() {
                return -1;
            }};

        /**
         * Each constant declares a body that overrides this, so a new constant without its own
         * code() body will not compile.
         */
        public abstract int code();

        @Override
        public DBCAPI get() {
            return this;
        }

        /**
         * getDeclaringClass() is used because constants with bodies are anonymous subclasses.
         * getClass().getSimpleName() on them would give an empty name, while this yields the enum
         * name, as in "DBCAPI_SUCCESS".
         */
        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        /**
         * The receiver constant is ignored, so any constant works as the entry point. For example,
         * SUCCESS.find(-1) gives UNKNOWN_TYPE, and find(5) gives UNKNOWN.STATUS with code 5.
         */
        @Override
        public StatusEnum<?> find(int code) {
            // values() returns a fresh copy of the constant array on each call, and the scan stops
            // at the first equal code.
            for(DBCAPI e : DBCAPI.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // Any code other than 0 or -1, for example 3, lands here.
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Negative error codes returned by the native API. UNKNOWN (-999) is a real constant, so
     * find(-999) returns DBCAPI_ERROR.UNKNOWN, not DbcCodes.UNKNOWN.STATUS. Here -1 resolves to
     * REFUSED_SERVER_BUSY.
     */
    public enum DBCAPI_ERROR implements StatusEnum<DBCAPI_ERROR>{
        /**
         * The codes fall into groups with gaps between them: -1 to -13, then -100 to -123, then
         * -200 to -204, then -999. A code in a gap, for example -50, resolves to
         * DbcCodes.UNKNOWN.STATUS with code -50.
         */
        REFUSED_SERVER_BUSY {
            @Override
            public int code() {
                return -1;
            }},
        REFUSED_TOO_MANY {
            @Override
            public int code() {
                return -2;
            }},
        HEADER_ERROR {
            @Override
            public int code() {
                return -3;
            }},
        WRONG_SIZE {
            @Override
            public int code() {
                return -4;
            }},
        MUST_UPGRADE {
            @Override
            public int code() {
                return -5;
            }},
        ALREADY_CONNECTED {
            @Override
            public int code() {
                return -6;
            }},
        WRONG_USERNAMEPASSWORD {
            @Override
            public int code() {
                return -7;
            }},
        CLOSED_BY_ADMIN {
            @Override
            public int code() {
                return -8;
            }},
        SERVER_NOT_AVAILABLE {
            @Override
            public int code() {
                return -9;
            }},
        NO_HEARTBEAT {
            @Override
            public int code() {
                return -10;
            }},
        NOT_ENTITLED {
            @Override
            public int code() {
                return -11;
            }},
        ADDRESS_CHANGE {
            @Override
            public int code() {
                return -12;
            }},
        NOT_ENDOFDAY {
            @Override
            public int code() {
                return -13;
            }},
        /**
         * The second group starts here at -100. Nothing lies between -13 and -100, so such codes
         * fall back to UNKNOWN.STATUS.
         */
        NOT_AUTHORIZED {
            @Override
            public int code() {
                return -100;
            }},
        TOMANYCONNECTED {
            @Override
            public int code() {
                return -101;
            }},
        USERNAMECONNECTED {
            @Override
            public int code() {
                return -102;
            }},
        UPGRADEVERSION {
            @Override
            public int code() {
                return -103;
            }},
        INVALIDSID {
            @Override
            public int code() {
                return -104;
            }},
        NOTCONNECTED{
            @Override
            public int code() {
                return -105;
            }},
        MALLOC{
            @Override
            public int code() {
                return -106;
            }},
        INVALIDKEYWORDTABLE{
            @Override
            public int code() {
                return -107;
            }},
        NOT_SUPPORTED{
            @Override
            public int code() {
                return -108;
            }},
        QUEUE_EMPTY{
            @Override
            public int code() {
                return -109;
            }},
        NOT_INITIALIZED{
            @Override
            public int code() {
                return -110;
            }},
        INVALID_PARAM{
            @Override
            public int code() {
                return -111;
            }},
        INVALIDNAME{
            @Override
            public int code() {
                return -112;
            }},
        CONNREFUSED{
            @Override
            public int code() {
                return -113;
            }},
        WINSOCK {
            @Override
            public int code() {
                return -114;
            }},
        PROXY {
            @Override
            public int code() {
                return -115;
            }},
        SYM_KEY_NOT_FOUND {
            @Override
            public int code() {
                return -116;
            }},
        CONNECT_FAIL_TO_DM {
            @Override
            public int code() {
                return -117;
            }},
        CLOSED_BY_SERVER {
            @Override
            public int code() {
                return -118;
            }},
        CLOSED_BY_REOPEN {
            @Override
            public int code() {
                return -119;
            }},
        CLOSED_RECV_BUF_FULL {
            @Override
            public int code() {
                return -120;
            }},
        EXCEED_MAX_RETRY {
            @Override
            public int code() {
                return -121;
            }},
        NOT_CM {
            @Override
            public int code() {
                return -122;
            }},
        DECOMPRESSION {
            @Override
            public int code() {
                return -123;
            }},
        /**
         * The third group, -200 to -204, starts here. Codes from -124 to -199 are not defined and
         * fall back to UNKNOWN.STATUS.
         */
        CANNOT_RESOLVE_DEPTHTYPE {
        	@Override
            public int code() {
        		return -200;
            }},
        INVALID_DEPTHTYPE {
        	@Override
	    	public int code() {
        		return -201;
            }},
        DEPTH_SYMBOL_LIMIT {
        	@Override
	    	public int code() {
        		return -202;
            }},
        DEPTH_SYMBOL_NOT_FOUND {
        	@Override
	    	public int code() {
        		return -203;
            }},
        INVALID_SOURCE {
        	@Override
	    	public int code() {
        		return -204;
            }},
        /**
         * Kept as the last constant with -999. DbcContentManager starts its request code at -999,
         * so a request that is never sent resolves here.
         */
        UNKNOWN {
            @Override
            public int code() {
                return -999;
            }};

        /**
         * Every constant above overrides this with a fixed negative number. 0 is left free for the
         * success shortcut in find().
         */
        public abstract int code();

        @Override
        public DBCAPI_ERROR get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            // No error constant uses 0, so a zero return is mapped to DBCAPI.SUCCESS before the
            // scan. A successful request result is therefore resolved through this error enum.
            if(code == DBCAPI.SUCCESS.code()){
                return DBCAPI.SUCCESS;
            }
            // For example, find(-113) returns CONNREFUSED and find(-14) returns UNKNOWN.STATUS
            // with code -14. Because the shortcut above may return DBCAPI.SUCCESS, callers must
            // not assume the result is a DBCAPI_ERROR.
            for(DBCAPI_ERROR e : DBCAPI_ERROR.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // The qualification is required because this enum declares its own UNKNOWN constant,
            // which would otherwise shadow the nested UNKNOWN enum.
            return DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * These codes are the message types dispatched in DbcContentManager.processMessage (cases 0, 1
     * and 41). Keep both in step.
     */
    public enum DBCAPI_NOTIFY implements StatusEnum<DBCAPI_NOTIFY> {
        /**
         * Code 0, the same as DBCAPI.SUCCESS, so a 0 means a connect notice only when it is
         * resolved through this enum.
         */
        CONNECT {
            @Override
            public int code() {
                return 0;
            }},
        DISCONNECT{
            @Override
            public int code() {
                return 1;
            }},
        /**
         * Codes 2 to 40 are not defined here, so find() returns UNKNOWN.STATUS for them.
         */
        RETRY {
            @Override
            public int code(){
                return 41;
            }};


        public abstract int code();

        @Override
        public DBCAPI_NOTIFY get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        /**
         * Same linear scan and fallback as DBCAPI.find. For example, find(1) gives DISCONNECT and
         * find(97) gives UNKNOWN.STATUS with code 97.
         */
        @Override
        public StatusEnum<?> find(int code) {
            for(DBCAPI_NOTIFY e : DBCAPI_NOTIFY.values()){
                if(e.code() == code){
                    return e;
                }
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Only -1 is named. Any other value, including 0, resolves to DbcCodes.UNKNOWN.STATUS carrying
     * that value.
     */
    public enum PORT_EVENT implements StatusEnum<PORT_EVENT> {
        WAIT_FAILED {
            @Override
            public int code() {
                return -1;
            }};

        public abstract int code();

        @Override
        public PORT_EVENT get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        /**
         * The receiver constant is ignored, so WAIT_FAILED.find(x) is the only way in and works
         * for any x.
         */
        @Override
        public StatusEnum<?> find(int code) {
            for(PORT_EVENT e : PORT_EVENT.values()){
                if(e.code() == code){
                    return e;
                }
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * - historical data codes
     */
    public enum HIST_RESPONSE implements StatusEnum<HIST_RESPONSE> {
        /**
         * Only 0 is named, so every nonzero code resolves to UNKNOWN.STATUS with that code.
         */
        SUCCESS {
            @Override
            public int code() {
                return 0;
            }};

        public abstract int code();

        @Override
        public HIST_RESPONSE get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            for(HIST_RESPONSE e : HIST_RESPONSE.values()){
                if(e.code() == code){
                    return e;
                }
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * 0 is mapped to HIST_RESPONSE.SUCCESS first. UNKNOWN here is -13, not -999, so find(-999)
     * falls through to DbcCodes.UNKNOWN.STATUS.
     */
    public enum HIST_RESPONSE_ERROR implements StatusEnum<HIST_RESPONSE_ERROR> {
        /**
         * -11 is also the NO_DATA code in TICSRV_RESPONSE_ERROR and NEWSSRV_RESPONSE_ERROR, so the
         * same number maps to a different constant in each enum.
         */
        NO_DATA {
            @Override
            public int code() {
                return -11;
            }},

        UNKNOWN {
            @Override
            public int code() {
                return -13;
            }};

        public abstract int code();

        @Override
        public HIST_RESPONSE_ERROR get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            // The shortcut returns a constant of another enum, HIST_RESPONSE, so the result is
            // typed StatusEnum<?> and not HIST_RESPONSE_ERROR.
            if(code == HIST_RESPONSE.SUCCESS.code()){
                return HIST_RESPONSE.SUCCESS;
            }
            for(HIST_RESPONSE_ERROR e : HIST_RESPONSE_ERROR.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // Qualified because this enum has its own UNKNOWN constant (-13), which would
            // otherwise shadow the nested UNKNOWN enum.
            return DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }


    /**
     * - ticksrv data codes
     */

    public enum TICSRV_RESPONSE implements StatusEnum<TICSRV_RESPONSE> {
        /**
         * Codes 0 and 2 are named and 1 is not, so find(1) returns UNKNOWN.STATUS with code 1.
         */
        SUCCESS {
            @Override
            public int code() {
                return 0;
            }},
        SUCCESS_CID{
            @Override
            public int code() {
                return 2;
            }};

        public abstract int code();

        @Override
        public TICSRV_RESPONSE get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            for(TICSRV_RESPONSE e : TICSRV_RESPONSE.values()){
                if(e.code() == code){
                    return e;
                }
            }
            return UNKNOWN.STATUS.set(code);
        }
    }


    /**
     * Unlike DBCAPI_ERROR and HIST_RESPONSE_ERROR, there is no success shortcut here, so find(0)
     * yields DbcCodes.UNKNOWN.STATUS with code 0.
     */
    public enum TICSRV_RESPONSE_ERROR implements StatusEnum<TICSRV_RESPONSE_ERROR> {
        /**
         * The constants are not in code order (-11, -14, -13). The first-match scan still works
         * because every code is distinct.
         */
        NO_DATA {
            @Override
            public int code() {
                return -11;
            }},
        NOT_ENTITLED {
        	@Override
        	public int code() {
        		return -14;
        	}},

        UNKNOWN {
            @Override
            public int code() {
                return -13;
            }};

        public abstract int code();

        @Override
        public TICSRV_RESPONSE_ERROR get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            for(TICSRV_RESPONSE_ERROR e : TICSRV_RESPONSE_ERROR.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // Reached for 0 as well, since this enum has no success shortcut.
            return DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }
    
    
    /**
     * - newsrv codes
     */
    public enum NEWSSRV_RESPONSE_ERROR implements StatusEnum<NEWSSRV_RESPONSE_ERROR> {
        /**
         * DbcContentManager reports NO_DATA (-11) when a content response arrives for a pending
         * turnaround but has no content.
         */
        NO_DATA {
            @Override
            public int code() {
                return -11;
            }},

        UNKNOWN {
            @Override
            public int code() {
                return -999;
            }};

        /**
         * The two constants use -11 and -999, and nothing else is mapped.
         */
        public abstract int code();

        @Override
        public NEWSSRV_RESPONSE_ERROR get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            for(NEWSSRV_RESPONSE_ERROR e : NEWSSRV_RESPONSE_ERROR.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // For example, find(-999) returns NEWSSRV_RESPONSE_ERROR.UNKNOWN, but find(-13)
            // returns DbcCodes.UNKNOWN.STATUS with code -13.
            return DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Codes are ordinals of DbcAPIEnums.STATUSTYPE, so reordering or inserting constants in that
     * enum changes these codes and the results of find().
     */
    public enum eSTATUS implements StatusEnum<eSTATUS> {
        /**
         * code() reads the ordinal on every call and caches nothing, so each find() compares
         * against the current order of the constants in STATUSTYPE.
         */
        NO_DATA {
            @Override
            public int code() {
                return DbcAPIEnums.STATUSTYPE.NO_DATA.ordinal();
            }
        },
        INVALID_SYMBOL {
            @Override
            public int code() {
                return DbcAPIEnums.STATUSTYPE.INVALID_SYMBOL.ordinal();
            }
        },
        UNKNOWN{
            @Override
            public int code() {
                return DbcAPIEnums.STATUSTYPE.UNKNOWN.ordinal();
            }
        };

        public abstract int code();

        @Override
        public eSTATUS get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        @Override
        public StatusEnum<?> find(int code) {
            // If two STATUSTYPE entries were ever mapped so that codes repeated, the constant
            // declared first here would win.
            for(eSTATUS e : eSTATUS.values()){
                if(e.code() == code){
                    return e;
                }
            }
            // Qualified to the nested enum because this enum's own UNKNOWN constant would
            // otherwise shadow it.
            return DbcCodes.UNKNOWN.STATUS.set(code);
        }
    }

    /**
     * Codes 0 to 4 are fixed here rather than taken from ordinals. This enum has no UNKNOWN
     * constant of its own, so the unqualified UNKNOWN in find() is the nested DbcCodes.UNKNOWN.
     */
    public enum eSTATUS_NO_DATA implements StatusEnum<eSTATUS_NO_DATA> {
        /**
         * NODATA through UNKERROR are numbered 0 to 4 in order, and a lookup scans them in that
         * order.
         */
        NODATA {
            @Override
            public int code() {
                return 0;
            }
        },
        NOSERVERDATA {
            @Override
            public int code() {
                return 1;
            }
        },
        NOTENT {
            @Override
            public int code() {
                return 2;
            }
        },
        ERROR {
            @Override
            public int code() {
                return 3;
            }
        },
        UNKERROR {
            @Override
            public int code() {
                return 4;
            }
        };

        public abstract int code();

        @Override
        public eSTATUS_NO_DATA get() {
            return this;
        }

        @Override
        public String toString() {
            return this.getDeclaringClass().getSimpleName()+"_"+name();
        }

        /**
         * For example, find(2) returns NOTENT, while find(5) or find(-1) returns UNKNOWN.STATUS
         * with that code.
         */
        @Override
        public StatusEnum<?> find(int code) {
            for(eSTATUS_NO_DATA e : eSTATUS_NO_DATA.values()){
                if(e.code() == code){
                    return e;
                }
            }
            return UNKNOWN.STATUS.set(code);
        }
    }

}
