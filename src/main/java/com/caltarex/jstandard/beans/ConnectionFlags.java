package com.caltarex.jstandard.beans;

import java.util.HashMap;
import java.util.Map;

/**
 *  Holds the flags that may alter behavior and thus, requiring customization
 *  on the connection details.
 */
public class ConnectionFlags {

    /**
     *  Enumeration representing the flags that may be passed for a DBCAPI connection.
     */
    public enum CONNECTION_FLAGS {

        DBCAPI_FLAG_DEPTH_EX(1);

        private static final Map<Integer,CONNECTION_FLAGS> mapping;

        static {
            // Built once at class load so getFlag is a map lookup; codes must stay unique or a
            // later constant replaces an earlier one.
            mapping = new HashMap<Integer,CONNECTION_FLAGS>();
            for (CONNECTION_FLAGS flag : values()) {
                mapping.put(flag.code, flag);
            }
        }

        // integer code that represents the flag.
        private int code;

        // gets the flag code
        public int getCode() {
            return this.code;
        }

        private CONNECTION_FLAGS(int code) {
            this.code = code;
        }

        /**
         *  Returns the flag related to the given flag code
         *  <p/>
         *  @param flag
         *  @return CONNECTION_FLAGS related to the given flag code.
         */
        public static CONNECTION_FLAGS getFlag(int flag) {
            // Returns null for any code with no matching constant.
            return mapping.get(flag);
        }

    }

}
