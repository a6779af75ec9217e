package com.caltarex.jstandard.beans.quote;

/**
 * This is an enum describing a generic category which is found on quotes.
 * 
 *
 */
public enum CATEGORY {
    /**
     * These values are stored under CATEGORY_QUOTE_FIELD. No constant has a body, so getClass() is
     * CATEGORY.class and putField's exact-class check accepts them.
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
