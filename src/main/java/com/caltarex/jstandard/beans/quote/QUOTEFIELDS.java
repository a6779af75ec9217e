package com.caltarex.jstandard.beans.quote;

import java.util.Date;
import java.util.Properties;

/**
 * All possible quote fields as requested from the provider.
 * For full details see QUOTEFIELDDETAILS.
 * <p/>
 *
 */
@Deprecated
public enum QUOTEFIELDS {

    /**
     * The last price noted by the exchange.
     */
    LAST_QUOTE_FIELD {

        // Each constant overrides type() with a narrower Class return, which Java allows because
        // the abstract method returns Class<?>. Wrapper classes are used instead of primitives, so
        // type().isInstance works on boxed values.
        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The last price traded, adjusted for the exchange's rule filter.
     */
    QUALIFIEDTRADE_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The last price traded by FormT service.
     */
    FORMT_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The low price of the current period.
     */
    LOW_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The high price of the current period.
     */
    HIGH_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The opening price of the current period.
     */
    OPEN_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The previous close price of the current period.
     */
    PREV_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The current highest bid price.
     */
    BID_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The current lowest ask price.
     */
    ASK_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The datetime of the current trade price.
     */
    DATETIMETRADE_QUOTE_FIELD {

        // The DATETIME constants all use java.util.Date, while EXPIRATIONDATE_QUOTE_FIELD further
        // down is a String.
        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The datetime of the current bid price.
     */
    DATETIMEBID_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The datetime of the current ask price.
     */
    DATETIMEASK_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The datetime of the current trade price.     
     */
    DATETIMELAST_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The datetime of the current rule filter adjusted trade price.
     */
    DATETIMEQUALIFIEDTRADE_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The datetime of the current FormT service trade price.
     */
    DATETIMEFORMT_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The text name of the quote; i.e. MSFT.
     */
    KEY_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The category (or Record Type) of the quote.
     */
    CATEGORY_QUOTE_FIELD {

        // Typed with the deprecated CATEGORY enum, so values are CATEGORY constants rather than
        // strings.
        @Override
        public Class<CATEGORY> type() {
            return CATEGORY.class;
        }
    },
    /**
     * For internal request ID management.
     */
    SUBCATEGORY_QUOTE_FIELD {

        @Override
        public Class<SUBCATEGORY> type() {
            return SUBCATEGORY.class;
        }
    },
    /**
     * The total volume traded on the quote.
     */
    TOTALVOL_QUOTE_FIELD {

        // Total volume is Double, while trade, bid and ask sizes are Long. Volume-like fields do
        // not share one numeric type.
        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The ASCII currency code of the quote; i.e. USD.
     */
    CURRENCYCODEASCII_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The size of the current trade.
     */
    LASTSIZE_QUOTE_FIELD {

        // Long rather than Integer, so sizes above 2147483647 still fit.
        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The <code>long</code> sequence number for the current trade price from
     * the datacenter.
     */
    LASTSEQNUM_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * This <code>short[]</code> represents a list of rule filters applied to
     * the current trade price.
     */
    LASTQUALIFIERS_QUOTE_FIELD {

        // short[].class matches only primitive short arrays. isInstance is false for Short[] or a
        // single Short.
        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    /**
     * The exchange of the current trade price.
     */
    LASTEXCHANGE_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The size of the current rule filter adjusted trade.     
     */
    QUALIFIEDTRADESIZE_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The size of the current FormT service trade.     
     */
    FORMTSIZE_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The sequence number (or volume in round lot numbers) of the rule filter
     * adjusted trade in the quote.
     */
    QUALIFIEDTRADESEQNUM_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * No doc comment here. The FORMT fields mirror the QUALIFIEDTRADE fields with identical types.
     * values() and ordinal() follow declaration order, so inserting a constant shifts every later
     * ordinal.
     */
    FORMTSEQNUM_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The QUALIFIEDTRADE and FORMT qualifier and exchange fields come in pairs with matching
     * types. Keep each pair in step when changing one of them.
     */
    QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    FORMTQUALIFIERS_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    FORMTEXCHANGE_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The size of the current ask.
     */
    ASKSIZE_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The <code>long</code> sequence number for the current ask price, or
     * the volume in round lot numbers of the current ask order.
     */
    ASKSEQNUM_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * This <code>short[]</code> represents a list of rule filters applied to the
     * current ask price.
     */
    ASKQUALIFIERS_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    /**
     * This <code>short[]</code> represents the security qualifiers of the quote.
     */
    SECQUALIFIERS_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    /**
     * The exchange of the current ask price.
     */
    ASKEXCHANGE_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The size of the current bid.
     */
    BIDSIZE_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The <code>long</code> sequence number for the current bid price, or
     * the volume in round lot numbers of the current bid order.
     */
    BIDSEQNUM_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * This <code>short[]</code> represents a list of rule filters applied
     * to the current bid price.
     */
    BIDQUALIFIERS_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    /**
     * The exchange of the current bid price.
     */
    BIDEXCHANGE_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The associated company of the quote; which may be different from the
     * instrument name or symbol.
     */
    COMPANY_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The volume weighted average price of the quote.
     */
    VWAP_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The List Exchange where the quote was initially created; i.e. Nasdaq.
     */
    LISTEXG_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The number of shares outstanding of the quote; not available for every
     * price request.
     */
    SHARES_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * The dividend amount paid to one share in one year, as a value denominated
     * in the quote currency.
     */
    DIVANN_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The average volume regarding the previous 10 trading days.
     */
    VOL10DAVG_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The dividend date for the quote
     */
    XDIVDATE_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * The Cusip identifier of the quote.
     */
    CUSIP_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The SEDOL identifier of the quote.
     */
    SEDOL_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The ID CO 22, short name for credit default swap identification.
     */
    IDCO22_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The OSI token naming shorthand used for Mutual Fund symbols; such as
     * AULAX or NAESX.
     */
    OSI21_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The International Security Identification NumBer, ISIN, of the quote.
     */
    ISIN_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The ratio assigned to when both price and earnings information is
     * available to the quote.
     */
    PERATIO_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The earnings-per-share over the past 12 months up until the most recent
     * quarter, as a value denominated in the quote currency.
     */
    EPS_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The text name of the underlying quote.     
     */
    UNDERLYING_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * The strike price when this quote is produced on and by an exchange where
     * strike is a specific condition.
     */
    STRIKE_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * A flag indicating whether or not the contract is a put.
     */
    ISPUT_QUOTE_FIELD {

        // Boolean wrapper, so a reference can also be null, and unboxing null to boolean throws
        // NullPointerException.
        @Override
        public Class<Boolean> type() {
            return Boolean.class;
        }
    },
    DTE_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    /**
     * And as possible, the expiration date of the contract at the most recent
     * time in the quote.
     */
    EXPIRATIONDATE_QUOTE_FIELD {

        // Typed String, not Date, so handling written for the Date-typed DATETIME fields does not
        // apply to it.
        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    BASE_QUOTE_FIELD {

        // A Character holds exactly one UTF-16 char, so longer text cannot be stored in this
        // field.
        @Override
        public Class<Character> type() {
            return Character.class;
        }
    },
    /**
     * An optional date for Settlement Price.
     */
    DATETIMESETTLEMENT_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * An optional settlement price represented for futures by select feeds, as
     * well as the OSI-Options feed.
     */
    SETTLEMENT_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * For mutual funds, the Net Asset Value of a fund.
     */
    NAV_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * If real-time quote data is provided over a streaming port, this is the
     * authentication token used to subscribe to and view real-time data.
     * This token is also required to access streaming ports to view real-time
     * data.
     */
    AUTHTOKEN_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * One of the Market Status codes from {@link QUOTEMSTATUS}.
     */
    MSTATUS {

        // The name lacks the _QUOTE_FIELD suffix, as does RTS_INSTRUMENT_TYPE, so lookups by name
        // must use it exactly as written.
        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    MINUTESDELAYED_QUOTE_FIELD {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    STATUS_QUOTE_FIELD {

        // STATUS_QUOTE_FIELD and MPHASE_QUOTE_FIELD are short[] like the qualifier fields, unlike
        // the Long-typed MSTATUS.
        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    RTS_INSTRUMENT_TYPE {

        @Override
        public Class<Long> type() {
            return Long.class;
        }
    },
    MPHASE_QUOTE_FIELD {

        @Override
        public Class<short[]> type() {
            return short[].class;
        }
    },
    /**
     * Buy-side entering broker affiliation.
     *
     */
    BROKER_BUYER_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * Sell-side entering broker affiliation.
     *
     */
    BROKER_SELLER_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * Special case buy-side entering broker affiliation.
     *
     */
    BROKER_SPECIAL_BUYER_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * Special case sell-side entering broker affiliation.
     *
     */
    BROKER_SPECIAL_SELLER_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * Open Interest, represented as a double-type.
     */
    OPENINTEREST_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * The date of the Open Interest value.
     */
    DATETIMEOPENINTEREST_QUOTE_FIELD {

        @Override
        public Class<Date> type() {
            return Date.class;
        }
    },
    /**
     * A String representing the trading day of the Open Interest value.
     */
    OPENINTEREST_TRADING_DAY_QUOTE_FIELD {

        @Override
        public Class<String> type() {
            return String.class;
        }
    },
    /**
     * Change in last trade and previous close as a percentage of previous close
     * price value represented as a double-type.     
     */
    PERCENT_CHANGE_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * Implied Ask Size as a double type.
     */
    IMPLIED_ASK_SIZE_QUOTE_FIELD {

        // The implied sizes are Double while ASKSIZE and BIDSIZE are Long, so the two kinds cannot
        // share one conversion.
        @Override
        public Class<Double> type() {
            return Double.class;
        }
    },
    /**
     * Implied Bid Size as a double type.
     */
    IMPLIED_BID_SIZE_QUOTE_FIELD {

        @Override
        public Class<Double> type() {
            return Double.class;
        }
    };

    /**
     * Gets the data-type classification of this quote field.
     */
    public abstract Class<?> type();

    /**
     * Internal
     */
    public Properties props() {
        // A new, empty Properties is built on every call, and no constant overrides props(), so
        // anything put into the result is lost after the call.
        return new Properties();
    }
}
