package com.caltarex.jstandard.beans.quote;

/**
 * <p>
 * This enum describes all of the different look up types.
 * </p>
 * 
 * 
 */
public enum LOOKUPTYPE {
    /**
     * Overlaps the deprecated Quote.SYMBOLTYPE and adds SYM_TO_CUSIP and SYM_TO_MIC.
     */
    SYM_TO_CUSIP,
    CUSIP,
    SEDOL,
    ISIN,
    WKN,
    SYM_TO_MIC,
    OSI21,
    IDCO22;
}
