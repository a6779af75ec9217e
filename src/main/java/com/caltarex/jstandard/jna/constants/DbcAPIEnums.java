package com.caltarex.jstandard.jna.constants;

/** Common config for DbcAPI
 */
public abstract class DbcAPIEnums {

    /**
     * Declaration order sets each ordinal, from eREQUEST 0 to eREQUESTSNAPSHOT 3. Anything that
     * relies on ordinals breaks if a type is inserted, so add new types only at the end.
     */
    public enum REQUESTTYPE
    {
          eREQUEST              // One time request. First and last QOT only.
        , eADVISE               // Ongoing request. responses are streaming.
        , ePULSE                // Ongoing request. first and last QOT are sent, and everything in between is batched up and sent every 10s
        , eREQUESTSNAPSHOT      // One time request. Sends all current statistics for DELIVERY(Exchange). Used for filling grids with the latest data.
    }

    /**
     * Ordinals run from RECEPTION 0 to BACKEND_DISCONNECT 16, so inserting a status shifts every
     * later one. MAX is 15 and is not the count of values, because BACKEND_DISCONNECT follows it.
     */
    public enum STATUSTYPE
    {
          RECEPTION                 // Data reception started
        , PASSWORD                  // Your password for the symbol is invalid, or out of date
        , INVALID_SYMBOL            // The symbol you requested was invalid
        , NO_DATA                   // The server has no data for this symbol
        , END_OF_LIST               // No more data available for this symbol
        , NO_PASSWORD_FOR_GLOBALS   // You cannot access data for this symbol type with your password
        , NEED_HIGHER_SYMBOL_COUNT  // Your password is not valid for this many symbols
        , NEED_HIGHER_AUTHORIZATION // The request issued was not valid, or a higher level of authorization is required
        , SOL_NEED_HIGHER_SYMBOL_COUNT // This is a programming problem. This should generate magic number
        , NOT_AUTHORIZED            // Global authorization is invalid(bypass symbol)
        , END_OF_SERVER_LIST        // No more data can be passed back, and it is not valid for this session
        , NOT_AUTHORIZED_FOR_SYMBOL // You are not authorized for this symbol
        , TIMEBASE                  // This symbol's update rate has changed
        , TIMESYNC                  // This symbol's timestamp has changed
        , UNKNOWN                   // The data reception was interrupted by unknown status
        , MAX
        , BACKEND_DISCONNECT        // Backend disconnect
    }


    /**
     * Each trailing comment names the matching DBCAPI_CONV constant. Ordinals run from
     * ES_SYM_TO_ALL 0 to ES_SYM_TO_CURRENCY 20.
     */
    public enum ECONVTYPE {
        ES_SYM_TO_ALL, //DBCAPI_CONV_ALL
        ES_SYM_TO_CUSIP,  //DBCAPI_CONV_ES_TESE_SYMCUSIP
        ES_SYM_TO_SEDOL, //DBCAPI_CONV_ES_TESE_SYMSEDOL
        ES_SYM_TO_FTEX, //DBCAPI_CONV_ES_TESE_SYMFTEX
        ES_SYM_TO_ISIN, //DBCAPI_CONV_ES_TESE_SYMISIN
        ES_SYM_TO_VALOREN, //DBCAPI_CONV_ES_TESE_SYMVALOREN
        ES_SYM_TO_WKN, //DBCAPI_CONV_ES_TESE_SYMWKN
        CUSIP_TO_ES_SYMBOL, //DBCAPI_CONV_CUSIP_TESE_SYM
        SEDOL_TO_ES_SYMBOL, //DBCAPI_CONV_SEDOL_TESE_SYM
        FTEX_TO_ES_SYMBOL, //DBCAPI_CONV_FTEX_TESE_SYM
        ISIN_TO_ES_SYMBOL, //DBCAPI_CONV_ISIN_TESE_SYM
        VALOREN_TO_ES_SYMBOL, //DBCAPI_CONV_VALOREN_TESE_SYM
        WKN_TO_ES_SYMBOL, //DBCAPI_CONV_WKN_TESE_SYM
        RTS_TO_ES_SYMBOL, //DBCAPI_CONV_RTE_TESE_SYM
        ES_SYM_TO_RTS, //DBCAPI_CONV_ES_TESE_SYM_RTE
        ES_SYM_TO_IDINSTRUMENT, //DBCAPI_CONV_ES_TESE_SYM_IDINSTRUMENT
        IDINSTRUMENT_TO_ES_SYMBOL, //DBCAPI_CONV_IDINSTRUMENT_TESE_SYM
        ES_SYM_TO_IDNOTATION, //DBCAPI_CONV_ES_TESE_SYM_IDNOTATION
        IDNOTATION_TO_ES_SYMBOL, //DBCAPI_CONV_IDNOTATION_TESE_SYM
        ES_SYM_TO_MIC, //DBCAPI_CONV_ES_TESE_SYM_MIC
        ES_SYM_TO_CURRENCY //DBCAPI_CONV_ES_TESE_SYM_CURRENCY
    }

    public enum HISTTYPE {
        DAILY,  //HISTDAILYREQUEST
        WEEKLY, //HISTWEEKLYREQUEST
        MONTHLY //HISTMONTHLYREQUEST
    }

    /**
     * This enum is package-private, unlike the others here. MESSAGE_DAILYTYPE_MAX has ordinal 3,
     * the number of request kinds above it, so keep it last.
     */
    enum HISTDAILYTYPE {
        DAYS_BY_SYMBOL,     //HISTDAILYREQUEST::DAYS_BY_SYMBOL,
        ADJUSTMENTS_BY_SYMBOL, //HISTDAILYREQUEST::ADJUSTMENTS_BY_SYMBOL,
        CORPACTIONS_BY_SYMBOL, //HISTDAILYREQUEST::CORPACTIONS_BY_SYMBOL,
        MESSAGE_DAILYTYPE_MAX
    }


    public enum eMARKET_SIDE {
        BID(0),
        ASK(1);

        /**
         * The code is set explicitly, so getCode() keeps BID at 0 and ASK at 1 even if the
         * constants are reordered. ordinal() gives no such promise.
         */
        eMARKET_SIDE(int code) {
            this.code = code;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }

    /**
     * MESSAGE_TYPE_MAX_NEWS has ordinal 21, the count of message types above it. Keep it last when
     * adding types.
     */
    public enum eNEWS_MESSAGE_TYPE {
        HEADLINE_BY_SYMBOL,
        HEADLINE_BY_CATEGORY,
        HEADLINE_BY_SERVICE,
        HEADLINE_BY_KEYWORD,
        HEADLINE_DELETE,
        HEADLINE_REPLACE,
        HEADLINE_LIST,
        HEADLINE_UPDATE,
        HEADLINE_UPDATE_BY_KEYWORDS,
        STORY_FROM_LOCATOR,
        SESSION_MANAGEMENT,
        HEADLINE_BY_KEYWORDTABLE,
        STOP_KEYWORDTABLE_HEADLINEUPDATE,
        HDLCOUNT_UPDATE,
        STOP_HDLCOUNT_UPDATE,
        HEADLINE_BY_FIXEDSTORYNEWS,
        NEWSREQUEST_SEARCH,
        NEWSREQUEST_UNSUBSCRIBE,
        NEWSREQUEST_GETSTORY,
        NEWSREQUEST_SUBSCRIBE,
        CONTENT_MSG,
        MESSAGE_TYPE_MAX_NEWS
    }
    }
