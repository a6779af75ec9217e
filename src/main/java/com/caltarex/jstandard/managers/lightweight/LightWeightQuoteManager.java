/*
 * Fetches quote snapshots over HTTP and turns the XML reply into Quote objects for a
 * QuoteRequestListener, with every event tagged by the request's turnaround value. A request call
 * builds the URL from the resource location plus the encoded symbols, passes the Runnable from
 * processData to executeRequest, and sends onRequested right away. The Runnable opens the
 * connection, streams the body into a new QuoteSaxProcessor, and finishes with onComplete from a
 * finally block. The SAX handler collects element text and fills a LightWeightQuote under two
 * keys, a QUOTEFIELDS key and the numeric id in quoteFieldsToLrtFields. It fires onResponse or
 * onError at each closing quote element, and reports unanswered symbols as UNKNOWN_SYMBOL when the
 * document ends, unless an error element was seen. Subscription, chain, option and key lookup
 * calls throw NotSupportedException.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.exception.NotSupportedException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.QuoteManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Provides implementation of the {@link QuoteManager} for the
 * LRT Server.  This Manager can be used to make asynchronous XML requests for
 * quotes to an LRT server.  A key/request turnaround value is passed to the
 * callback listeners for all returned events.
 * <p/>
 * {@link QuoteKeyListener} and the lookup does not fit into the
 * 'lightweight' nature of this client API and is not supported.  A
 * {@link NotSupportedException} is generated.
 * <p/>
 * The methods for subscription of quotes and chains are not supported by
 * this implementation and will generate a {@link NotSupportedException}.
 */
class LightWeightQuoteManager extends LightWeightResourceManager implements QuoteManager {

    /**
     * Logger shared by the manager and its SAX handler; every call below is guarded by an
     * is...Enabled check, so no message string is built when that level is off.
     */
    private static final Log log = LogFactory.getLog(LightWeightQuoteManager.class);

    /**
     * Source string set on every LightWeightSymbolEvent and QuoteEvent this class creates, so
     * listeners can tell these events from those of other managers.
     */
    private static final String EVENT_SOURCE = "LightWeightQuoteManager";

    /**
     * Element names in the quote XML that endElement compares, ignoring case, with either the
     * local or the qualified name; each one selects a QUOTEFIELDS key and the matching LRT id
     * under which the element text is stored.
     */
    private static final String COMPANY = "company";
    /**
     * Feeds LISTEXG_QUOTE_FIELD, the listing exchange. It is separate from texg, bexg and aexg
     * further down, which fill the exchange part of the last, bid and ask entries.
     */
    private static final String EXCHANGE = "exchg";
    private static final String CATEGORY_CODE = "categorycode";
    private static final String EPS = "eps";
    private static final String PE = "pe";
    private static final String HIGH = "high";
    private static final String LOW = "low";
    private static final String OPEN = "open";
    private static final String PREV = "prev";
    /**
     * Holds the last trade price, stored as LAST_QUOTE_FIELD and as the VALUE part of LRT id 19.
     */
    private static final String RECENT = "recent";
    private static final String VOLUME = "volume";
    private static final String BID = "bid";
    private static final String ASK = "ask";
    private static final String BID_SIZE = "bidsize";
    private static final String ASK_SIZE = "asksize";
    private static final String BASE = "base";
    private static final String OLD_SETTLE = "oldsettle";
    private static final String DTE = "dte";
    private static final String NAV = "nav";
    private static final String ANN_DIV = "anndiv";
    private static final String TRADE_SIZE = "tradesize";
    private static final String UNDERLIER = "underlier";
    private static final String STRIKE = "strike";
    private static final String VWAP = "vwap";
    private static final String CURRENCY_CODE = "currencycode";
    private static final String AUTH_TOKEN = "authtoken";
    private static final String DIV_DATE = "divdate";
    private static final String BID_TIME = "bidtime";
    private static final String ASK_TIME = "asktime";
    /**
     * Last trade time, stored as DATETIMELAST; bid and ask times come in bidtime and asktime, and
     * extended-hours time in exthourstime, which goes to DATETIMETRADE instead.
     */
    private static final String TIME = "time";
    private static final String EXT_HOURS_TIME = "exthourstime";
    private static final String SETTLEMENT_DATE = "settlementdate";
    private static final String CUSIP = "cusip";
    private static final String EXP = "exp";
    private static final String SHARES = "shares";
    private static final String TEXG = "texg";
    private static final String BEXG = "bexg";
    private static final String AEXG = "aexg";
    private static final String OPT_TYPE = "opttype";
    /**
     * The closing symbol element is handled before the skip test in endElement, because it decides
     * whether the rest of the current quote is kept.
     */
    private static final String SYMBOL = "symbol";

    /**
     * Part of a combined LRT entry that a value fills. Bid price, size, time and exchange all land
     * under LRT id 20 (0x0014 is also 20) with VALUE, SIZE, TIME and EXCHANGE. Ask works the same
     * way with id 21 and last trade with id 19.
     */
    protected enum CIDFIELDS {
        VALUE,
        SIZE,
        TIME,
        EXCHANGE
    }

    /**
     * Maps a QUOTEFIELDS ordinal to the numeric LRT id used as the second key whenever a value is
     * stored in a quote. Ordinals given no value below read as 0. An assignment with an ordinal of
     * 80 or more would throw ArrayIndexOutOfBoundsException in the static block and fail class
     * initialisation. The array is protected and not final, so a write to it changes the ids for
     * every instance.
     */
    protected static short[] quoteFieldsToLrtFields = new short[80];

    static {
        // Decimal and hexadecimal ids are mixed. Several QUOTEFIELDS share one id: LAST,
        // DATETIMELAST, LASTSIZE, LASTSEQNUM, LASTQUALIFIERS and LASTEXCHANGE all map to 19
        // (0x0013). The largest id in the table, 0x0376 (886), still fits in a short.
        quoteFieldsToLrtFields[QUOTEFIELDS.LAST_QUOTE_FIELD.ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADE_QUOTE_FIELD.ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMT_QUOTE_FIELD.ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.LOW_QUOTE_FIELD.ordinal()] = 23;
        quoteFieldsToLrtFields[QUOTEFIELDS.HIGH_QUOTE_FIELD.ordinal()] = 22;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPEN_QUOTE_FIELD.ordinal()] = 24;
        quoteFieldsToLrtFields[QUOTEFIELDS.PREV_QUOTE_FIELD.ordinal()] = 25;
        quoteFieldsToLrtFields[QUOTEFIELDS.BID_QUOTE_FIELD.ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASK_QUOTE_FIELD.ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD.ordinal()] = 215;
        // Bid time reuses the bid price id 20 and ask time the ask id 21. endElement keeps the
        // parts apart by passing CIDFIELDS.TIME for these and CIDFIELDS.VALUE for the prices.
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD.ordinal()] = 20;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD.ordinal()] = 21;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD.ordinal()] = 19;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEQUALIFIEDTRADE_QUOTE_FIELD.ordinal()] = 346;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEFORMT_QUOTE_FIELD.ordinal()] = 134;
        quoteFieldsToLrtFields[QUOTEFIELDS.KEY_QUOTE_FIELD.ordinal()] = 13;
        quoteFieldsToLrtFields[QUOTEFIELDS.CATEGORY_QUOTE_FIELD.ordinal()] = 0x0001;
        quoteFieldsToLrtFields[QUOTEFIELDS.SUBCATEGORY_QUOTE_FIELD.ordinal()] = 0x0030;
        quoteFieldsToLrtFields[QUOTEFIELDS.TOTALVOL_QUOTE_FIELD.ordinal()] = 0x001D;
        quoteFieldsToLrtFields[QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD.ordinal()] = 0x00C6;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTSIZE_QUOTE_FIELD.ordinal()] = 0x0013;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTSEQNUM_QUOTE_FIELD.ordinal()] = 0x0013;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x0013;
        quoteFieldsToLrtFields[QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD.ordinal()] = 0x0013;
        // Qualified-trade parts share 0x015A, which is 346, the same id as QUALIFIEDTRADE above.
        // Form-T parts share 0x0086, which is 134, the same id as FORMT.
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADESIZE_QUOTE_FIELD.ordinal()] = 0x015A;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTSIZE_QUOTE_FIELD.ordinal()] = 0x0086;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADESEQNUM_QUOTE_FIELD.ordinal()] = 0x015A;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTSEQNUM_QUOTE_FIELD.ordinal()] = 0x0086;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x015A;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x0086;
        quoteFieldsToLrtFields[QUOTEFIELDS.QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD.ordinal()] = 0x015A;
        quoteFieldsToLrtFields[QUOTEFIELDS.FORMTEXCHANGE_QUOTE_FIELD.ordinal()] = 0x0086;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKSIZE_QUOTE_FIELD.ordinal()] = 0x0015;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKSEQNUM_QUOTE_FIELD.ordinal()] = 0x0015;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x0015;
        quoteFieldsToLrtFields[QUOTEFIELDS.SECQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x014A;
        quoteFieldsToLrtFields[QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD.ordinal()] = 0x0015;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDSIZE_QUOTE_FIELD.ordinal()] = 0x0014;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDSEQNUM_QUOTE_FIELD.ordinal()] = 0x0014;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDQUALIFIERS_QUOTE_FIELD.ordinal()] = 0x0014;
        quoteFieldsToLrtFields[QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD.ordinal()] = 0x0014;
        quoteFieldsToLrtFields[QUOTEFIELDS.COMPANY_QUOTE_FIELD.ordinal()] = 0x003A;
        quoteFieldsToLrtFields[QUOTEFIELDS.VWAP_QUOTE_FIELD.ordinal()] = 0x010B;
        quoteFieldsToLrtFields[QUOTEFIELDS.LISTEXG_QUOTE_FIELD.ordinal()] = 0x0023;
        quoteFieldsToLrtFields[QUOTEFIELDS.SHARES_QUOTE_FIELD.ordinal()] = 0x0058;
        quoteFieldsToLrtFields[QUOTEFIELDS.DIVANN_QUOTE_FIELD.ordinal()] = 0x00EE;
        quoteFieldsToLrtFields[QUOTEFIELDS.VOL10DAVG_QUOTE_FIELD.ordinal()] = 0x00E0;
        quoteFieldsToLrtFields[QUOTEFIELDS.XDIVDATE_QUOTE_FIELD.ordinal()] = 0x0036;
        quoteFieldsToLrtFields[QUOTEFIELDS.CUSIP_QUOTE_FIELD.ordinal()] = 0x0084;
        quoteFieldsToLrtFields[QUOTEFIELDS.SEDOL_QUOTE_FIELD.ordinal()] = 0x00D1;
        quoteFieldsToLrtFields[QUOTEFIELDS.IDCO22_QUOTE_FIELD.ordinal()] = 0x01FB;
        quoteFieldsToLrtFields[QUOTEFIELDS.OSI21_QUOTE_FIELD.ordinal()] = 0x01FA;
        quoteFieldsToLrtFields[QUOTEFIELDS.ISIN_QUOTE_FIELD.ordinal()] = 0x00D4;
        quoteFieldsToLrtFields[QUOTEFIELDS.PERATIO_QUOTE_FIELD.ordinal()] = 0x0039;
        quoteFieldsToLrtFields[QUOTEFIELDS.EPS_QUOTE_FIELD.ordinal()] = 0x0034;
        quoteFieldsToLrtFields[QUOTEFIELDS.UNDERLYING_QUOTE_FIELD.ordinal()] = 0x0077;
        quoteFieldsToLrtFields[QUOTEFIELDS.STRIKE_QUOTE_FIELD.ordinal()] = 0x007B;
        quoteFieldsToLrtFields[QUOTEFIELDS.ISPUT_QUOTE_FIELD.ordinal()] = 0x01F1;
        quoteFieldsToLrtFields[QUOTEFIELDS.DTE_QUOTE_FIELD.ordinal()] = 0x015C;
        quoteFieldsToLrtFields[QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD.ordinal()] = 0x007A;
        quoteFieldsToLrtFields[QUOTEFIELDS.BASE_QUOTE_FIELD.ordinal()] = 0x0024;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD.ordinal()] = 0x0115;
        quoteFieldsToLrtFields[QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD.ordinal()] = 0x0111;
        quoteFieldsToLrtFields[QUOTEFIELDS.NAV_QUOTE_FIELD.ordinal()] = 0x0103;
        quoteFieldsToLrtFields[QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD.ordinal()] = 0x024F;
        quoteFieldsToLrtFields[QUOTEFIELDS.MSTATUS.ordinal()] = 0x0087;
        quoteFieldsToLrtFields[QUOTEFIELDS.MINUTESDELAYED_QUOTE_FIELD.ordinal()] = 0x002F;
        quoteFieldsToLrtFields[QUOTEFIELDS.STATUS_QUOTE_FIELD.ordinal()] = 0x0011;
        quoteFieldsToLrtFields[QUOTEFIELDS.RTS_INSTRUMENT_TYPE.ordinal()] = 0x01C7;
        quoteFieldsToLrtFields[QUOTEFIELDS.MPHASE_QUOTE_FIELD.ordinal()] = 0x0238;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_BUYER_QUOTE_FIELD.ordinal()] = 0x023A;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SELLER_QUOTE_FIELD.ordinal()] = 0x023B;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SPECIAL_BUYER_QUOTE_FIELD.ordinal()] = 0x023C;
        quoteFieldsToLrtFields[QUOTEFIELDS.BROKER_SPECIAL_SELLER_QUOTE_FIELD.ordinal()] = 0x023D;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPENINTEREST_QUOTE_FIELD.ordinal()] = 0x006D;
        quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEOPENINTEREST_QUOTE_FIELD.ordinal()] = 0x0116;
        quoteFieldsToLrtFields[QUOTEFIELDS.OPENINTEREST_TRADING_DAY_QUOTE_FIELD.ordinal()] = 0x0376;
        quoteFieldsToLrtFields[QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD.ordinal()] = 0x0161;
        quoteFieldsToLrtFields[QUOTEFIELDS.IMPLIED_ASK_SIZE_QUOTE_FIELD.ordinal()] = 0x0246;
        quoteFieldsToLrtFields[QUOTEFIELDS.IMPLIED_BID_SIZE_QUOTE_FIELD.ordinal()] = 0x0245;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void request(String qualifiedSymbol, QuoteRequestListener quoteRequestListener,
            final QuoteRequest quoteRequest) {

        // Wraps the single symbol in a one-element array so both overloads take the same path. A
        // null symbol gives {null}, whose length of 1 passes the emptiness test in the array
        // overload.
        String symbols[] = { qualifiedSymbol };

        this.request(symbols, quoteRequestListener, quoteRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void request(final String[] symbols, QuoteRequestListener quoteRequestListener,
            final QuoteRequest quoteRequest) {

        try {

            // A null or zero-length array never reaches the network; the else branch reports
            // UNKNOWN with the same null or empty array and writes an error log.
            if (symbols != null && symbols.length > 0) {

                // LightWeightUtil does the encoding. Its result is concatenated straight onto
                // getResourceLocation() with no separator, so the location must already end where
                // the symbol list belongs.
                String encodedSymbolString = LightWeightUtil.createEncodedSymbolsString(symbols);

                String symbolResourceLocation = this.getResourceLocation() + encodedSymbolString;

                if (log.isDebugEnabled()) {
                    log.debug("Resource location for symbol: " + symbolResourceLocation);
                }

                // Text that is not a valid URL throws MalformedURLException here, which the first
                // catch reports with the CONNECTION code rather than UNKNOWN.
                URL resourceLocation = new URL(symbolResourceLocation);

                // Only the task is built here and executeRequest decides when it runs. The
                // turnaround value is read once from the QuoteRequest and passed along, so every
                // later event for this call carries it.
                executeRequest(processData(resourceLocation, quoteRequestListener, quoteRequest.getTurnAround(),
                        symbols));

                // onRequested is sent once executeRequest returns, so it marks that the request
                // was handed over, not that quotes arrived. Quotes arrive through onResponse and
                // the end of the exchange through onComplete. If anything above throws, this call
                // is skipped and onError is sent instead.
                quoteRequestListener.onRequested(new LightWeightSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI.SUCCESS,
                        symbols));

            } else {

                quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN,
                        symbols));

                if (log.isErrorEnabled()) {
                    log.error("Could not make a request with 'Null or Empty' symbols with turnaround value:"
                            + quoteRequest.getTurnAround());
                }
            }

        } catch (MalformedURLException e) {

            // A malformed URL is reported with the CONNECTION code and all requested symbols, the
            // same code that I/O failures get during the fetch.
            quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.CONNECTION,
                    symbols));

            if (log.isErrorEnabled()) {
                log.error(
                        "Malformed URL for request with the given symbols with turnaround value:"
                                + quoteRequest.getTurnAround(), e);
            }

        } catch (Exception e) {

            // Any other failure in this method, for example from symbol encoding or from
            // executeRequest, is reported as UNKNOWN with all requested symbols.
            quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN,
                    symbols));

            if (log.isErrorEnabled()) {
                log.error(
                        "Could not make a request with the given symbols with turnaround value:"
                                + quoteRequest.getTurnAround(), e);
            }
        }
    }

    /**
     * Wraps the task of establishing the connection and processing by SAX
     * in a Runnable, so it can run on a worker thread outside of the
     * request() method.
     *
     * @param resourceLocation   the URL of the LRT datasource
     * @param quoteRequestListener the listener for the callbacks
     * @param turnAround         the request turnaround value
     * @param symbols            the array of symbols
     * @return the task that connects and processes the response
     */
    protected Runnable processData(final URL resourceLocation, final QuoteRequestListener quoteRequestListener,
            final Long turnAround, final String symbols[]) {

        // The anonymous Runnable captures the final parameters, so run() can use them on whatever
        // thread executes it. Each run makes one complete HTTP round trip and parse.
        Runnable processTask = new Runnable() {

            public void run() {

                getProcessInputStream(resourceLocation, quoteRequestListener, turnAround, symbols);
            }
        };

        return processTask;
    }

    /**
     * Establish connection, send a request with the resourceLocation parameter
     * that was constructed and follow up with the XML processing of the quote.
     *
     * @param resourceLocation the URL for the request
     * @param symbols          the symbols
     */
    protected void getProcessInputStream(final URL resourceLocation, final QuoteRequestListener quoteRequestListener,
            final Long turnAround, final String[] symbols) {

        // Declared outside the try so the finally block can call disconnect on every path,
        // including failures during the fetch or the parse.
        HttpURLConnection resourceConnection = null;

        try {

            // Proxy settings come from getProxyInfo. openConnection only creates the connection
            // object; the request is sent when the headers or the body are first read.
            resourceConnection = (HttpURLConnection) resourceLocation.openConnection(getProxyInfo());

            // CONNECTION_TIMEOUT and READ_TIMEOUT come from the base class. A timeout is raised as
            // an IOException and ends in the CONNECTION error branch.
            resourceConnection.setConnectTimeout(CONNECTION_TIMEOUT);

            resourceConnection.setReadTimeout(READ_TIMEOUT);

            // With debug logging on, getHeaderFields makes the connection send the request and
            // read the response headers here, before the info message below. With debug off, this
            // happens at getInputStream.
            if (log.isDebugEnabled()) {

                log.debug("Listing response headers for request tied to turnaround key:" + turnAround);

                // Numbers the header entries from 1 in the log. The standard HttpURLConnection
                // lists the status line as an entry with a null key.
                int count = 1;
                for (Map.Entry<String, List<String>> header : resourceConnection.getHeaderFields().entrySet()) {

                    log.debug("Header " + count++ + " for turnaround key " + turnAround + ": "
                            + header.getKey() + " - " + header.getValue());
                }
            }

            if (log.isInfoEnabled()) {
                log.info("Establishing connection request for request tied to turnaround key: " + turnAround);
            }

            // For an HTTP error status the standard HttpURLConnection throws IOException here, so
            // server-side failures are also reported with the CONNECTION code.
            InputStream quoteStream = resourceConnection.getInputStream();

            // The whole body is parsed on this thread before the method returns. Parse failures
            // are reported inside QuoteSaxProcessor.process with the PARSE code and do not reach
            // the catch blocks here.
            processStream(quoteStream, quoteRequestListener, turnAround, symbols);

            // Closed only after a normal return; when an exception skips this, the disconnect in
            // finally still releases the connection.
            quoteStream.close();
            quoteStream = null;

        } catch (IOException e) {

            // I/O failure while connecting, reading headers or opening the body: reported with the
            // CONNECTION code and all requested symbols, then followed by onComplete from the
            // finally block.
            quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.CONNECTION, symbols));

            if (log.isErrorEnabled()) {
                log.error(
                        "Could not complete processing response with the given symbols with turnaround value:"
                                + turnAround, e);
            }

        } catch (Exception e) {

            // Any other exception thrown by the steps above, such as a runtime exception from
            // building the processor, is reported as UNKNOWN.
            quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                    StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));

            if (log.isErrorEnabled()) {
                log.error(
                        "Could not complete processing response with the given symbols with turnaround value:"
                                + turnAround, e);
            }

        } finally {

            // The null test covers a failure in openConnection, where no connection object was
            // ever assigned.
            if (resourceConnection != null) {
                resourceConnection.disconnect();
            }
            resourceConnection = null;

            if (log.isInfoEnabled()) {
                log.info("Connection request ended for request tied to turnaround key: " + turnAround);
            }

            // onComplete is sent with SUCCESS status on every path through the try, even after
            // onError. A failed request therefore reaches the listener as onError followed by
            // onComplete, and the SUCCESS status here does not mean the request succeeded.
            quoteRequestListener.onComplete(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
                    turnAround, LightWeightCodes.LWAPI.SUCCESS, symbols));
        }
    }

    /**
     * Creates a new parser and executes it parsing the input stream that is
     * passed in.
     *
     * @param quoteStream The InputStream
     * @param symbols     the requested symbols
     * @throws java.io.IOException if something happens during processing
     */
    private void processStream(final InputStream quoteStream,
            QuoteRequestListener quoteRequestListener, final Long turnAround,
            final String[] symbols) throws IOException {

        // A new processor is built for each stream, so every parse has its own current quote, text
        // buffer, flags and remaining-symbol set, and concurrent requests share no parse state.
        QuoteSaxProcessor processor = new QuoteSaxProcessor(quoteStream, quoteRequestListener, turnAround,
                symbols);

        processor.process();
    }

    /**
     * An inner class that extends the saxs DefaultHandler to handle startElement, etc..
     * functions.  This is constructed so that each thread would have its own unique
     * processor.
     */
    protected class QuoteSaxProcessor extends DefaultHandler implements Serializable {

        private static final long serialVersionUID = -4530001949047064152L;

        /**
         * Body stream that process() hands to the parser. The processor only reads it;
         * getProcessInputStream closes it.
         */
        private InputStream quoteStream;
        /**
         * Quote being filled. Each opening quote element replaces it, and it is delivered or
         * reported when that quote element closes.
         */
        private LightWeightQuote quote;
        /**
         * Value of the "request" attribute on the current quote element. This value, not the
         * symbol element text, is removed from remainingSymbols when the quote closes.
         */
        String requestSymbol;
        private QuoteRequestListener quoteRequestListener;
        private Long turnAround;
        /**
         * Requested symbols not yet answered by a delivered or failed quote; endDocument reports
         * whatever is left.
         */
        private Set<String> remainingSymbols;
        /**
         * Full request array, attached to events that concern the whole response, such as parse
         * failures and error elements.
         */
        private String symbols[];
        /**
         * Text of the element being read. It is cleared at each start tag and each end tag, so at
         * a closing tag it holds only the text since the last tag.
         */
        private StringBuilder elementValue;
        /**
         * Cleared when a quote's status attribute is not "ok". At the quote's end it decides
         * between onResponse and an UNKNOWN_SYMBOL error.
         */
        private boolean okQuote = true;
        /**
         * Set when the symbol element names a different symbol than the quote expects. While set,
         * later field elements are ignored; it is reset when the quote closes.
         */
        private boolean skipQuote = false;
        /**
         * Set by any exception, errors, xcpt or error element. It stops endDocument from also
         * reporting each leftover symbol, since the error event already named all of them.
         */
        private boolean processedError = false;

        /**
         * @param inputStream          the source stream
         * @param listener             the listener to callback with the retrieved quotes
         * @param turnAroundKey        the turnaround key
         * @param requestSymbols       the symbol request list
         */
        public QuoteSaxProcessor(final InputStream inputStream,
                final QuoteRequestListener listener, final Long turnAroundKey,
                final String[] requestSymbols) {

            quoteStream = inputStream;
            quoteRequestListener = listener;
            this.elementValue = new StringBuilder();
            this.turnAround = turnAroundKey;

            // Builds the remaining-symbol set before any parsing, so every requested symbol starts
            // out unanswered.
            setSymbols(requestSymbols);
        }

        private void setSymbols(final String[] requestSymbols) {

            // Used only as the initial capacity of the set.
            int size = requestSymbols != null ? requestSymbols.length : 0;

            // The HashSet drops duplicates and compares with case. For {"IBM","IBM","msft"} it
            // holds two entries, and removing "MSFT" later would leave "msft" in place.
            Set<String> l = new HashSet<String>(size);

            for (String s : requestSymbols) {
                l.add(s);
            }

            // The array is kept as given and is attached to events about the whole response.
            this.symbols = requestSymbols;
            this.remainingSymbols = l;
        }

        /**
         * endDocument reads leftover symbols through this accessor.
         */
        protected Set<String> getRemainingSymbols() {
            return this.remainingSymbols;
        }

        /**
         * Process the LRT XML feed and pass off to the proper callback
         * listener setup for the request
         *
         * @throws java.io.IOException if anything happens processing the SAX
         */
        public void process() throws IOException {

            SAXParserFactory factory = null;
            SAXParser parser = null;

            try {

                // A new factory is made for each parse. Factories are not namespace-aware by
                // default, so the local name passed to the callbacks may be empty; this is why
                // every element test also checks the qualified name.
                factory = SAXParserFactory.newInstance();

                // Do not resolve external entities from the response
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                parser = factory.newSAXParser();

                // Drives startElement, characters, endElement and endDocument on this handler in
                // document order, and blocks until the stream ends or parsing fails.
                parser.parse(this.quoteStream, this);

                parser = null;
                factory = null;

            } catch (Exception e) {

                // Any failure lands here: malformed XML, a read error, no usable parser, or an
                // exception thrown by a listener inside a callback. It is reported once as PARSE
                // with all requested symbols and is not rethrown.
                quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.PARSE, symbols));

                if (log.isErrorEnabled()) {
                    log.error(
                            "Could not create parser, either format is incorrect or a valid parser is not available:"
                                    + turnAround, e);
                }

            } finally {
                // Both references are dropped on every path; each call to process creates them
                // again.
                parser = null;
                factory = null;
            }
        }

        /**
         * @throws org.xml.sax.SAXException
         * @see org.xml.sax.helpers.DefaultHandler#startDocument()
         */
        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        /**
         * @throws org.xml.sax.SAXException
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // The listener gets no success event at document end; completion is signalled by
            // onComplete in getProcessInputStream.
            super.endDocument();

            // When an error element was seen, the per-symbol reports are skipped because the error
            // event already covered the whole request.
            if (!this.processedError) {

                // Each leftover symbol gets its own event carrying that single symbol. If
                // {"AAA","BBB"} was requested and the reply holds only a quote with request="AAA",
                // one UNKNOWN_SYMBOL event is sent for "BBB".
                for (String s : getRemainingSymbols()) {

                    quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL, s));
                }
            }
        }

        /**
         * Signals the start of an xml element.  The setup of the quote, symbol, etc..
         * occurs here
         * <p/>
         *
         * @param uri           the name space
         * @param localName     the local name of the element
         * @param qualifiedName the qualified name of the element
         * @param attributes    the attributes
         * @throws org.xml.sax.SAXException
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
         *      org.xml.sax.Attributes)
         */
        @Override
        public void startElement(final String uri, final String localName,
                String qualifiedName, final Attributes attributes) throws SAXException {

            super.startElement(uri, localName, qualifiedName, attributes);

            // drop any text gathered before this element opened
            this.elementValue.setLength(0);

            // An opening quote element starts a new result: it records the request symbol, builds
            // a fresh LightWeightQuote and reads the status attribute.
            if (localName.equalsIgnoreCase("quote") || qualifiedName.equalsIgnoreCase("quote")) {

                // This value keys the removal from remainingSymbols when the quote closes, so it
                // must match the requested text exactly, including case.
                requestSymbol = attributes.getValue("request");

                // Signals the beginning of a quote, to allow the parsing if necessary
                quote = new LightWeightQuote(requestSymbol);

                // check all events that might signal an error in the parsing...
                String status = attributes.getValue("status");

                // Any status other than "ok", in any case, marks the quote as failed. Its fields
                // are still collected, but at the end it is reported as an error instead of being
                // delivered.
                if (!status.equalsIgnoreCase("ok")) {
                    this.okQuote = false;
                }

            } else if (localName.equalsIgnoreCase("exception") || qualifiedName.equalsIgnoreCase("exception")) {

                // An exception element is reported as WRONG_USERNAMEPASSWORD for all symbols,
                // without reading any attribute.
                this.processedError = true;

                // Sent when the element opens, so its text content is never examined.
                quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                        StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD,
                        symbols));

            } else if (localName.equalsIgnoreCase("errors") || qualifiedName.equalsIgnoreCase("errors") ||
                    localName.equalsIgnoreCase("xcpt") || qualifiedName.equalsIgnoreCase("xcpt") ||
                    localName.equalsIgnoreCase("error") || qualifiedName.equalsIgnoreCase("error")) {

                // Each errors, xcpt or error element reports separately. <errors><error
                // code="409"/></errors> therefore gives an UNKNOWN event followed by a
                // NOT_LOGGED_IN event.
                this.processedError = true;

                // StringUtils.equalsIgnoreCase accepts a null value, so an element with no code
                // attribute falls to the UNKNOWN branch.
                if (StringUtils.equalsIgnoreCase(attributes.getValue("code"), "409")) {

                    quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.NOT_LOGGED_IN, symbols));
                } else {

                    quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                            StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
                }

            }
        }

        /**
         * @throws org.xml.sax.SAXException
         * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String, String)
         */
        @Override
        public void endElement(final String uri, final String localName,
                final String qualifiedName) throws SAXException {

            super.endElement(uri, localName, qualifiedName);

            // Error elements are not treated as fields. Returning early also skips the buffer
            // reset at the end of this method, which is harmless because the next startElement
            // clears the buffer.
            if (localName.equalsIgnoreCase("exception") ||
                    qualifiedName.equalsIgnoreCase("exception") ||
                    localName.equalsIgnoreCase("errors") ||
                    qualifiedName.equalsIgnoreCase("errors") ||
                    localName.equalsIgnoreCase("xcpt") ||
                    qualifiedName.equalsIgnoreCase("xcpt") ||
                    localName.equalsIgnoreCase("error") ||
                    qualifiedName.equalsIgnoreCase("error")) {

                // Error elements are reported in startElement
                return;

            } else if (localName.equalsIgnoreCase(SYMBOL)
                    || qualifiedName.equalsIgnoreCase(SYMBOL)) {

                // This signals the end a symbol, either it was an array or not, the symbol is stored
                // in elementValue

                String symbol = this.elementValue.toString();

                // Trace-level log of each symbol element as it closes.
                if (log.isTraceEnabled()) {
                    log.trace("Processing for symbol: " + symbol);
                }

                // Additional symbols may come back when only one was requested, those are skipped

                if ((symbol.equalsIgnoreCase(quote.getSymbol()) || quote.getSymbol().contains("!"))) {

                    // This is a valid symbol
                } else {
                    // Kept when the text equals quote.getSymbol() ignoring case, or when that
                    // symbol contains "!". For a quote whose symbol is "IBM", the text "ibm" is
                    // kept and "IBM.X" sets skipQuote. When the quote's symbol contains "!", any
                    // text is kept.
                    this.skipQuote = true;
                }

                // Signals the end of the symbol element
                quote.setSymbol(symbol);

                // setSymbol and the KEY entries run even for a skipped quote, so the skip debug
                // message shows the symbol the server returned.
                quote.addField(QUOTEFIELDS.KEY_QUOTE_FIELD, symbol);

                // KEY maps to LRT id 13 and is stored as a STRING, the same text as the
                // QUOTEFIELDS entry.
                quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.KEY_QUOTE_FIELD.ordinal()],
                        FIELDFORMAT.STRING, symbol);

            }

            // skipQuote is set only when the symbol element closes, so field elements that come
            // before it inside the quote are already stored. Only fields after it are ignored
            // until the quote closes.
            if (this.skipQuote) {

                if (log.isTraceEnabled()) {
                    log.trace("Skipping node with localName:" + localName + ", qualifiedName:" + qualifiedName);
                }

            } else {

                // Each branch reads the buffered text and stores it twice: under a QUOTEFIELDS key
                // and under the LRT id with a FIELDFORMAT. The element names are distinct, so at
                // most one branch matches, and unlisted elements are ignored.
                if (COMPANY.equalsIgnoreCase(qualifiedName) || COMPANY.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.COMPANY_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.COMPANY_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);

                } else if (EXCHANGE.equalsIgnoreCase(qualifiedName) || EXCHANGE.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.LISTEXG_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LISTEXG_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);

                } else if (CATEGORY_CODE.equalsIgnoreCase(qualifiedName) || CATEGORY_CODE.equalsIgnoreCase(localName)) {

                    // LightWeightUtil.convert turns the text into the object type for the given
                    // field. Unlike the string branches, the QUOTEFIELDS entry holds the converted
                    // value, not the raw text.
                    quote.addField(QUOTEFIELDS.CATEGORY_QUOTE_FIELD,
                            LightWeightUtil.convert(this.elementValue.toString(),
                                    QUOTEFIELDS.CATEGORY_QUOTE_FIELD));

                    // The LRT entry keeps only the first character of the text. An empty element
                    // has none, so it gets no LRT entry.
                    if (this.elementValue.length() > 0) {
                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.CATEGORY_QUOTE_FIELD.ordinal()],
                                FIELDFORMAT.BYTE, Character.valueOf(this.elementValue.toString().charAt(0)));
                    }

                } else if (EPS.equalsIgnoreCase(qualifiedName) || EPS.equalsIgnoreCase(localName)) {

                    // The same converted object is stored under both keys; EPS uses LRT id 0x0034
                    // with the DOUBLE format.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.EPS_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.EPS_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.EPS_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);

                } else if (PE.equalsIgnoreCase(qualifiedName) || PE.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.PERATIO_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.PERATIO_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.PERATIO_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);

                } else if (HIGH.equalsIgnoreCase(qualifiedName) || HIGH.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.HIGH_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.HIGH_QUOTE_FIELD, value);

                    // The high price fills only the VALUE part of its LRT entry, id 22.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.HIGH_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (VOLUME.equalsIgnoreCase(qualifiedName) || VOLUME.equalsIgnoreCase(localName)) {

                    // Total volume is stored as DOUBLE under LRT id 0x001D (29); no other element
                    // shares that id.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.TOTALVOL_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.TOTALVOL_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);

                } else if (BASE.equalsIgnoreCase(qualifiedName) || BASE.equalsIgnoreCase(localName)) {

                    quote.addField(QUOTEFIELDS.BASE_QUOTE_FIELD,
                            LightWeightUtil.convert(this.elementValue.toString(),
                                    QUOTEFIELDS.BASE_QUOTE_FIELD));

                    // As with the category code, the LRT entry keeps only the first character of
                    // the text, as a BYTE.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.BASE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.BYTE, Character.valueOf(this.elementValue.toString().charAt(0)));

                } else if (DTE.equalsIgnoreCase(qualifiedName) || DTE.equalsIgnoreCase(localName)) {

                    String strValue = this.elementValue.toString();

                    Object value = LightWeightUtil.convert(strValue, QUOTEFIELDS.DTE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DTE_QUOTE_FIELD, value);

                    // The INT32 LRT entry is added only when NumberUtils.isNumber accepts the raw
                    // text, and it receives that text, not the converted value. "45" gets both
                    // entries; "" or "n/a" gets only the QUOTEFIELDS entry.
                    if (NumberUtils.isNumber(strValue)) {

                        quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DTE_QUOTE_FIELD.ordinal()],
                                FIELDFORMAT.INT32, strValue);
                    }

                } else if (ANN_DIV.equalsIgnoreCase(qualifiedName) || ANN_DIV.equalsIgnoreCase(localName)) {

                    // Annual dividend is stored under DIVANN as a DOUBLE with LRT id 0x00EE.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DIVANN_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DIVANN_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DIVANN_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);

                } else if (UNDERLIER.equalsIgnoreCase(qualifiedName) || UNDERLIER.equalsIgnoreCase(localName)) {

                    // Underlying symbol text is stored unconverted under both keys.
                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.UNDERLYING_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);

                } else if (STRIKE.equalsIgnoreCase(qualifiedName) || STRIKE.equalsIgnoreCase(localName)) {

                    // Strike price is converted and stored as a DOUBLE under LRT id 0x007B.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.STRIKE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.STRIKE_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.STRIKE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);

                } else if (VWAP.equalsIgnoreCase(qualifiedName) || VWAP.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.VWAP_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.VWAP_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.VWAP_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DOUBLE, value);


                } else if (CURRENCY_CODE.equalsIgnoreCase(qualifiedName) || CURRENCY_CODE.equalsIgnoreCase(localName)) {

                    // Currency code text is stored unconverted as a STRING.
                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);


                } else if (AUTH_TOKEN.equalsIgnoreCase(qualifiedName) || AUTH_TOKEN.equalsIgnoreCase(localName)) {

                    // Authentication token text is stored as-is under both keys, like the other
                    // string fields.
                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);


                } else if (CUSIP.equalsIgnoreCase(qualifiedName) || CUSIP.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.CUSIP_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.CUSIP_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);

                } else if (DIV_DATE.equalsIgnoreCase(qualifiedName) || DIV_DATE.equalsIgnoreCase(localName)) {

                    // Dividend date is converted and stored with the DATE format under XDIVDATE,
                    // LRT id 0x0036.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.XDIVDATE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.XDIVDATE_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.XDIVDATE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DATE, value);

                } else if (EXT_HOURS_TIME.equalsIgnoreCase(qualifiedName) || EXT_HOURS_TIME.equalsIgnoreCase(localName)) {

                    // Extended-hours time goes to DATETIMETRADE, LRT id 215, which is separate
                    // from the last-trade time filled by the time element.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DATE, value);


                } else if (SETTLEMENT_DATE.equalsIgnoreCase(qualifiedName) ||
                        SETTLEMENT_DATE.equalsIgnoreCase(localName)) {

                    // Settlement date is stored with the DATE format under LRT id 0x0115; the
                    // oldsettle element fills the separate settlement price.
                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.DATE, value);


                } else if (EXP.equalsIgnoreCase(qualifiedName) || EXP.equalsIgnoreCase(localName)) {

                    // Expiration text goes through convertExpirationDate, and the resulting String
                    // is stored under both keys.
                    String value = LightWeightUtil.convertExpirationDate(this.elementValue.toString());

                    quote.addField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);


                } else if (SHARES.equalsIgnoreCase(qualifiedName) || SHARES.equalsIgnoreCase(localName)) {

                    // convertShares gives a Long, and its decimal text feeds the INT32 LRT entry;
                    // 1500 is stored as the Long 1500 and the text "1500".
                    Long value = LightWeightUtil.convertShares(this.elementValue.toString());

                    quote.addField(QUOTEFIELDS.SHARES_QUOTE_FIELD, value);

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.SHARES_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.INT32, value.toString());

                } else if (OPT_TYPE.equalsIgnoreCase(qualifiedName) || OPT_TYPE.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    // ISPUT is true only when the text is "put" in any case; "call" or an empty
                    // element gives false. The LRT entry at 0x01F1 keeps the raw text.
                    quote.addField(QUOTEFIELDS.ISPUT_QUOTE_FIELD, Boolean.valueOf(value.equalsIgnoreCase("put")));

                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.ISPUT_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.STRING, value);

                } else if (LOW.equalsIgnoreCase(qualifiedName) || LOW.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.LOW_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.LOW_QUOTE_FIELD, value);

                    // Low price fills the VALUE part of LRT id 23.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LOW_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (OPEN.equalsIgnoreCase(qualifiedName) || OPEN.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.OPEN_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.OPEN_QUOTE_FIELD, value);

                    // Open price fills the VALUE part of LRT id 24.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.OPEN_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (PREV.equalsIgnoreCase(qualifiedName) || PREV.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.PREV_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.PREV_QUOTE_FIELD, value);

                    // Previous close fills the VALUE part of LRT id 25.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.PREV_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (BID.equalsIgnoreCase(qualifiedName) || BID.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.BID_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.BID_QUOTE_FIELD, value);

                    // Bid price fills the VALUE part of LRT id 20; bidsize, bidtime and bexg fill
                    // the other parts of the same entry.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.BID_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (BID_SIZE.equalsIgnoreCase(qualifiedName) || BID_SIZE.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.BIDSIZE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD, value);

                    // Casts the converted value to Long, so convert must return a Long for
                    // BIDSIZE. The CID entry receives it as a Double; a size of 300 is stored as
                    // 300.0 in the SIZE part of id 20.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.BIDSIZE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, Double.valueOf(((Long) value).doubleValue()),
                            CIDFIELDS.SIZE);

                } else if (BID_TIME.equalsIgnoreCase(qualifiedName) || BID_TIME.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD, value);

                    // Bid time fills the TIME part of id 20, next to the bid price.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.TIME);

                } else if (BEXG.equalsIgnoreCase(qualifiedName) || BEXG.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD, value);

                    // Bid exchange text fills the EXCHANGE part of id 20 unconverted.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.EXCHANGE);

                } else if (ASK.equalsIgnoreCase(qualifiedName) || ASK.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.ASK_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.ASK_QUOTE_FIELD, value);

                    // Ask price fills the VALUE part of LRT id 21.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.ASK_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (ASK_SIZE.equalsIgnoreCase(qualifiedName) || ASK_SIZE.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.ASKSIZE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.ASKSIZE_QUOTE_FIELD, value);

                    // Same Long-to-Double step as bid size, here filling the SIZE part of id 21.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.ASKSIZE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, Double.valueOf(((Long) value).doubleValue()),
                            CIDFIELDS.SIZE);

                } else if (ASK_TIME.equalsIgnoreCase(qualifiedName) || ASK_TIME.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD, value);

                    // Ask time fills the TIME part of id 21.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.TIME);

                } else if (AEXG.equalsIgnoreCase(qualifiedName) || AEXG.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();

                    quote.addField(QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD, value);

                    // Ask exchange text fills the EXCHANGE part of id 21.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.EXCHANGE);

                } else if (RECENT.equalsIgnoreCase(qualifiedName) || RECENT.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.LAST_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.LAST_QUOTE_FIELD, value);

                    // The recent element is the last trade price and fills the VALUE part of LRT
                    // id 19.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LAST_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (TRADE_SIZE.equalsIgnoreCase(qualifiedName) || TRADE_SIZE.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.LASTSIZE_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD, value);

                    // Trade size needs a Long from convert as well and is stored as a Double in
                    // the SIZE part of id 19.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LASTSIZE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, Double.valueOf(((Long) value).doubleValue()),
                            CIDFIELDS.SIZE);

                } else if (TIME.equalsIgnoreCase(qualifiedName) || TIME.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD);
                    quote.addField(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD, value);

                    // Last trade time fills the TIME part of id 19.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.TIME);

                } else if (TEXG.equalsIgnoreCase(qualifiedName) || TEXG.equalsIgnoreCase(localName)) {

                    String value = this.elementValue.toString();
                    quote.addField(QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD, value);

                    // Trade exchange text fills the EXCHANGE part of id 19, which completes the
                    // last-trade entry.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.EXCHANGE);

                } else if (OLD_SETTLE.equalsIgnoreCase(qualifiedName) || OLD_SETTLE.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD, value);

                    // The only branch that uses CIDPRICEFIELDDATA; the old settlement price goes
                    // to SETTLEMENT, LRT id 0x0111.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDPRICEFIELDDATA, value, CIDFIELDS.VALUE);

                } else if (NAV.equalsIgnoreCase(qualifiedName) || NAV.equalsIgnoreCase(localName)) {

                    Object value = LightWeightUtil.convert(this.elementValue.toString(),
                            QUOTEFIELDS.NAV_QUOTE_FIELD);

                    quote.addField(QUOTEFIELDS.NAV_QUOTE_FIELD, value);

                    // Net asset value fills the VALUE part of LRT id 0x0103.
                    quote.addField(quoteFieldsToLrtFields[QUOTEFIELDS.NAV_QUOTE_FIELD.ordinal()],
                            FIELDFORMAT.CIDFIELDDATA, value, CIDFIELDS.VALUE);
                }
            }

            // Once the end of the quote is reached, we reset the skipping for the next quote response
            if (localName.equalsIgnoreCase("quote") || qualifiedName.equalsIgnoreCase("quote")) {

                // A skipped quote is neither delivered nor removed from remainingSymbols, so its
                // request symbol is reported at endDocument unless another quote answers it.
                // Removal uses the exact request attribute: if "ibm" was requested and the reply
                // says request="IBM", "ibm" stays and is reported as unknown even though a quote
                // arrived.
                if (!this.skipQuote) {

                    if (this.okQuote) {

                        // The event carries the quote's current symbol, which is the symbol
                        // element text if one was read. A new LightWeightQuote is built at the
                        // next opening quote element, so the delivered object is not reused for
                        // later quotes.
                        QuoteEvent quoteEvent = new QuoteEvent(EVENT_SOURCE,
                                StatusEnum.TYPE.SUCCESS, quote.getSymbol(), quote);

                        // The turnaround value is set after construction, so the listener can
                        // match this quote to its request.
                        quoteEvent.setTurnAround(this.turnAround);

                        quoteRequestListener.onResponse(quoteEvent);

                    } else {

                        // startElement only ever clears okQuote. It is set back to true here, or
                        // when a quote is skipped, before the next quote.
                        this.okQuote = true;

                        // A failed status is reported as UNKNOWN_SYMBOL for this one symbol. The
                        // request symbol is still removed below, so endDocument does not report it
                        // a second time.
                        quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE,
                                StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL,
                                quote.getSymbol()));

                    }

                    // Remove the symbol from the list of symbols still needing resolution
                    this.remainingSymbols.remove(requestSymbol);

                } else {

                    // Allow quote to be setup again
                    this.skipQuote = false;
                    // okQuote is reset here too, because a skipped quote may also have had a
                    // failed status.
                    this.okQuote = true;

                    if (log.isDebugEnabled()) {
                        // Debug-level record that a quote was dropped because its symbol did not
                        // match.
                        log.debug("Skipping quote for symbol:" + quote.getSymbol());
                    }
                }
            }

            // clear the values of this element
            this.elementValue.setLength(0);
        }

        /**
         * Stores a value only when either element name matches responseField, converting the text
         * with LightWeightUtil.convert and dropping a null result. Unlike the branches in
         * endElement, it uses putField and stores no LRT id.
         */
        private void addField(final Quote quote, final String localName, final String qualifiedName,
                final String responseField, final QUOTEFIELDS quoteField, final String value) {

            if (qualifiedName.equalsIgnoreCase(responseField) ||
                    localName.equalsIgnoreCase(responseField)) {

                Object o = LightWeightUtil.convert(value, quoteField);

                if (o != null) {
                    quote.putField(quoteField, o);
                }
            }
        }

        /**
         * @throws org.xml.sax.SAXException
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            // SAX may deliver one element's text in several chunks, so each chunk is appended;
            // endElement reads the joined text.
            super.characters(ch, start, length);

            // append the character data, we'll need this when the element is closed
            this.elementValue.append(ch, start, length);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() throws ResourceManagerException {

        // No extra cleanup in this manager; connections are opened and released per request in
        // getProcessInputStream.
        super.disconnect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String resourceLocationSettings() {

        // Each parameter starts with "&", and the string ends with the symbols parameter left open
        // for the encoded symbol list.
        StringBuilder settings = new StringBuilder();

        // request all fields except decimal
        settings.append("&fields=all,-decimal");

        // shows hours, mins, and seconds
        settings.append("&timefmt=%x+%X");

        // time to get month day and year...
        settings.append("&datefmt=%x+%X");

        // the encoded symbols are appended after this parameter
        settings.append("&symbols=");

        // The same text is returned on every call; nothing here depends on the request.
        return settings.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SERVICE getService() {
        // Identifies this manager as the QUOTE service.
        return SERVICE.QUOTE;
    }

    /**
     * This method and each one below throws NotSupportedException at once, without calling the
     * given listener or touching the network.
     */
    public void requestOptionMonths(
            String qualifiedSymbol, OptionMonthsListener optionMonthsListener,
            QuoteRequest quoteRequest) {
        throw new NotSupportedException();
    }

    public void requestStockOptionRoots(
            String qualifiedSymbol, StockOptionRootsListener stockOptionRootsListener) {
        throw new NotSupportedException();
    }

    public void subscribe(String qualifiedSymbol, QuoteListener quoteListener) {
        throw new NotSupportedException();
    }

    public void subscribeChain(String qualifiedSymbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        throw new NotSupportedException();
    }

    public void unsubscribe(String qualifiedSymbol, QuoteListener quoteListener) {
        throw new NotSupportedException();
    }

    public void unsubscribeChain(String qualifiedSymbol, QuoteListener quoteListener, QuoteRequest quoteRequest) {
        throw new NotSupportedException();
    }

    public void keyLookup(String keys, LOOKUPTYPE lookupType, QuoteKeyListener quoteKeyListener) {
        throw new NotSupportedException();
    }

}
