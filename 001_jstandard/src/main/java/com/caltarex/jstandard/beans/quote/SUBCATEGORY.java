package com.caltarex.jstandard.beans.quote;

/**
 * Sub categories which may or may not appear on a quote.
 * 
 *
 */
public enum SUBCATEGORY {
    CASHENERGY,
    FX,
    GB,
    /**
     * FUTURE, FUTUREOPTION and CURRENCYOPTION also exist in CATEGORY. The enums are distinct
     * types, so their constants never compare equal.
     */
    FUTURE,
    FUTUREOPTION,
    CURRENCYOPTION,
    HK,
    BOND,
    FUNDAMENTAL,
    INTERNATIONAL
}
