/*
 * Runs every quote job of the DBC quote manager end to end and checks the results against the
 * fixed market data its backend serves. One static manager is connected once before all tests and
 * disconnected after them. Every test except the connection tests uses that shared manager. Each
 * test builds its own Recorder, hands the listener proxy it creates to the manager, then waits for
 * callbacks by method name and reads the events recorded under each name. The connection tests
 * create their own managers, so disconnecting or failing a login never touches the shared one.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter.OPERATORS;
import com.caltarex.jstandard.beans.quote.dbc.DbcCallQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcMonthYearQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcPutQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcStrikeQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcVolumeQuoteRequestFilter;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.KeyLookupEvent;
import com.caltarex.jstandard.event.OptionMonthsEvent;
import com.caltarex.jstandard.event.OptionMonthsListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteKeyListener;
import com.caltarex.jstandard.event.QuoteListener;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StockOptionRootsEvent;
import com.caltarex.jstandard.event.StockOptionRootsListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The quote jobs through the DBC factory's QuoteManager against the native stand-in and its market-data file. */
public class DbcQuoteManagerTest {

    /**
     * Shared by every test that queries data; it must stay connected from the class setup until
     * the class teardown, so no test may disconnect it.
     */
    private static QuoteManager manager;

    @BeforeClass
    public static void connect() throws Exception {
        manager = ResourceManagerFactory.getFactory("DBC").createQuoteManager();
        // Connects through the Recorder helper, whose returned Recorder is ignored here; tests
        // that need connection events create their own manager instead.
        Recorder.connect(manager);
    }

    @AfterClass
    public static void disconnect() throws Exception {
        // Runs once after all tests, so this is the only place the shared connection is closed.
        manager.disconnect();
    }

    @Test
    public void connectGetStatusDisconnect() throws Exception {
        // A separate manager lets this test disconnect without breaking the later tests that use
        // the shared one.
        QuoteManager other = ResourceManagerFactory.getFactory("DBC").createQuoteManager();
        Recorder connection = Recorder.connect(other);
        assertEquals("DBCAPI_STATUS_CONNECTED", other.getStatus().getConnectionState());
        assertEquals("OK", other.getStatus().getPasswordState());
        other.disconnect();
        // After disconnect() the connection listener must still receive onDisconnected; a null
        // here means the callback never came.
        assertNotNull(connection.await("onDisconnected"));
    }

    @Test
    public void aWrongPasswordOrAnotherHostIsAnError() throws Exception {
        // The first case is a bad password on a reachable host; the second is a host name that
        // cannot resolve. Each must surface as a distinct status string from onError.
        assertEquals("DBCAPI_ERROR_WRONG_USERNAMEPASSWORD", connectError(new ConnectionSettings("localhost", "demo", "wrong")));
        assertEquals("DBCAPI_ERROR_CONNREFUSED", connectError(new ConnectionSettings("elsewhere.invalid", "demo", "demo")));
    }

    /**
     * Connects a fresh manager with the given settings, waits for the first onError, disconnects,
     * and returns that event's status string. It connects directly rather than through
     * Recorder.connect so that these settings, and not the usual ones, are used.
     */
    private static String connectError(ConnectionSettings settings) throws Exception {
        QuoteManager other = ResourceManagerFactory.getFactory("DBC").createQuoteManager();
        Recorder connection = new Recorder();
        other.connect(settings, connection.listener(ConnectionListener.class));
        ConnectionEvent error = connection.await("onError");
        other.disconnect();
        // A failed login must report only the error and never also onConnected.
        assertTrue(connection.events("onConnected").isEmpty());
        return error.getStatusString();
    }

    @Test
    public void subscribeSendsTheQuoteThenItsUpdatesUntilUnsubscribed() throws Exception {
        Recorder r = new Recorder();
        QuoteListener listener = r.listener(QuoteListener.class);
        manager.subscribe("MSFT", listener);
        // At least two onUpdate calls are needed, because updates.get(1) is read below; the first
        // carries the full quote and later ones carry changes.
        assertNotNull(r.await("onUpdate", 2, 5000));
        manager.unsubscribe("MSFT", listener);
        assertNotNull(r.await("onDeleted"));
        // The pause gives any late update time to arrive after onDeleted, so the count below would
        // catch a stream that kept running after unsubscribe.
        Thread.sleep(400);
        List<QuoteEvent> updates = r.events("onUpdate");
        // A full stream is four onUpdate calls (the quote plus three updates), so fewer than four
        // proves unsubscribe cut it short.
        assertTrue("three updates follow the quote, the last one 300 ms after the first: " + updates.size(), updates.size() < 4);
        assertEquals(101.5, field(updates.get(0).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD));
        assertEquals("Microsoft Corp", field(updates.get(0).getQuote(), QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        // The second event shows changed values: total volume is 1234800 here against 1234500 in
        // the snapshot test.
        assertEquals(101.55, field(updates.get(1).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD));
        assertEquals(1234800.0, field(updates.get(1).getQuote(), QUOTEFIELDS.TOTALVOL_QUOTE_FIELD));

        // The same listener is reused, so its onError can only come from the unknown symbol.
        manager.subscribe("NOSUCH", listener);
        assertEquals("eSTATUS_INVALID_SYMBOL", r.<SymbolEvent>await("onError").getStatusString());
    }

    @Test
    public void snapshotsOfSeveralSymbolsAndAnUnknownOne() throws Exception {
        Recorder r = new Recorder();
        QuoteRequestListener listener = r.listener(QuoteRequestListener.class);
        // Three requests share one listener and are told apart by their turnarounds 11, 12 and 13.
        // Each request, including the failing one, ends with its own onComplete, hence the wait
        // for three.
        manager.request("MSFT", listener, new DefaultQuoteRequest(11L));
        manager.request("IBM", listener, new DefaultQuoteRequest(12L));
        manager.request("NOSUCH", listener, new DefaultQuoteRequest(13L));
        assertNotNull(r.await("onComplete", 3, 5000));
        List<QuoteEvent> responses = r.events("onResponse");
        assertEquals(2, responses.size());
        // Reading index 0 as MSFT and index 1 as IBM relies on responses arriving in request
        // order.
        Quote msft = responses.get(0).getQuote();
        assertEquals("MSFT", msft.getSymbol());
        // Values are paired with fields by index; the numbers are boxed Doubles, so assertEquals
        // compares them exactly with no tolerance.
        Object[] expected = { 101.5, 101.4, 101.6, 102.25, 100.1, 100.5, 100.2, 1234500.0, "Microsoft Corp" };
        QUOTEFIELDS[] fields = { QUOTEFIELDS.LAST_QUOTE_FIELD, QUOTEFIELDS.BID_QUOTE_FIELD, QUOTEFIELDS.ASK_QUOTE_FIELD,
                QUOTEFIELDS.HIGH_QUOTE_FIELD, QUOTEFIELDS.LOW_QUOTE_FIELD, QUOTEFIELDS.OPEN_QUOTE_FIELD, QUOTEFIELDS.PREV_QUOTE_FIELD,
                QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, QUOTEFIELDS.COMPANY_QUOTE_FIELD };
        for (int i = 0; i < fields.length; i++)
            assertEquals(fields[i].toString(), expected[i], field(msft, fields[i]));
        assertEquals(140.25, field(responses.get(1).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD));
        SymbolEvent error = r.await("onError");
        assertEquals("eSTATUS_INVALID_SYMBOL", error.getStatusString());
        // The error carries the failing request's turnaround (13), which is how a caller matches
        // it to the request it sent.
        assertEquals(Long.valueOf(13), error.getTurnAround());
    }

    @Test
    public void aChainSnapshotReturnsTheMembersThatPassItsFilters() throws Exception {
        Recorder r = new Recorder();
        QuoteRequest request = new DefaultQuoteRequest(21L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
        // Both filters apply together: only calls with volume of at least 1000 pass, which leaves
        // the 95 and 100 strikes.
        request.addFilter(new DbcVolumeQuoteRequestFilter(OPERATORS.GREATER_THAN_OR_EQUAL, 1000L)).addFilter(new DbcCallQuoteRequestFilter());
        manager.request("MSFT", r.listener(QuoteRequestListener.class), request);
        assertNotNull(r.await("onComplete"));
        assertEquals(Arrays.asList("MSFT 261218C95", "MSFT 261218C100"), symbols(r.events("onResponse")));
        assertEquals(3.4, field(r.<QuoteEvent>events("onResponse").get(1).getQuote(), QUOTEFIELDS.LAST_QUOTE_FIELD));

        Recorder bundle = new Recorder();
        // A bundle request takes the same filter path; strike below 100 keeps both the call and
        // the put at 95.
        request = new BundleQuoteRequest(22L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
        request.addFilter(new DbcStrikeQuoteRequestFilter(OPERATORS.LESS_THAN, 100L));
        manager.request("MSFT", bundle.listener(QuoteRequestListener.class), request);
        assertNotNull(bundle.await("onComplete"));
        assertEquals(Arrays.asList("MSFT 261218C95", "MSFT 261218P95"), symbols(bundle.events("onResponse")));
        Quote put = bundle.<QuoteEvent>events("onResponse").get(1).getQuote();
        assertEquals(95.0, field(put, QUOTEFIELDS.STRIKE_QUOTE_FIELD));
        // Chain members come with their strike and expiry as fields, not only in the symbol.
        assertEquals("20261218", field(put, QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD));
    }

    @Test
    public void aMonthFilterNamesTheMonthInEnglishWhateverTheDefaultLocale() throws Exception {
        Recorder r = new Recorder();
        QuoteRequest request = new DefaultQuoteRequest(23L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
        // The pattern is all digits, so parsing does not depend on the default locale.
        request.addFilter(new DbcMonthYearQuoteRequestFilter(new SimpleDateFormat("yyyyMMdd").parse("20270115")));
        Locale locale = Locale.getDefault();
        // The filter's month text is built inside request(), so the default locale is switched
        // only around that call and restored in finally, so the German locale cannot leak into
        // later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            manager.request("MSFT", r.listener(QuoteRequestListener.class), request);
        } finally {
            Locale.setDefault(locale);
        }
        // The wait happens after the locale is restored; only the building of the request had to
        // see the German locale.
        assertNotNull(r.await("onComplete"));
        // Both option roots have a member in the filtered month, so one symbol comes from each
        // root.
        assertEquals(Arrays.asList("MSFT 270115C100", "MSFT1 270115C100"), symbols(r.events("onResponse")));
    }

    @Test
    public void subscribeChainThenUnsubscribeChain() throws Exception {
        Recorder r = new Recorder();
        QuoteListener listener = r.listener(QuoteListener.class);
        QuoteRequest request = new DefaultQuoteRequest(31L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
        manager.subscribeChain("ES", listener, request);
        assertNotNull(r.await("onUpdate", 4, 5000));
        // The first three updates are sorted because the order in which chain members arrive is
        // not fixed; sort(null) uses natural String order.
        List<String> updated = new ArrayList<>(symbols(r.events("onUpdate")).subList(0, 3));
        updated.sort(null);
        assertEquals(Arrays.asList("ESH27 C6100", "ESZ26 C6000", "ESZ26 P6000"), updated);
        // The unsubscribe goes out under its own turnaround. One onDeleted per chain member is
        // expected, which makes three.
        request.setTurnAround(32L);
        manager.unsubscribeChain("ES", listener, request);
        assertNotNull(r.await("onDeleted", 3, 5000));
    }

    @Test
    public void chainErrors() throws Exception {
        Recorder r = new Recorder();
        QuoteRequest request = new DefaultQuoteRequest(41L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
        manager.subscribeChain("IBM", r.listener(QuoteListener.class), request);
        // IBM has no stock option chain in the data, so the chain subscription fails with no data
        // rather than with an invalid symbol.
        assertEquals("eSTATUS_NO_DATA", r.<SymbolEvent>await("onError").getStatusString());

        Recorder noType = new Recorder();
        // A request without a chain type is rejected as an invalid parameter.
        manager.subscribeChain("MSFT", noType.listener(QuoteListener.class), new DefaultQuoteRequest(42L));
        assertEquals("DBCAPI_ERROR_INVALID_PARAM", noType.<SymbolEvent>await("onError").getStatusString());
    }

    @Test
    public void stockOptionRoots() throws Exception {
        Recorder r = new Recorder();
        manager.requestStockOptionRoots("MSFT", r.listener(StockOptionRootsListener.class));
        StockOptionRootsEvent roots = r.await("onResponse");
        assertEquals("MSFT", roots.getSymbol());
        assertEquals(Arrays.asList("MSFT", "MSFT1"), symbolsOf(roots.getStockOptionRoots()));
        assertNotNull(r.await("onComplete"));

        Recorder nullSymbol = new Recorder();
        manager.requestStockOptionRoots(null, nullSymbol.listener(StockOptionRootsListener.class));
        // A null symbol comes back as an onError event and does not throw from the call.
        assertEquals("DBCAPI_ERROR_INVALID_PARAM", nullSymbol.<SymbolEvent>await("onError").getStatusString());
    }

    @Test
    public void optionMonthsOfStockAndFutureOptions() throws Exception {
        Recorder stock = new Recorder();
        QuoteRequest request = new DefaultQuoteRequest(51L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.STOCK_OPTIONS);
        manager.requestOptionMonths("MSFT", stock.listener(OptionMonthsListener.class), request);
        // The stock months are compared through a MMMyyyy format in the default locale, so the
        // expected text follows the JVM's locale. The future-option months below are fixed
        // upper-case strings.
        SimpleDateFormat month = new SimpleDateFormat("MMMyyyy"), day = new SimpleDateFormat("yyyyMMdd");
        assertEquals(Arrays.asList(month.format(day.parse("20261218")), month.format(day.parse("20270115"))),
                stock.<OptionMonthsEvent>await("onResponse").getOptionMonths());

        Recorder futures = new Recorder();
        request = new DefaultQuoteRequest(52L);
        request.setChainType(QuoteRequest.CHAIN_TYPE.FUTURE_OPTIONS);
        manager.requestOptionMonths("ES", futures.listener(OptionMonthsListener.class), request);
        OptionMonthsEvent months = futures.await("onResponse");
        assertEquals("ES", months.getSymbol());
        assertEquals(Arrays.asList("DEC2026", "MAR2027"), months.getOptionMonths());

        Recorder nullSymbol = new Recorder();
        manager.requestOptionMonths(null, nullSymbol.listener(OptionMonthsListener.class), request);
        assertEquals("DBCAPI_ERROR_INVALID_PARAM", nullSymbol.<SymbolEvent>await("onError").getStatusString());
    }

    @Test
    public void keyLookups() throws Exception {
        assertEquals("[MSFT]", lookup("594918104", LOOKUPTYPE.CUSIP));
        assertEquals("[XNYS]", lookup("IBM", LOOKUPTYPE.SYM_TO_MIC));
        assertEquals("[MSFT 261218C100]", lookup("MSFT261218C00100000XCB", LOOKUPTYPE.IDCO22));
        assertEquals("[MSFT 261218C100]", lookup("MSFT  261218C00100000", LOOKUPTYPE.OSI21));
        // Keys the data does not know report SYM_KEY_NOT_FOUND through onError; the lookup still
        // ends with onComplete.
        assertEquals("DBCAPI_ERROR_SYM_KEY_NOT_FOUND", lookup("000000000", LOOKUPTYPE.ISIN));
        assertEquals("DBCAPI_ERROR_SYM_KEY_NOT_FOUND", lookup("NOSUCHKEY", LOOKUPTYPE.IDCO22));
    }

    /** The symbols found for a key, or the error's status. */
    private static String lookup(String key, LOOKUPTYPE type) throws Exception {
        Recorder r = new Recorder();
        manager.keyLookup(key, type, r.listener(QuoteKeyListener.class));
        assertNotNull(r.await("onComplete"));
        List<SymbolEvent> found = r.events("onResponse");
        return found.isEmpty() ? r.<KeyLookupEvent>events("onError").get(0).getStatusString() : Arrays.toString(found.get(0).getSymbols());
    }

    private static Object field(Quote quote, QUOTEFIELDS name) {
        return quote.getField(name);
    }

    /**
     * Keeps event order, which the list assertions depend on.
     */
    private static List<String> symbols(List<QuoteEvent> events) {
        List<String> out = new ArrayList<>();
        for (QuoteEvent e : events) out.add(e.getQuote().getSymbol());
        return out;
    }

    private static List<String> symbolsOf(List<Quote> quotes) {
        List<String> out = new ArrayList<>();
        for (Quote q : quotes) out.add(q.getSymbol());
        return out;
    }
}
