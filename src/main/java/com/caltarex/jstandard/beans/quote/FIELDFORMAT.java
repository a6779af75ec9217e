/*
 * Maps each quote-field format to the Java class that holds its value.
 */
package com.caltarex.jstandard.beans.quote;

import java.math.BigInteger;
import java.util.Date;

/**
 * the format of a quote field
 */
public enum FIELDFORMAT {

    /**
     * The only format with no class: getType returns null.
     */
    UNKNOWN(null),
    BYTE(Byte.class),
    BYTEARRAY(byte[].class),
    SHORT(Short.class),
    INT32(Integer.class),
    /**
     * Long is used because unsigned 32-bit values can exceed Integer's range.
     */
    UINT32(Long.class),
    /**
     * BigInteger is used because unsigned 64-bit values can exceed Long's range.
     */
    UINT64(BigInteger.class),
    DOUBLE(Double.class),
    DATE(Date.class),
    STRING(String.class),
    STRINGARRAY(String[].class),
    CIDDATA(CidData.class),
    CIDFIELDDATA(CidFieldData.class),
    CIDPRICEFIELDDATA(CidPriceFieldData.class);
    
    private Class<?> type;
    
    private FIELDFORMAT(Class<?> type_) {
        this.type = type_;
    }
    
    public Class<?> getType() {
        return type;
    }
        
}
