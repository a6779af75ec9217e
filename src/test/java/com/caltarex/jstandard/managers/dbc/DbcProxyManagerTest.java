/*
 * Sends analytics and content requests through the proxy manager from the "DBC" factory. Each test
 * connects through Recorder, sends one JSON-format request with a query string and turnaround id,
 * and compares the response text of the first onResponse event with an exact JSON string. The
 * proxy is disconnected after each test.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest.ANALYTICS_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.analytics.DefaultAnalyticsRequest;
import com.caltarex.jstandard.beans.content.ContentRequest.CONTENT_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.content.DefaultContentRequest;
import com.caltarex.jstandard.event.AnalyticsEvent;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentEvent;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Analytics and content over the proxy's one connection. */
public class DbcProxyManagerTest {

    private final ProxyManager proxy = ResourceManagerFactory.getFactory("DBC").createProxyManager();

    /**
     * Declares Exception because the initializer of the proxy field runs inside this constructor.
     */
    public DbcProxyManagerTest() throws Exception {
    }

    @After
    public void disconnect() throws Exception {
        proxy.disconnect();
    }

    @Test
    public void analyticsOverTheProxy() throws Exception {
        Recorder.connect(proxy);
        Recorder r = new Recorder();
        // The query is a set of "&"-separated name=value pairs. The check compares exact text, so
        // key order and number formatting must match too.
        proxy.request(new DefaultAnalyticsRequest("symbols=IBM&fields=mid,range", 1L, ANALYTICS_REQUEST_FORMAT.JSON),
                r.listener(AnalyticsRequestListener.class));
        assertEquals("{\"IBM\":{\"mid\":140.25,\"range\":1.5}}", ((AnalyticsEvent) r.await("onResponse")).getResponse());
    }

    @Test
    public void contentOverTheProxy() throws Exception {
        Recorder.connect(proxy);
        Recorder r = new Recorder();
        // The content reply is a JSON array, even for a single id.
        proxy.request(new DefaultContentRequest("id=P-MSFT", 2L, CONTENT_REQUEST_FORMAT.JSON), r.listener(ContentRequestListener.class));
        String json = ((ContentEvent) r.await("onResponse")).getResponse();
        assertEquals("[{\"id\":\"P-MSFT\",\"type\":\"profile\",\"symbol\":\"MSFT\",\"sector\":\"Technology\",\"employees\":221000,"
                + "\"summary\":\"Software, cloud services and devices\"}]", json);
    }
}
