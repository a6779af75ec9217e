/*
 * Deprecated enumeration of quote and newsfeed record categories.
 */
package com.caltarex.jstandard.beans.quote;

@Deprecated
public enum CATEGORY {
    /**
     * Declaration order fixes each ordinal, so inserting or reordering constants shifts later
     * ordinals.
     */
    STOCK,
    FUTURE,
    FUTUREOPTION,
    CURRENCYOPTION,
    STOCKOPTION,
    INDICE,
    MUTUALFUND,
    MONEYFUND,
    GAINER,
    // NEWSFEED CATEGORY TYPES
    HEADLINE,
    MESSAGE,
    NALERT,
    DAILY,
    DAILYFUND,
    TICK,
    TICKFUND,
    QUESTION,
    PASS,
    NSTOCK,
    NINE,
    FILE,
    FORWARD,
    CIDR,
    SPREAD,
    INFO,
    BINARYROS,
    WRAPPER,
    STAT,
    ACTION,
    PING,
    MAGICNUM,
    DATASET;

}
