/*
 * Lists the fields a quote can carry and ties each one to the exact Java class its value must
 * have. Each constant overrides type(), and Quote.putField stores a value only when
 * value.getClass() is identical to that class, so subclasses and other boxed number types are
 * refused and logged. Quote keys its field map by these constants, and getField casts stored
 * values back without checking again. That makes type() the one place that keeps each stored value
 * matching its field.
 */
package com.caltarex.jstandard.beans.quote;

import java.util.Date;
import java.util.Properties;

/**
 * Enumerators of fields which can appear in a quote or update. May or may not
 * represent all fields in every quote.
 * 
 * 
 */
public enum QUOTEFIELDS {
    /**
     * Price fields take Double, so putField(LAST_QUOTE_FIELD, 12) autoboxes to Integer, which is
     * not Double.class, and returns false with an error logged; 12.0 is stored.
     */
    LAST_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    QUALIFIEDTRADE_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    FORMT_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    LOW_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    HIGH_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    OPEN_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    PREV_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    BID_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    ASK_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    /**
     * Time fields need exactly java.util.Date; a java.sql.Timestamp is a Date subclass, so its
     * getClass() differs and putField rejects it.
     */
    DATETIMETRADE_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    DATETIMEBID_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    DATETIMEASK_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    DATETIMELAST_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    DATETIMEQUALIFIEDTRADE_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    DATETIMEFORMT_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    KEY_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    /**
     * A CATEGORY constant is accepted because CATEGORY constants have no bodies, so each one's
     * getClass() is CATEGORY.class itself; the same holds for SUBCATEGORY below.
     */
    CATEGORY_QUOTE_FIELD {public Class<CATEGORY> type() {return CATEGORY.class;}},
    SUBCATEGORY_QUOTE_FIELD {public Class<SUBCATEGORY> type() {return SUBCATEGORY.class;}},
    /**
     * Total volume is a Double, while the per-trade sizes below are Long, so the wrapper must be
     * chosen per field and not per concept.
     */
    TOTALVOL_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    CURRENCYCODEASCII_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    /**
     * Size and sequence fields take Long; an int literal such as 100 boxes to Integer and is
     * rejected, so 100L must be passed.
     */
    LASTSIZE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    LASTSEQNUM_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    /**
     * Qualifier fields take a short[]; an int[] is a different class and is refused. Quote's
     * HashMap holds the array by reference, so later writes to it show in the quote.
     */
    LASTQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    LASTEXCHANGE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    QUALIFIEDTRADESIZE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    FORMTSIZE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    QUALIFIEDTRADESEQNUM_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    FORMTSEQNUM_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    FORMTQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    FORMTEXCHANGE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    ASKSIZE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    ASKSEQNUM_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    ASKQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    SECQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    ASKEXCHANGE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    BIDSIZE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    BIDSEQNUM_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    BIDQUALIFIERS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    BIDEXCHANGE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    COMPANY_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    VWAP_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    LISTEXG_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    SHARES_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    DIVANN_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    VOL10DAVG_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    XDIVDATE_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    CUSIP_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    SEDOL_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    IDCO22_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    OSI21_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    ISIN_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    PERATIO_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    EPS_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    UNDERLYING_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    STRIKE_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    ISPUT_QUOTE_FIELD {public Class<Boolean> type() {return Boolean.class;}},
    DTE_QUOTE_FIELD {public Class<Long> type() {return Long.class;}},
    /**
     * The expiration date is typed as String, so a Date is rejected here, unlike the DATETIME
     * fields.
     */
    EXPIRATIONDATE_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    /**
     * Takes a Character; a one-letter String is a different class and is rejected.
     */
    BASE_QUOTE_FIELD {public Class<Character> type(){return Character.class;}},
    DATETIMESETTLEMENT_QUOTE_FIELD {public Class<Date> type(){return Date.class;}},
    SETTLEMENT_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    NAV_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    AUTHTOKEN_QUOTE_FIELD {public Class<String> type(){return String.class;}},
    /**
     * Typed as Long and not as the MSTATUS enum, so an MSTATUS constant is rejected here and an
     * int value must be widened to long first.
     */
    MSTATUS {public Class<Long> type(){return Long.class;}},
    MINUTESDELAYED_QUOTE_FIELD {public Class<Long> type(){return Long.class;}},
    STATUS_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    RTS_INSTRUMENT_TYPE {public Class<Long> type() {return Long.class;}},
    MPHASE_QUOTE_FIELD {public Class<short[]> type() {return short[].class;}},
    BROKER_BUYER_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    BROKER_SELLER_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    BROKER_SPECIAL_BUYER_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    BROKER_SPECIAL_SELLER_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    OPENINTEREST_QUOTE_FIELD{public Class<Double> type() {return Double.class;}},
    DATETIMEOPENINTEREST_QUOTE_FIELD {public Class<Date> type() {return Date.class;}},
    OPENINTEREST_TRADING_DAY_QUOTE_FIELD {public Class<String> type() {return String.class;}},
    PERCENT_CHANGE_QUOTE_FIELD {public Class<Double> type() {return Double.class;}},
    /**
     * Implied sizes are Double, unlike ASKSIZE and BIDSIZE, which are Long, so the same number is
     * boxed differently for each.
     */
    IMPLIED_ASK_SIZE_QUOTE_FIELD {public Class<Double> type(){return Double.class;}},
    IMPLIED_BID_SIZE_QUOTE_FIELD {public Class<Double> type(){return Double.class;}};

    /**
     * Each constant overrides this. Quote.getFieldType returns it, and putField compares it by
     * identity with value.getClass().
     */
    public abstract Class<?> type();
    /**
     * Builds a new empty Properties on each call, and no constant overrides it, so anything set on
     * the result is gone after the call.
     */
    public Properties props() {return new Properties();}
}
