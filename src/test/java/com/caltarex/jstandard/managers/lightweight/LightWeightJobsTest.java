/*
 * Runs the LIGHTWEIGHT jobs end to end: each test gets managers from the factory, connects them to
 * a LightWeightStubServer on the loopback address and checks the callbacks a Recorder collects.
 * One stub, started once for the class from a temporary data file, serves every test, so the data
 * lines written below are the only users and quotes the assertions can rely on. Each manager is
 * connected before its request is sent, and the request results are read only after awaiting
 * onComplete.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.authentication.DefaultAuthenticationRequest;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.QuoteEvent;
import com.caltarex.jstandard.event.QuoteRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.AuthenticationManager;
import com.caltarex.jstandard.managers.QuoteManager;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;
import com.caltarex.jstandard.stubs.lightweight.LightWeightStubServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The LIGHTWEIGHT jobs through the real factory and managers against the web service stand-in. */
public class LightWeightJobsTest {

    /**
     * Shared by all tests; it is created in startStandIn and closed in stopStandIn.
     */
    private static LightWeightStubServer stub;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The stub reads this file in its constructor, so it must be written before the server is
        // created.
        File data = File.createTempFile("lightweight", ".txt");
        data.deleteOnExit();
        // Two users and two quotes: bob's password holds '&' and '+', IBM carries time and trade
        // fields, and MSFT has only a company and a recent price.
        Files.write(data.toPath(), List.of(
                "user|ann|password=pw1|tokens=tok-1,tok-2",
                "user|bob|password=p&w+1|tokens=tok-3",
                "quote|IBM|company=International Business Machines|categorycode=B|recent=140.25|bid=140.2|bidsize=300|tradesize=100|texg=N|time=2026-12-16 20:59:58",
                "quote|MSFT|company=Microsoft Corp|recent=101.5"));
        // Port 0 lets the socket take a free port, which the tests read back through getPort.
        stub = new LightWeightStubServer(0, data.toPath());
    }

    @AfterClass
    public static void stopStandIn() throws Exception {
        stub.close();
    }

    /**
     * Always logs in as ann; only the password varies. The callers read the connection events
     * right after this returns, without awaiting them.
     */
    private static Recorder connect(ResourceManager manager, int port, String password) throws Exception {
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings("localhost", port, "ann", password), connection.listener(ConnectionListener.class));
        return connection;
    }

    @Test
    public void connectReportsOnConnectedOrOnErrorWhenTheServiceIsNotThere() throws Exception {
        ResourceManagerFactory factory = ResourceManagerFactory.getFactory("LIGHTWEIGHT");
        assertEquals(1, connect(factory.createQuoteManager(), stub.getPort(), "pw1").events("onConnected").size());
        // The stub splits the query at '&' and URL-decodes '+' to a space, so "p&w+1" matches
        // bob's password only if it is sent encoded.
        Recorder special = new Recorder();
        factory.createQuoteManager().connect(new ConnectionSettings("localhost", stub.getPort(), "bob", "p&w+1"),
                special.listener(ConnectionListener.class));
        assertEquals(1, special.events("onConnected").size());

        // Binding to port 0 and closing the socket at once leaves a port number with no listener,
        // so the connect below is expected to fail.
        int nobody;
        try (ServerSocket closed = new ServerSocket(0)) {
            nobody = closed.getLocalPort();
        }
        List<StatusEvent> errors = connect(factory.createQuoteManager(), nobody, "pw1").events("onError");
        assertEquals(LightWeightCodes.LWAPI_ERROR.CONNECTION, errors.get(0).getStatus());
    }

    @Test
    public void authRequestGivesTheUsersTokensOrWrongUsernamePassword() throws Exception {
        AuthenticationManager manager = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createAuthenticationManager();
        // The authentication request uses the settings from the manager's latest connect call.
        connect(manager, stub.getPort(), "pw1");
        Recorder known = new Recorder();
        manager.request(known.listener(AuthTokenListener.class), new DefaultAuthenticationRequest(7L));
        assertNotNull(known.await("onComplete"));
        AuthTokenEvent tokens = known.<AuthTokenEvent>events("onResponse").get(0);
        assertArrayEquals(new String[] { "tok-1", "tok-2" }, tokens.getAuthTokens());
        // The turnaround comes back as the 7 given to the request.
        assertEquals(Long.valueOf(7), tokens.getTurnAround());

        // Reconnecting the same manager with a bad password makes the stub answer the next request
        // with an exception element, which the manager reports as WRONG_USERNAMEPASSWORD.
        connect(manager, stub.getPort(), "wrong");
        Recorder wrong = new Recorder();
        manager.request(wrong.listener(AuthTokenListener.class), new DefaultAuthenticationRequest(8L));
        assertNotNull(wrong.await("onComplete"));
        assertEquals(LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD, wrong.<StatusEvent>events("onError").get(0).getStatus());
        assertTrue(wrong.events("onResponse").isEmpty());
    }

    @Test
    public void quoteRequestForOneSymbolGivesItsFieldsFromTheData() throws Exception {
        QuoteManager manager = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createQuoteManager();
        connect(manager, stub.getPort(), "pw1");
        Recorder quotes = new Recorder();
        manager.request("IBM", quotes.listener(QuoteRequestListener.class), new DefaultQuoteRequest(3L));
        assertNotNull(quotes.await("onComplete"));
        // The failure message lists every recorded call, so an unexpected error shows up in the
        // output.
        assertEquals(quotes.calls().toString(), 1, quotes.events("onResponse").size());
        Quote quote = quotes.<QuoteEvent>events("onResponse").get(0).getQuote();
        assertEquals("IBM", quote.getSymbol());
        assertEquals("International Business Machines", quote.getFields().get(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        // The data's "recent" text comes back as a Double, and "bidsize" as a Long.
        assertEquals(140.25, quote.getFields().get(QUOTEFIELDS.LAST_QUOTE_FIELD));
        assertEquals(300L, quote.getFields().get(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD));
        // time went out as the request's timefmt (%x+%X) and came back as a GMT date
        assertEquals(new Date(1797454798000L), quote.getFields().get(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD));
        // recent, tradesize, time and texg fill the parts of one LRT field
        com.caltarex.jstandard.beans.quote.CidFieldData last = quote.getFieldItem((short) 19).getValueAsCidFieldData();
        assertEquals(140.25, last.getValue(), 0);
        assertEquals(100, last.getSize(), 0);
        // The exchange time is in seconds: the Date's milliseconds above divided by 1000.
        assertEquals(1797454798, last.getExchangeTime());
        assertEquals("N", last.getExchange());
    }

    @Test
    public void quoteRequestForSeveralSymbolsGivesEachQuoteAndUnknownSymbol() throws Exception {
        QuoteManager manager = ResourceManagerFactory.getFactory("LIGHTWEIGHT").createQuoteManager();
        connect(manager, stub.getPort(), "pw1");
        Recorder quotes = new Recorder();
        // "msft" is found because the stub keys quotes case-insensitively. The quote then carries
        // the data's symbol "MSFT", not the requested spelling.
        manager.request(new String[] { "IBM", "msft", "NOPE" }, quotes.listener(QuoteRequestListener.class), new DefaultQuoteRequest(4L));
        assertNotNull(quotes.await("onComplete"));
        List<QuoteEvent> responses = quotes.events("onResponse");
        // The responses come in the order of the requested symbols. NOPE gets no response, only
        // the error checked below.
        assertEquals(2, responses.size());
        assertEquals("IBM", responses.get(0).getQuote().getSymbol());
        assertEquals("MSFT", responses.get(1).getQuote().getSymbol());
        assertEquals(101.5, responses.get(1).getQuote().getFields().get(QUOTEFIELDS.LAST_QUOTE_FIELD));
        SymbolEvent unknown = quotes.<SymbolEvent>events("onError").get(0);
        assertEquals(LightWeightCodes.LWAPI_ERROR.UNKNOWN_SYMBOL, unknown.getStatus());
        assertEquals("NOPE", unknown.getSymbol());
        assertEquals(1, quotes.events("onError").size());
    }
}
