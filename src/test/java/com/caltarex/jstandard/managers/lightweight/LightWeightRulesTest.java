/*
 * Checks the pieces under the LIGHTWEIGHT jobs without a network. The URL builders are called with
 * fixed settings, and the SAX processors (inner classes of the managers) are fed literal XML
 * through a byte stream. The helpers auth and quotes build a processor, run process and return the
 * Recorder of its listener calls. The helpers errors and symbols turn those calls into status or
 * symbol lists for the assertions.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the LIGHTWEIGHT jobs rest on: the URLs LightWeightUtil builds and the SAX handlers' branches. */
public class LightWeightRulesTest {

    @Test
    public void resourceLocationsAndEncodedSymbols() throws Exception {
        ConnectionSettings withPort = new ConnectionSettings("host.test", 8080, "ann", "pw1");
        // The ip parameter comes from the settings' own local address, so the expected URLs do not
        // depend on the machine.
        String ip = "&ip=" + withPort.getLocalAddress().getHostAddress();
        LightWeightQuoteManager quotes = new LightWeightQuoteManager();
        // The quote location ends with an empty "symbols=", to which the encoded symbols are
        // appended. The "%x+%X" formats stay unencoded.
        assertEquals("http://host.test:8080/quote?username=ann&pwd=pw1" + ip + "&fields=all,-decimal&timefmt=%x+%X&datefmt=%x+%X&symbols=",
                LightWeightUtil.createResourceLocation(withPort, quotes.getService(), quotes.resourceLocationSettings()));
        // Without a port, the host appears with no ":port" part.
        ConnectionSettings noPort = new ConnectionSettings("host.test", "ann", "pw1");
        assertEquals("http://host.test/auth?username=ann&pwd=pw1" + ip,
                LightWeightUtil.createResourceLocation(noPort, new LightWeightAuthenticationManager().getService(), ""));
        // Empty and null resource settings both add nothing after the ip parameter.
        assertEquals("http://host.test/echo?username=ann&pwd=pw1" + ip,
                LightWeightUtil.createResourceLocation(noPort, LightWeightResourceManager.SERVICE.ECHO, null));
        // each symbol is encoded on its own, so a comma in a symbol does not split it
        assertEquals("IBM,A+B,C%2CD%26E", LightWeightUtil.createEncodedSymbolsString(new String[] { "IBM", "A B", "C,D&E" }));
    }

    private static Recorder auth(String xml) throws Exception {
        Recorder r = new Recorder();
        // The processor is an inner class, so each call needs a fresh enclosing manager. The
        // turnaround value 5 is arbitrary.
        new LightWeightAuthenticationManager().new AuthenticationSaxProcessor(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), r.listener(AuthTokenListener.class), 5L).process();
        return r;
    }

    /**
     * Statuses are kept in the order the errors arrived.
     */
    private static List<Object> errors(Recorder r) {
        List<Object> out = new ArrayList<>();
        for (Object e : r.events("onError"))
            out.add(((StatusEvent) e).getStatus());
        return out;
    }

    @Test
    public void authHandlerTokensAndErrorBranches() throws Exception {
        // Tokens are collected in document order, and unrelated elements between them are ignored.
        Recorder tokens = auth("<auth><authtoken>t1</authtoken><other>x</other><authtoken>t2</authtoken></auth>");
        assertArrayEquals(new String[] { "t1", "t2" }, tokens.<AuthTokenEvent>events("onResponse").get(0).getAuthTokens());
        assertTrue(errors(tokens).isEmpty());

        // An exception element cancels the whole response, including the token already read before
        // it.
        Recorder refused = auth("<auth><authtoken>t1</authtoken><exception>bad</exception></auth>");
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD), errors(refused));
        assertTrue(refused.events("onResponse").isEmpty());

        // Each of these three elements gives UNKNOWN and no tokens.
        for (String tag : new String[] { "errors", "xcpt", "error" }) {
            Recorder failed = auth("<auth><" + tag + ">x</" + tag + "></auth>");
            assertEquals(tag, List.of(LightWeightCodes.LWAPI_ERROR.UNKNOWN), errors(failed));
            assertTrue(failed.events("onResponse").isEmpty());
        }

        // Unbalanced XML ends in a PARSE error, and no partial token list is delivered.
        Recorder broken = auth("<auth><authtoken>t1</auth>");
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.PARSE), errors(broken));
        assertTrue(broken.events("onResponse").isEmpty());
    }

    private static Recorder quotes(String xml, String... symbols) throws Exception {
        Recorder r = new Recorder();
        new LightWeightQuoteManager().new QuoteSaxProcessor(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                r.listener(QuoteRequestListener.class), 6L, symbols).process();
        return r;
    }

    /**
     * Responses are QuoteEvents and errors are SymbolEvents, so the symbol is read from whichever
     * type arrived.
     */
    private static List<String> symbols(Recorder r, String method) {
        List<String> out = new ArrayList<>();
        for (Object e : r.events(method))
            out.add(e instanceof QuoteEvent ? ((QuoteEvent) e).getQuote().getSymbol() : ((SymbolEvent) e).getSymbol());
        return out;
    }

    @Test
    public void quoteHandlerMatchesQuotesToTheRequestedSymbols() throws Exception {
        // status other than ok, a symbol with no quote, a reply under another symbol (skipped)
        Recorder r = quotes("<quotes><quote request=\"A\" status=\"ok\"><symbol>A</symbol><recent>1.5</recent></quote>"
                + "<quote request=\"B\" status=\"unknown\"></quote>"
                + "<quote request=\"D\" status=\"ok\"><symbol>X</symbol><recent>2</recent></quote></quotes>", "A", "B", "C", "D");
        // D is answered under symbol X, so that reply is skipped and D counts as unanswered.
        assertEquals(List.of("A"), symbols(r, "onResponse"));
        List<String> unknown = symbols(r, "onError");
        // B's non-ok status is reported first. C and D are sorted before comparing, so their order
        // is not fixed.
        assertEquals("B", unknown.get(0));
        assertEquals(List.of("C", "D"), unknown.subList(1, 3).stream().sorted().toList());
        for (Object e : r.events("onError"))
            assertEquals(LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL, ((StatusEvent) e).getStatus());

        // a "!" request is answered under the symbol the service gives
        assertEquals(List.of("ES Z6"), symbols(quotes("<quotes><quote request=\"ES!\" status=\"ok\"><symbol>ES Z6</symbol></quote></quotes>", "ES!"), "onResponse"));
    }

    @Test
    public void handlersReadIndentedResponses() throws Exception {
        // Whitespace text between elements must not turn into tokens or field values.
        Recorder tokens = auth("<auth>\n  <authtoken>t1</authtoken>\n  <authtoken>t2</authtoken>\n</auth>\n");
        assertArrayEquals(new String[] { "t1", "t2" }, tokens.<AuthTokenEvent>events("onResponse").get(0).getAuthTokens());

        Recorder r = quotes("<quotes>\n  <quote request=\"A\" status=\"ok\">\n    <symbol>A</symbol>\n    <recent>1.5</recent>\n  </quote>\n</quotes>\n", "A");
        assertEquals(List.of("A"), symbols(r, "onResponse"));
        assertEquals(1.5, r.<QuoteEvent>events("onResponse").get(0).getQuote().getFields().get(QUOTEFIELDS.LAST_QUOTE_FIELD));
        assertTrue(r.events("onError").isEmpty());
    }

    @Test
    public void quoteHandlerDeliversTheQuoteAfterASkippedFailedQuote() throws Exception {
        // a failed quote answered under another symbol is skipped; the next quote is still delivered
        Recorder r = quotes("<quotes><quote request=\"A\" status=\"unknown\"><symbol>X</symbol></quote>"
                + "<quote request=\"B\" status=\"ok\"><symbol>B</symbol><recent>2</recent></quote></quotes>", "A", "B");
        // A's failed reply, given under X, does not keep B's quote from being delivered, and A is
        // still reported as unknown.
        assertEquals(List.of("B"), symbols(r, "onResponse"));
        assertEquals(List.of("A"), symbols(r, "onError"));
    }

    @Test
    public void aClonedQuoteFillsItsOwnCidData() throws Exception {
        LightWeightQuote quote = (LightWeightQuote) quotes("<quotes><quote request=\"A\" status=\"ok\"><symbol>A</symbol><recent>1.5</recent></quote></quotes>", "A")
                .<QuoteEvent>events("onResponse").get(0).getQuote();
        LightWeightQuote copy = (LightWeightQuote) quote.clone();
        // This adds field 19's value part to the clone only.
        copy.addField((short) 19, FIELDFORMAT.CIDFIELDDATA, 2.5, LightWeightQuoteManager.CIDFIELDS.VALUE);
        // The original keeps 1.5, so the clone must hold its own CidFieldData rather than share
        // it.
        assertEquals(1.5, quote.getFieldItem((short) 19).getValueAsCidFieldData().getValue(), 0);
        assertEquals(2.5, copy.getFieldItem((short) 19).getValueAsCidFieldData().getValue(), 0);
    }

    @Test
    public void quoteHandlerErrorBranches() throws Exception {
        // In a quote reply, exception means WRONG_USERNAMEPASSWORD, and an error element with code
        // 409 means NOT_LOGGED_IN.
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD),
                errors(quotes("<quotes><exception>bad</exception></quotes>", "A")));
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.NOT_LOGGED_IN),
                errors(quotes("<quotes><error code=\"409\">x</error></quotes>", "A")));
        // Both the errors wrapper and the error inside it report UNKNOWN, which gives two entries.
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.UNKNOWN, LightWeightCodes.LWAPI_ERROR.UNKNOWN),
                errors(quotes("<quotes><errors><error code=\"500\"/></errors></quotes>", "A")));
        // The document is cut off after the symbol, so the only report is PARSE.
        assertEquals(List.of(LightWeightCodes.LWAPI_ERROR.PARSE),
                errors(quotes("<quotes><quote request=\"A\" status=\"ok\"><symbol>A</symbol>", "A")));
    }
}
