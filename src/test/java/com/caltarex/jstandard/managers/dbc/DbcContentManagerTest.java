/*
 * Tests the DBC content manager. A connected request whose query selects content is answered
 * through onResponse with the request's format and turnaround. Errors come through onError,
 * carrying a status and, where the request had one, its turnaround. Refusals before connecting or
 * for a missing turnaround are read without waiting, so they are expected within the request call.
 * A query the server refuses and an empty result arrive later and are awaited.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.content.ContentRequest.CONTENT_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.content.DefaultContentRequest;
import com.caltarex.jstandard.event.ContentEvent;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DbcContentManagerTest {

    private final ContentManager content = ResourceManagerFactory.getFactory("DBC").createContentManager();

    public DbcContentManagerTest() throws Exception {
    }

    @After
    public void disconnect() throws Exception {
        content.disconnect();
    }

    @Test
    public void requestAnswersTheContentTheQuerySelects() throws Exception {
        Recorder.connect(content);
        Recorder r = new Recorder();
        content.request(new DefaultContentRequest("type=calendar&symbol=IBM", 5L, CONTENT_REQUEST_FORMAT.JSON),
                r.listener(ContentRequestListener.class));
        ContentEvent e = r.await("onResponse");
        assertEquals("[{\"id\":\"C-IBM-1\",\"type\":\"calendar\",\"symbol\":\"IBM\",\"event\":\"Dividend\",\"date\":\"2027-02-10\"}]",
                e.getResponse());
        assertEquals(CONTENT_REQUEST_FORMAT.JSON, e.getResponseFormat());
        assertEquals(Long.valueOf(5), e.getTurnAround());
    }

    /** A query the server refuses (no name=value term) ends in onError, not in a wait for ever. */
    @Test
    public void aQueryTheServerRefusesIsAnError() throws Exception {
        Recorder.connect(content);
        Recorder r = new Recorder();
        content.request(new DefaultContentRequest("IBM", 8L, null), r.listener(ContentRequestListener.class));
        // A bounded wait of 3000 ms makes a missing onError fail the assertion below instead of
        // holding the test.
        StatusEvent e = r.await("onError", 1, 3000);
        assertNotNull("onError " + r.calls(), e);
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, e.getStatus());
        // The refused request's own turnaround comes back with the error, so the caller can tell
        // which request failed.
        assertEquals(Long.valueOf(8), e.getTurnAround());
    }

    /** Refused while not connected and without turnaround; empty content is an error. */
    @Test
    public void errorPaths() throws Exception {
        Recorder r = new Recorder();
        ContentRequestListener listener = r.listener(ContentRequestListener.class);
        content.request(new DefaultContentRequest("symbol=IBM", 6L, null), listener);
        assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, ((StatusEvent) r.events("onError").get(0)).getStatus());
        Recorder.connect(content);
        content.request(new DefaultContentRequest("symbol=IBM", null, null), listener);
        // A null turnaround is refused as an invalid parameter, and this refusal too is read at
        // once without waiting.
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, ((StatusEvent) r.events("onError").get(1)).getStatus());
        content.request(new DefaultContentRequest("symbol=NONE", 7L, null), listener);
        // Waits for the third onError on this recorder; await returns the first one's event, so
        // the third is taken from events(). If it never came, empty stays null and the next line
        // throws NullPointerException.
        StatusEvent empty = r.await("onError", 3, 10000) == null ? null : (StatusEvent) r.events("onError").get(2);
        // A query that selects nothing ends in NO_DATA with the request's turnaround, not in an
        // empty onResponse.
        assertEquals(DbcCodes.NEWSSRV_RESPONSE_ERROR.NO_DATA, empty.getStatus());
        assertEquals(Long.valueOf(7), empty.getTurnAround());
    }
}
