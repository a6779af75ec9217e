package com.caltarex.jstandard.beans.quote;

/**
 * Quote sub category have been deprecated.
 *
 */
@Deprecated
public enum SUBCATEGORY {

    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    CASHENERGY, FX, GB, FUTURE, FUTUREOPTION, CURRENCYOPTION, HK, BOND, FUNDAMENTAL, INTERNATIONAL
}
