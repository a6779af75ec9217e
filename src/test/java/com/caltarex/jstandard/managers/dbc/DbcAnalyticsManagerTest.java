/*
 * Tests the DBC analytics manager's request path. A connected JSON query naming symbols and fields
 * is answered through onResponse, carrying the request's format and turnaround. A request made
 * before connecting, or one with an empty query, is reported through onError. The manager is
 * created once per test instance and disconnected after each test.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest.ANALYTICS_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.analytics.DefaultAnalyticsRequest;
import com.caltarex.jstandard.event.AnalyticsEvent;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DbcAnalyticsManagerTest {

    private final AnalyticsManager analytics = ResourceManagerFactory.getFactory("DBC").createAnalyticsManager();

    public DbcAnalyticsManagerTest() throws Exception {
    }

    @After
    public void disconnect() throws Exception {
        analytics.disconnect();
    }

    @Test
    public void requestAnswersTheFieldsOfTheSymbolsNamed() throws Exception {
        Recorder.connect(analytics);
        Recorder r = new Recorder();
        analytics.request(new DefaultAnalyticsRequest("symbols=MSFT,IBM,MSFT 261218C95&fields=last,change", 5L, ANALYTICS_REQUEST_FORMAT.JSON),
                r.listener(AnalyticsRequestListener.class));
        AnalyticsEvent e = r.await("onResponse");
        // A field a symbol has no value for comes back as JSON null, as change does for the option
        // symbol.
        assertEquals("{\"MSFT\":{\"last\":101.5,\"change\":1.3},\"IBM\":{\"last\":140.25,\"change\":0.35},"
                + "\"MSFT 261218C95\":{\"last\":7.1,\"change\":null}}", e.getResponse());
        assertEquals(ANALYTICS_REQUEST_FORMAT.JSON, e.getResponseFormat());
        assertEquals(Long.valueOf(5), e.getTurnAround());
    }

    /** A request without format goes as JSON; one without query, or while not connected, is refused. */
    @Test
    public void requestRules() throws Exception {
        Recorder r = new Recorder();
        AnalyticsRequestListener listener = r.listener(AnalyticsRequestListener.class);
        analytics.request(new DefaultAnalyticsRequest("symbols=IBM", 6L, null), listener);
        // The refusal is read at once without await, so it is expected to be delivered within the
        // request call.
        assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, ((StatusEvent) r.events("onError").get(0)).getStatus());
        Recorder.connect(analytics);
        analytics.request(new DefaultAnalyticsRequest("", 7L, null), listener);
        // Index 1 is the second onError on the same recorder: the empty query's, after the
        // not-connected one.
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, ((StatusEvent) r.events("onError").get(1)).getStatus());
        analytics.request(new DefaultAnalyticsRequest("symbols=IBM&fields=volume", 8L, null), listener);
        // The format was null in this request, and the answer still comes as JSON.
        assertEquals("{\"IBM\":{\"volume\":456700}}", ((AnalyticsEvent) r.await("onResponse")).getResponse());
    }
}
