/*
 * Runs the news manager from the "DBC" factory end to end. Each test connects it through Recorder,
 * issues request, subscribe or getStory under a turnaround id, and checks the callbacks Recorder
 * captured, mostly as lists of story ids in delivery order. The helpers request, headlines,
 * stories and ids turn short "name=value" filter strings into requests and replies into id lists.
 * headlineReplyParsing instead builds a reply buffer with Lrt and feeds it straight to
 * processMessage without connecting. One manager serves all calls of a test and is disconnected
 * after it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.news.DefaultNewsRequest;
import com.caltarex.jstandard.beans.news.DefaultStoryRequest;
import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.HeadlineEvent;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.event.StatusEvent;
import com.caltarex.jstandard.event.StoryEvent;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.NewsManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** News jobs against the native stand-in and its sample stories (stubs/dbc/market-data.txt). */
public class DbcNewsManagerTest {

    private final NewsManager news = ResourceManagerFactory.getFactory("DBC").createNewsManager();

    /**
     * Declares ResourceManagerException because the initializer of the news field runs inside this
     * constructor, and Java makes every constructor declare the checked exceptions its field
     * initializers can throw.
     */
    public DbcNewsManagerTest() throws ResourceManagerException {
    }

    /**
     * Runs after each test, including the one that never connects.
     */
    @After
    public void disconnect() throws Exception {
        news.disconnect();
    }

    @Test
    public void requestSelectsTheHeadlinesOfItsSymbols() throws Exception {
        Recorder.connect(news);
        Recorder r = new Recorder();
        news.request(request(1L, "symbols=IBM"), r.listener(NewsRequestListener.class));
        // The test waits for onComplete before it reads the response event.
        assertNotNull(r.await("onComplete"));
        Headline newest = ((HeadlineEvent) r.await("onResponse")).getHeadlines().get(0);
        // N1003 comes before N1002, so the default order puts the latest headline first; that is
        // why index 0 is read as the newest one.
        assertEquals(Arrays.asList("N1003", "N1002"), ids(r.await("onResponse")));
        assertEquals("IBM quarterly dividend unchanged", newest.getHeadline());
        assertEquals(Date.from(Instant.parse("2026-12-15T16:45:00Z")), newest.getTime());
        assertEquals(Arrays.asList("IBM"), newest.getSymbols());
        assertEquals(NewsRequest.NEWS_ACTION.ACTION_NEW, newest.getAction());
    }

    @Test
    public void subscribePushesHeadlinesUntilUnsubscribe() throws Exception {
        Recorder.connect(news);
        Recorder r = new Recorder();
        NewsListener listener = r.listener(NewsListener.class);
        NewsRequest request = request(2L, "symbols=MSFT");
        // Subscribing to all actions lets the pushed headline arrive as an onUpdate on this
        // listener.
        request.setSubscribeAllActions(true);
        news.subscribe(request, listener);
        HeadlineEvent first = r.await("onUpdate");
        assertEquals(Arrays.asList("N1005"), ids(first));
        // Once pushed, the story is published: getStory finds it.
        assertEquals("The new site runs on hydro power.", stories(4L, "N1005").get(0).getStoryBody());
        news.unsubscribe(2L, listener);
        // The test waits for onDeleted so that the unsubscribe has been acknowledged before it
        // checks that no further update arrives.
        assertNotNull(r.await("onDeleted"));
        // N1007 is published 1000 ms after the subscribe.
        assertNull(r.await("onUpdate", 2, 1200));
    }

    @Test
    public void getStoryAnswersTheBodyOfTheId() throws Exception {
        Recorder.connect(news);
        Recorder r = new Recorder();
        DefaultStoryRequest request = new DefaultStoryRequest(3L);
        request.setStoryID("N1003");
        news.getStory(request, r.listener(NewsRequestListener.class));
        assertNotNull(r.await("onComplete"));
        Story story = ((StoryEvent) r.await("onResponse")).getStories().get(0);
        assertEquals("N1003", story.getStoryId());
        assertEquals("IBM declared a quarterly dividend equal to the previous one.", story.getStoryBody());
        // The story type is compared with the URL format of StoryRequest, not with plain text.
        assertEquals(StoryRequest.NEWS_STORY_FORMAT.URL, story.getStoryType());
    }

    /** Each filter of the request goes to the server in its place of the native structure. */
    @Test
    public void everyFilterReachesTheServer() throws Exception {
        Recorder.connect(news);
        // Only services=RTR differs from an empty filter, so any story outside that service proves
        // the field was ignored.
        assertEquals(Arrays.asList("N1004", "N1002"), headlines(10L, "services=RTR"));
        assertEquals(Arrays.asList("N1003", "N1001"), headlines(11L, "categories=EARN,DIV"));
        // A search alone does not match N1002, and the next line shows that the same search with
        // STORYTEXT fields does, so the word appears only in its body.
        assertEquals(Arrays.asList(), headlines(12L, "search=banks"));
        assertEquals(Arrays.asList("N1002"), headlines(13L, "search=banks", "fields=STORYTEXT"));
        // Ascending order with a count of 1 keeps the oldest headline, N1001, the reverse of the
        // newest-first default.
        assertEquals(Arrays.asList("N1001"), headlines(14L, "sort=ASCENDING", "count=1"));
        // request() adds midnight UTC to begin and only "Z" to end, so this window covers the
        // morning half of one day and keeps N1002 alone.
        assertEquals(Arrays.asList("N1002"), headlines(15L, "begin=2026-12-15", "end=2026-12-15T12:00:00"));
        // With allwords, a story needs both words, and two stories still match.
        assertEquals(Arrays.asList("N1002", "N1001"), headlines(16L, "search=cloud microsoft", "allwords"));
        // With matchcase, lowercase "microsoft" no longer matches, and neither does "Micro" with
        // wholeword, since it is only part of a word.
        assertEquals(Arrays.asList(), headlines(17L, "search=microsoft", "matchcase"));
        assertEquals(Arrays.asList(), headlines(18L, "search=Micro", "wholeword"));
        assertEquals(Arrays.asList(), headlines(19L, "days=1"));
    }

    @Test
    public void aSecondListenerOfATurnaroundJoinsTheFirstRequest() throws Exception {
        Recorder.connect(news);
        Recorder first = new Recorder(), second = new Recorder();
        // Both requests use turnaround 20. The second carries MSFT but receives the IBM ids of the
        // first, so the turnaround joins the listener to the pending request.
        news.request(request(20L, "symbols=IBM"), first.listener(NewsRequestListener.class));
        news.request(request(20L, "symbols=MSFT"), second.listener(NewsRequestListener.class));
        assertNotNull(second.await("onComplete"));
        assertEquals(Arrays.asList("N1003", "N1002"), ids(second.await("onResponse")));
        // The first listener receives only one response, so joining does not send the reply twice.
        assertEquals(1, first.events("onResponse").size());
    }

    /** A one-shot request on a subscribed turnaround gets the headlines the subscriber got too. */
    @Test
    public void aRequestOnASubscribedTurnaroundGetsItsHeadlines() throws Exception {
        Recorder.connect(news);
        Recorder subscriber = new Recorder(), requester = new Recorder();
        NewsListener listener = subscriber.listener(NewsListener.class);
        // The subscriber asks for MSFT but, by sharing turnaround 60, receives the IBM headlines
        // of the one-shot request as an update.
        news.subscribe(request(60L, "symbols=MSFT"), listener);
        news.request(request(60L, "symbols=IBM"), requester.listener(NewsRequestListener.class));
        assertNotNull(requester.await("onComplete"));
        assertEquals(Arrays.asList("N1003", "N1002"), ids(subscriber.await("onUpdate")));
        assertEquals(Arrays.asList("N1003", "N1002"), ids(requester.await("onResponse")));
        news.unsubscribe(60L, listener);
    }

    /**
     * Sends a getStory under its own turnaround and returns the stories of the response after
     * onComplete; an unknown id returns an empty list rather than an error.
     */
    private List<Story> stories(long turnAround, String id) throws Exception {
        Recorder r = new Recorder();
        DefaultStoryRequest request = new DefaultStoryRequest(turnAround);
        request.setStoryID(id);
        news.getStory(request, r.listener(NewsRequestListener.class));
        assertNotNull(r.await("onComplete"));
        return ((StoryEvent) r.await("onResponse")).getStories();
    }

    @Test
    public void unknownOrUnpublishedStoryIdIsAnsweredWithNoStory() throws Exception {
        Recorder.connect(news);
        // An unknown id still completes normally, with an empty story list and no onError.
        assertEquals(Collections.emptyList(), stories(30L, "NONE"));
        // N1006 is published only when a subscription pushes it.
        assertEquals(Collections.emptyList(), stories(31L, "N1006"));
    }

    @Test
    public void refusedWhenNotConnectedOrWithoutTurnaround() throws Exception {
        Recorder r = new Recorder();
        // Both listeners come from one Recorder, so the errors of request, subscribe and getStory
        // are collected in one list.
        NewsRequestListener requestListener = r.listener(NewsRequestListener.class);
        NewsListener listener = r.listener(NewsListener.class);
        news.request(request(40L), requestListener);
        news.subscribe(request(41L), listener);
        news.getStory(new DefaultStoryRequest(42L), requestListener);
        for (Object e : r.events("onError"))
            assertEquals(DbcCodes.DBCAPI_ERROR.NOTCONNECTED, ((StatusEvent) e).getStatus());
        assertEquals(3, r.events("onError").size());
        // Unsubscribing a turnaround that was never subscribed reports INVALID_PARAM through
        // onDeleted rather than by throwing.
        news.unsubscribe(43L, listener);
        assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, ((StatusEvent) r.events("onDeleted").get(0)).getStatus());
        try {
            // A null turnaround both throws ResourceManagerException and reports INVALID_PARAM
            // through onError.
            news.request(request(null), requestListener);
            fail("a request without turnaround is refused");
        } catch (ResourceManagerException expected) {
            assertEquals(DbcCodes.DBCAPI_ERROR.INVALID_PARAM, ((StatusEvent) r.events("onError").get(4)).getStatus());
        }
    }

    /** The reply header may hold a total (1073), which moves the items one record on; an item
     *  without story id is dropped; the last item counts without its closing record. */
    @Test
    public void headlineReplyParsing() throws Exception {
        // The manager is built directly and never connected; only processMessage and the listener
        // map are used.
        DbcNewsManager manager = new DbcNewsManager();
        Recorder r = new Recorder();
        // Registers the listener the way a request would. The 64-bit value 50 written under record
        // type 141 equals this key.
        manager.getNewsRequestListenersMap().put(50L, new CopyOnWriteArraySet<>(
                Collections.singleton(r.listener(NewsRequestListener.class))));
        Lrt m = new Lrt().i32(94, 0x10).i32(43, 2).i64(141, 50).i32(1073, 9).i32(1100, 0)
                .str(2, "no id").word(1070, 1)
                .str(11, "A1").str(2, "kept").str(5, "X  Y");
        manager.processMessage(98, 0, new byte[255], 0, m.bytes(), m.bytes().length);
        List<Headline> headlines = ((HeadlineEvent) r.events("onResponse").get(0)).getHeadlines();
        assertEquals(1, headlines.size());
        assertEquals("kept", headlines.get(0).getHeadline());
        assertEquals(Arrays.asList("X", "Y"), headlines.get(0).getCategories());
        // No onComplete is raised by this reply, unlike the server replies in the tests above.
        assertEquals(0, r.events("onComplete").size());
    }

    /**
     * Builds a DefaultNewsRequest from filters. Each is split on the first "=" only; flags such as
     * "allwords" have no value, and an unknown name throws IllegalArgumentException.
     */
    private static NewsRequest request(Long turnAround, String... filters) {
        DefaultNewsRequest request = new DefaultNewsRequest(turnAround);
        for (String f : filters) {
            // With limit 2, a value that itself contains "=" stays whole in nv[1].
            String[] nv = f.split("=", 2);
            switch (nv[0]) {
                case "symbols": request.setSymbols(Arrays.asList(nv[1].split(","))); break;
                case "services": request.setServices(Arrays.asList(nv[1].split(","))); break;
                case "categories": request.setCategories(Arrays.asList(nv[1].split(","))); break;
                case "search": request.setSearch(nv[1]); break;
                case "fields": request.setSearchFields(NewsRequest.NEWS_SEARCH_FIELDS.valueOf(nv[1])); break;
                case "sort": request.setSortOrder(NewsRequest.NEWS_SORT_ORDER.valueOf(nv[1])); break;
                case "count": request.setHeadlineCount(Integer.parseInt(nv[1])); break;
                // "begin=D" becomes D + "T00:00:00Z", so begin takes a date alone. "end" gets only
                // "Z" appended and so needs a full date-time.
                case "begin": request.setBeginTime(Instant.parse(nv[1] + "T00:00:00Z").toEpochMilli()); break;
                case "end": request.setEndTime(Instant.parse(nv[1] + "Z").toEpochMilli()); break;
                case "days": request.setHeadlineDays(Integer.parseInt(nv[1])); break;
                case "allwords": request.setMatchAllWords(true); break;
                case "matchcase": request.setMatchCase(true); break;
                case "wholeword": request.setMatchWholeWord(true); break;
                default: throw new IllegalArgumentException(f);
            }
        }
        return request;
    }

    /**
     * Sends a one-shot request, waits for onComplete and returns the story ids of the response in
     * delivery order.
     */
    private List<String> headlines(Long turnAround, String... filters) throws Exception {
        Recorder r = new Recorder();
        news.request(request(turnAround, filters), r.listener(NewsRequestListener.class));
        assertNotNull(r.await("onComplete"));
        return ids(r.await("onResponse"));
    }

    private static List<String> ids(HeadlineEvent event) {
        List<String> ids = new ArrayList<>();
        for (Headline h : event.getHeadlines())
            ids.add(h.getStoryId());
        return ids;
    }

    /** LRT records as the native library writes them. */
    static final class Lrt {
        private final ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());

        private Lrt head(int type, int format, int len) {
            // The length counts the header too, so str(2, "kept") writes 8 + 5 = 13.
            b.putShort((short) type).putShort((short) format).putInt(8 + len);
            return this;
        }

        /**
         * Format codes are paired with payload sizes: 6 with four bytes, 13 with eight, 4 with
         * two, and 2 with a NUL-terminated string.
         */
        Lrt i32(int type, int v) { head(type, 6, 4).b.putInt(v); return this; }
        Lrt i64(int type, long v) { head(type, 13, 8).b.putLong(v); return this; }
        Lrt word(int type, int v) { head(type, 4, 2).b.putShort((short) v); return this; }
        /**
         * The length is s.length() + 1 for the NUL, which matches the bytes written only while
         * each character encodes to one byte, as ASCII does.
         */
        Lrt str(int type, String s) { head(type, 2, s.length() + 1).b.put((s + "\0").getBytes()); return this; }

        /**
         * Returns only the bytes written so far. Writing past the 4096-byte buffer throws
         * BufferOverflowException.
         */
        byte[] bytes() {
            return Arrays.copyOf(b.array(), b.position());
        }
    }
}
