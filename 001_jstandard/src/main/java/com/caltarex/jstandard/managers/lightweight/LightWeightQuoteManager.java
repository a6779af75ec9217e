/*
 * Fetches quotes over HTTP for a list of symbols and parses the XML reply with a SAX handler that
 * builds quote objects and reports them to a listener. request encodes the symbols onto the
 * resource location, wraps the fetch-and-parse step in a Runnable from processData, passes it to
 * executeRequest, and then raises onRequested. The Runnable opens the connection with the
 * inherited proxy and timeouts and runs QuoteSaxProcessor over the response stream. In its finally
 * block it raises onComplete, after any onError events. The handler keeps per-quote state across
 * SAX callbacks: a text buffer, the current quote, ok and skip flags, and the requested symbols
 * not yet answered, which endDocument reports as unknown. Option months, option roots,
 * subscriptions, chains and key lookup all throw NotSupportedException.
 */
package com.caltarex.jstandard.managers.lightweight;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Implementation of quote manager for light weight URL API.
 * @see com.caltarex.jstandard.managers.QuoteManager
 *
 */
class LightWeightQuoteManager extends LightWeightResourceManager implements QuoteManager {

	private static final Log log = LogFactory.getLog(LightWeightQuoteManager.class);
	/**
	 * Source string placed on every event this manager raises, including those from the inner
	 * handler.
	 */
	private static final String EVENT_SOURCE = "LightWeightQuoteManager";

	/**
	 * {@inheritDoc}
	 */
	public void request(String symbol, final QuoteRequestListener quoteRequestListener, final QuoteRequest quoteRequest) {
		
		// A null symbol still gives a one-element array, so it passes the empty check in the array
		// overload.
		String[] symbols = {symbol};
		request(symbols, quoteRequestListener, quoteRequest);

	}

	/**
	 * {@inheritDoc}
	 */
	public void request(String[] symbols, final QuoteRequestListener quoteRequestListener, final QuoteRequest quoteRequest) {
		
		// Failures while building the URL or handing off the task are reported through onError
		// instead of being thrown to the caller.
		try {
			// A null or empty array only produces an UNKNOWN error event; no request is made and
			// onComplete is not raised on this path.
			if(symbols != null && symbols.length > 0) {
				//encode the requested symbols
				final String encodedSymbolString = LightWeightUtil.createEncodedSymbolsString(symbols);

				//setup open connection
				final String symbolResourceLocation = this.getResourceLocation() + encodedSymbolString;
				if (log.isDebugEnabled()) {
					log.debug("Resource location for symbol: " + symbolResourceLocation);
				}
				// The URL constructor throws MalformedURLException, which the first catch reports
				// with the CONNECTION code instead of UNKNOWN.
				final URL resourceLocation = new URL(symbolResourceLocation);
				// onRequested follows the call to executeRequest; the task's own events come from
				// whichever thread runs it.
				executeRequest(processData(resourceLocation, quoteRequestListener, quoteRequest.getTurnAround(), symbols));
				quoteRequestListener.onRequested(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI.SUCCESS, symbols));
				
			}else {
				
				quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
				if (log.isErrorEnabled()) {
					log.error("Could not make a request with 'Null or Empty' symbols with turnaround value:" + quoteRequest.getTurnAround());
				}
			}			
		}catch (MalformedURLException e) {
			// This catch must come before the generic Exception catch, because Java rejects a
			// subclass catch placed after its superclass.
			quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.CONNECTION, symbols));
			if (log.isErrorEnabled()) {
				log.error("Malformed URL for request with the given symbols with turnaround value:" + quoteRequest.getTurnAround(), e);
			}
		}catch (Exception e) {
			quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, quoteRequest.getTurnAround(), LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
			if (log.isErrorEnabled()) {
				log.error("Could not make a request with the given symbols with turnaround value:" + quoteRequest.getTurnAround(), e);
			}
		}
	}

	/**
	 * Creates the task that fetches the quote response and parses it.
	 */
	protected Runnable processData(final URL resourceLocation,
			final QuoteRequestListener quoteRequestListener,
			final Long turnAround, final String[] symbols) {
		
		// The task captures the final parameters, and each run opens its own connection and
		// handler, so runs share no parse state.
		return new Runnable() {

			public void run() {
				HttpURLConnection resourceConnection = null;

				QuoteSaxProcessor processor = null;

				try {
					// The cast assumes an http or https location; any other scheme throws
					// ClassCastException, which the generic catch reports as UNKNOWN.
					resourceConnection = (HttpURLConnection) resourceLocation.openConnection(getProxyInfo());
					// Both timeouts come from the base class; a value of zero would make
					// HttpURLConnection wait without limit.
					resourceConnection.setConnectTimeout(CONNECTION_TIMEOUT);
					resourceConnection.setReadTimeout(READ_TIMEOUT);

					//Analyze header information
					if (log.isDebugEnabled()) {
						log.debug("Listing response headers for request tied to turnaround key:" + turnAround);
						int count = 1;
						// Reading the header map makes the connection send the request, so with
						// debug logging on, the exchange starts here rather than at
						// getInputStream.
						for (Map.Entry<String, List<String>> header : resourceConnection.getHeaderFields().entrySet()) {
							log.debug("Header " + count++ + " for turnaround key " + turnAround + ": " + header.getKey() + " - " + header.getValue());
						}
					}

					//Process the returned content
					if (log.isInfoEnabled()) {
						log.info("Establishing connection request for request tied to turnaround key: " + turnAround);
					}
					// For HTTP error statuses (400 and above), getInputStream throws an
					// IOException, which the first catch reports with the CONNECTION code.
					InputStream quoteStream = resourceConnection.getInputStream();
					processor = new QuoteSaxProcessor(quoteStream, quoteRequestListener, turnAround, symbols);
					// process catches its own parse failures and reports them with the PARSE code,
					// so they never reach the catch blocks below.
					processor.process();

					// If an exception skips this close, the disconnect in the finally block still
					// releases the connection.
					quoteStream.close();
					quoteStream = null;
					
				} catch (IOException e) {
					// Covers connect failures, read timeouts and HTTP error statuses, all reported
					// with the CONNECTION code for the whole symbol array.
					quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.CONNECTION, symbols));
					if (log.isErrorEnabled()) {
						log.error("Could not complete processing response with the given symbols with turnaround value:" + turnAround, e);
					}
				} catch (Exception e) {
					quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
					if (log.isErrorEnabled()) {
						log.error("Could not complete processing response with the given symbols with turnaround value:" + turnAround, e);
					}
				}finally {
					if (resourceConnection != null) {
						resourceConnection.disconnect();
					}
					resourceConnection = null;
					
					if (log.isInfoEnabled()) {
						log.info("Connection request ended for request tied to turnaround key: " + turnAround);
					}
					// onComplete carries the SUCCESS type on every path through run, even after an
					// onError above, so callers must rely on onError events to detect failure.
					quoteRequestListener.onComplete(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, turnAround, LightWeightCodes.LWAPI.SUCCESS, symbols));
				}
			}
		};
	}

	/**
	 * One handler serves one response. Its flags, buffer and remaining-symbol set carry over
	 * between callbacks and are not reset for a new document.
	 */
	protected class QuoteSaxProcessor extends DefaultHandler implements Serializable {

		private static final long serialVersionUID = -4530001949047064152L;

		private InputStream quoteStream;
		private Quote quote;
		/**
		 * The request attribute of the open quote element, used at the quote's end tag to remove
		 * that symbol from remainingSymbols.
		 */
		String requestSymbol;
		private QuoteRequestListener quoteRequestListener;
		private Long turnAround;
		/**
		 * Requested symbols not yet answered. Removal is an exact, case-sensitive match on the
		 * request attribute; for a request {"ibm","IBM"}, a quote with request="IBM" removes only
		 * "IBM".
		 */
		private Set<String> remainingSymbols;
		private String[] symbols;

		private StringBuilder elementValue;
		/**
		 * Becomes false when a quote's status attribute is anything but "ok"; the quote's end tag
		 * turns it into an error event and resets it.
		 */
		private boolean okQuote = true;
		/**
		 * Set when the returned symbol does not match the requested one; it suppresses field
		 * storage and notification until the quote ends.
		 */
		private boolean skipQuote = false;
/**
 * Once any error element is seen, endDocument no longer reports the unanswered symbols one by one.
 */
private boolean processedError = false;

		public QuoteSaxProcessor(InputStream quoteStream, QuoteRequestListener quoteRequestListener, Long turnAround, String[] symbols) {
			this.quoteStream = quoteStream;
			this.quoteRequestListener = quoteRequestListener;
			this.elementValue = new StringBuilder();
			this.turnAround = turnAround;
			setSymbols(symbols);
		}

		private void setSymbols(String[] symbols) {
			int size = symbols != null ? symbols.length : 0;
			Set<String> remainingSymbols = new HashSet<String>(size);
			for (String symbol : symbols) {
				remainingSymbols.add(symbol);
			}
			this.symbols = symbols;
			this.remainingSymbols = remainingSymbols;
		}

		protected Set<String> getRemainingSymbols() {
			return this.remainingSymbols;
		}

		/**
		 * Parse errors, I/O errors while reading and SAXExceptions from the handler are all
		 * reported as PARSE and not rethrown; endDocument is then never reached, so no per-symbol
		 * unknown events follow.
		 */
		public void process() throws IOException {
			SAXParserFactory factory;
			SAXParser parser;

			try {
				factory = SAXParserFactory.newInstance();
				//do not resolve external entities from the response
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();
				// Parsing runs synchronously on the calling thread and drives the callbacks below
				// on this handler.
				parser.parse(this.quoteStream, this);
				parser = null;
				factory = null;
			} catch (Exception e) {
				quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.PARSE, symbols));
				if (log.isErrorEnabled()) {
					log.error("Could not create parser, either format is incorrect or a valid parser is not available:" + turnAround, e);
				}
			} finally {
				parser = null;
				factory = null;
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Reports each unanswered symbol separately. For a request {A,B,C} whose reply holds
			// quotes for A and C only, B gets one UNKNOWN_SYMBOL event.
			if (!processedError) {
				for (String symbolNotProcessed : getRemainingSymbols()) {
					quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL, symbolNotProcessed));
				}
			}
		}

		@Override
		public void startElement(String uri, String localName,
				String qname, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qname, attributes);
			// drop any text gathered before this element opened
			this.elementValue.setLength(0);

			// Names are compared on both localName and qname, case-insensitively, because a
			// factory that is not namespace-aware (the default) leaves localName empty.
			if (localName.equalsIgnoreCase("quote") || qname.equalsIgnoreCase("quote")) {

				// A new quote is created for each quote element, starting from the symbol as the
				// caller sent it.
				requestSymbol = attributes.getValue("request");
				quote = new LightWeightQuote(requestSymbol);

				String status = attributes.getValue("status");
				// Any status other than "ok", ignoring case, marks the quote as failed; the
				// failure is reported when the quote element closes.
				if (!status.equalsIgnoreCase("ok")) {
					okQuote = false;
				}

			} else if (localName.equalsIgnoreCase("exception") || qname.equalsIgnoreCase("exception")) {
// An exception element is reported once as WRONG_USERNAMEPASSWORD for the whole symbol array.
processedError = true;
				quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD, symbols));

			} else if (localName.equalsIgnoreCase("errors") || qname.equalsIgnoreCase("errors")
					|| localName.equalsIgnoreCase("xcpt") || qname.equalsIgnoreCase("xcpt")
					|| localName.equalsIgnoreCase("error") || qname.equalsIgnoreCase("error")) {
// Each errors, xcpt or error element raises its own event, so an error nested in errors produces
// two; StringUtils treats a missing code attribute as no match, which gives UNKNOWN.
processedError = true;
				if (StringUtils.equalsIgnoreCase(attributes.getValue("code"), "409")) {
					quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.NOT_LOGGED_IN, symbols));
				} else {
					quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN, symbols));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qname)
				throws SAXException {
			// Error elements end here, so their text never reaches the field mapping and the quote
			// flags stay untouched.
			super.endElement(uri, localName, qname);

			if (localName.equalsIgnoreCase("exception") || qname.equalsIgnoreCase("exception") ||
					localName.equalsIgnoreCase("errors") || qname.equalsIgnoreCase("errors") ||
					localName.equalsIgnoreCase("xcpt") || qname.equalsIgnoreCase("xcpt") ||
					localName.equalsIgnoreCase("error") || qname.equalsIgnoreCase("error")) {
				//error nodes are already reported in startElement
				this.elementValue.setLength(0);
				return;
			} else if (localName.equalsIgnoreCase("symbol") || qname.equalsIgnoreCase("symbol")) {
				// elementValue holds all the text of the element that just closed, because it is
				// cleared at every start tag.
				String symbol = this.elementValue.toString();
				// A case-only difference is accepted: request "ibm" returned as "IBM" keeps the
				// quote. A requested symbol containing "!" is kept whatever comes back, and it
				// takes on the returned symbol.
				if (log.isTraceEnabled()) log.trace("Processing for symbol: " + symbol);
				//Compare with the symbol the quote was created with
				if (!symbol.equalsIgnoreCase(quote.getSymbol()) &&
						!quote.getSymbol().contains("!")) {
					//Symbols are different, issue flag to not add quote
					skipQuote = true;
				}
				//get the symbol provided by lightweight API
				quote.setSymbol(symbol);
				// The key field stores the symbol text the service returned, not the requested
				// one.
				quote.putField(QUOTEFIELDS.KEY_QUOTE_FIELD, this.elementValue.toString());
			}

			// Fields that close before the symbol element are still stored, because skipQuote is
			// only set once the symbol element closes.
			if (!skipQuote) {

				//Fields within quote
				addField(quote, localName, qname, "company", QUOTEFIELDS.COMPANY_QUOTE_FIELD, this.elementValue.toString());
				// Each addField call matches only its own tag name, and the names are distinct
				// whole strings, so at most one call stores a value per end tag.
				addField(quote, localName, qname, "exchg", QUOTEFIELDS.LISTEXG_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "categorycode", QUOTEFIELDS.CATEGORY_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "eps", QUOTEFIELDS.EPS_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "pe", QUOTEFIELDS.PERATIO_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "high", QUOTEFIELDS.HIGH_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "low", QUOTEFIELDS.LOW_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "open", QUOTEFIELDS.OPEN_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "prev", QUOTEFIELDS.PREV_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "recent", QUOTEFIELDS.LAST_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "volume", QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "bid", QUOTEFIELDS.BID_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "ask", QUOTEFIELDS.ASK_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "bidsize", QUOTEFIELDS.BIDSIZE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "asksize", QUOTEFIELDS.ASKSIZE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "base", QUOTEFIELDS.BASE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "oldsettle", QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "dte", QUOTEFIELDS.DTE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "nav", QUOTEFIELDS.NAV_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "anndiv", QUOTEFIELDS.DIVANN_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "tradesize", QUOTEFIELDS.LASTSIZE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "underlier", QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "strike", QUOTEFIELDS.STRIKE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "vwap", QUOTEFIELDS.VWAP_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "currencycode", QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "authtoken", QUOTEFIELDS.AUTHTOKEN_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "divdate", QUOTEFIELDS.XDIVDATE_QUOTE_FIELD, this.elementValue.toString());

				//DateTime fields
				addField(quote, localName, qname, "bidtime", QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "asktime", QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD, this.elementValue.toString());
				// Matching is on whole names, so "time" does not also catch bidtime, asktime or
				// exthourstime.
				addField(quote, localName, qname, "time", QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "exthourstime", QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD, this.elementValue.toString());
				addField(quote, localName, qname, "settlementdate", QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD, this.elementValue.toString());

				//Added requested fields
				addField(quote, localName, qname, "cusip", QUOTEFIELDS.CUSIP_QUOTE_FIELD, this.elementValue.toString());

				// Unlike addField, exp and shares store their converter's result even when it is
				// null.
				if (localName.equalsIgnoreCase("exp") || qname.equalsIgnoreCase("exp")) {
					quote.putField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, LightWeightUtil.convertExpirationDate(this.elementValue.toString()));
				}
				if (localName.equalsIgnoreCase("shares") || qname.equalsIgnoreCase("shares")) {
					quote.putField(QUOTEFIELDS.SHARES_QUOTE_FIELD, LightWeightUtil.convertShares(this.elementValue.toString()));
				}
				// The trade, bid and ask exchange codes are stored as raw text with no conversion.
				if (localName.equalsIgnoreCase("texg") || qname.equalsIgnoreCase("texg")) {
					quote.putField(QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD, this.elementValue.toString());
				}
				if (localName.equalsIgnoreCase("bexg") || qname.equalsIgnoreCase("bexg")) {
					quote.putField(QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD, this.elementValue.toString());
				}
				if (localName.equalsIgnoreCase("aexg") || qname.equalsIgnoreCase("aexg")) {
					quote.putField(QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD, this.elementValue.toString());
				}
				//flag whether the option is a put
				if (localName.equalsIgnoreCase("opttype") || qname.equalsIgnoreCase("opttype")) {
					// Any opttype text other than "put", including empty text, stores false.
					if (this.elementValue.toString().equalsIgnoreCase("put")) {
						quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD, true);
					} else {
						quote.putField(QUOTEFIELDS.ISPUT_QUOTE_FIELD, false);
					}

				}

			} else {
				if (log.isTraceEnabled()) {
					log.trace("Skipping node with localName:" + localName + ", qualifiedName:" + qname);
				}
			}

			// Skipped quotes leave their request symbol in remainingSymbols, so a request "X"
			// answered with symbol "Y" is later reported by endDocument as UNKNOWN_SYMBOL, unless
			// an error element was seen.
			if (localName.equalsIgnoreCase("quote") || qname.equalsIgnoreCase("quote")) {
				//Notify of quote and check symbol against requested list
				if (!skipQuote) {
					// okQuote is only ever set to false, so resetting it here, on the error path,
					// and on the skip path below is enough to prepare for the next quote.
					if (okQuote) {
						// The success event is keyed by the returned symbol and carries the
						// request's turnaround.
						QuoteEvent quoteEvent = new QuoteEvent(EVENT_SOURCE, StatusEnum.TYPE.SUCCESS, quote.getSymbol(), quote);
						quoteEvent.setTurnAround(this.turnAround);
						quoteRequestListener.onResponse(quoteEvent);
					} else {
						okQuote = true;
						quoteRequestListener.onError(new LightWeightSymbolEvent(EVENT_SOURCE, StatusEnum.TYPE.ERROR, turnAround, LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL, quote.getSymbol()));
					}

					//Remove requested symbol from symbol list
					remainingSymbols.remove(requestSymbol);
				} else {
					// Both flags are reset so that the next quote element starts from a clean
					// state.
					skipQuote = false;
					okQuote = true;
					if (log.isDebugEnabled()) {
						log.debug("Skipping quote for symbol:" + quote.getSymbol());
					}
				}
			}
			// Clearing here means a parent's end tag sees only the text after its last child, such
			// as whitespace before </quote>.
			this.elementValue.setLength(0);
		}

		/**
		 * Converts text through LightWeightUtil.convert; a null result stores nothing, so any
		 * earlier value for that field remains.
		 */
		private void addField(Quote quote, String localName, String qname, String attribute, QUOTEFIELDS field, String value) {
			if ((qname.equalsIgnoreCase(attribute) || localName.equalsIgnoreCase(attribute))) {
				Object rawValue = LightWeightUtil.convert(value, field);
				if (rawValue != null) {
					quote.putField(field, rawValue);
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// The parser may split one text node across several calls; appending gathers the
			// pieces until the next start or end tag clears the buffer.
			this.elementValue.append(ch, start, length);
		}
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnect() throws ResourceManagerException {
		// Adds nothing to the base class behavior.
		super.disconnect();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String resourceLocationSettings(){
		// The query suffix ends with an empty symbols= parameter so the encoded symbol list can
		// follow it directly.
		StringBuilder settings = new StringBuilder();
		settings.append("&fields=all,-decimal");
		settings.append("&timefmt=%x+%X");
		settings.append("&datefmt=%x+%X");
		settings.append("&symbols=");
		return settings.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LightWeightResourceManager.SERVICE getService(){
		return LightWeightResourceManager.SERVICE.QUOTE;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void requestOptionMonths(String symbol, OptionMonthsListener optionMonthsListener,
			QuoteRequest quoteRequest) {
		// The method has no throws clause, so NotSupportedException is unchecked and reaches the
		// caller directly; the same holds for every unsupported operation below.
		throw new NotSupportedException();			
	}

	/**
	 * {@inheritDoc}
	 */
	public void requestStockOptionRoots(String symbol,
			StockOptionRootsListener stockOptionRootsListener) {
		throw new NotSupportedException();		
	}

	/**
	 * {@inheritDoc}
	 */
	public void subscribe(String symbol, QuoteListener quoteListener) {
		throw new NotSupportedException();		
	}

	/**
	 * {@inheritDoc}
	 */
	public void subscribeChain(String symbol, QuoteListener quoteListener,
			QuoteRequest quoteRequest) {
		throw new NotSupportedException();		
	}

	/**
	 * {@inheritDoc}
	 */
	public void unsubscribe(String symbol, QuoteListener quoteListener) {
		throw new NotSupportedException();		
	}

	/**
	 * {@inheritDoc}
	 */
	public void unsubscribeChain(String symbol,
			QuoteListener quoteListener, QuoteRequest quoteRequest) {
		throw new NotSupportedException();		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void keyLookup(String key, LOOKUPTYPE keyType,
			QuoteKeyListener quoteKeyListener) {
		throw new NotSupportedException();	
		
	}

}
