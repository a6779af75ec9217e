/*
 * Runs the news, analytics, content and proxy jobs: each creates its manager from the default
 * factory, connects, sends one request with turn-around 1 and a printing listener, then waits for
 * callbacks to stop and disconnects. The two news request jobs build a DefaultNewsRequest from
 * name=value and flag arguments through newsRequest, which turns dates into epoch milliseconds
 * through millis. option reads the updates and wait settings that newsRequest accepts but ignores.
 * news-subscribe counts onUpdate callbacks through the listener's extra Callback, to decide when
 * to unsubscribe and to report updates that arrive afterwards.
 */
package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.analytics.DefaultAnalyticsRequest;
import com.caltarex.jstandard.beans.analytics.AnalyticsRequest.ANALYTICS_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.content.ContentRequest.CONTENT_REQUEST_FORMAT;
import com.caltarex.jstandard.beans.content.DefaultContentRequest;
import com.caltarex.jstandard.beans.news.DefaultNewsRequest;
import com.caltarex.jstandard.beans.news.DefaultStoryRequest;
import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.event.AnalyticsRequestListener;
import com.caltarex.jstandard.event.ContentRequestListener;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.managers.AnalyticsManager;
import com.caltarex.jstandard.managers.ContentManager;
import com.caltarex.jstandard.managers.NewsManager;
import com.caltarex.jstandard.managers.ProxyManager;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The example's jobs of this area (see README.md):
 * news-request [FILTER...], news-subscribe [FILTER...] [updates=N] [wait=MS] (unsubscribes after N
 * updates, default 1, then counts those that come in the next MS, default 3000), news-story ID, analytics QUERY,
 * content QUERY, proxy-analytics QUERY, proxy-content QUERY.
 * A FILTER is symbols=A,B services=S categories=C search=TEXT fields=HEADLINE|ALL|STORYTEXT|CATEGORIES|SYMBOLS
 * count=N sort=DESCENDING|ASCENDING|SCORE begin=DATE end=DATE (yyyy-MM-dd[THH:mm:ss] UTC or epoch ms)
 * days=N, or one of the flags allwords phrase fulltext wholeword matchcase allactions.
 */
class NewsJobs {

    static void run(String job, String[] args) throws Exception {
        ResourceManagerFactory factory = ResourceManagerFactory.getFactory();
        // All arguments are joined with spaces, so a query of several words needs no quoting:
        // "analytics a b" sends "a b".
        String query = String.join(" ", args);
        switch (job) {
            case "news-request": {
                NewsManager news = factory.createNewsManager();
                // The finally block makes sure of disconnect even when newsRequest throws on a bad
                // filter after the connect.
                try {
                if (Example.connect(news))
                    news.request(newsRequest(1L, args), Example.listener(NewsRequestListener.class));
                } finally {
                    finish(news);
                }
                break;
            }
            case "news-subscribe": {
                NewsManager news = factory.createNewsManager();
                // Atomic because callback threads increment it while the main thread polls it.
                AtomicInteger updates = new AtomicInteger();
                NewsListener listener = Example.listener(NewsListener.class, (name, event) -> {
                    if (name.equals("onUpdate")) updates.incrementAndGet();
                });
                try {
                if (Example.connect(news)) {
                    news.subscribe(newsRequest(1L, args), listener);
                    // Waits until the wanted number of updates (default 1) has come, or 10 seconds
                    // have passed.
                    int wanted = Integer.parseInt(option(args, "updates", "1"));
                    long end = System.currentTimeMillis() + 10000;
                    while (updates.get() < wanted && System.currentTimeMillis() < end)
                        Thread.sleep(20);
                    // Unsubscribes by turn-around 1, the value the request was built with.
                    news.unsubscribe(1L, listener);
                    int before = updates.get();
                    Thread.sleep(Long.parseLong(option(args, "wait", "3000")));
                    // Only updates counted during the wait after unsubscribing are reported; for
                    // example, 2 before and 2 after prints 0.
                    System.out.println("updates after unsubscribe: " + (updates.get() - before));
                }
                } finally {
                    Example.disconnect(news);
                }
                break;
            }
            case "news-story": {
                NewsManager news = factory.createNewsManager();
                DefaultStoryRequest request = new DefaultStoryRequest(1L);
                // With no argument the story ID is null.
                request.setStoryID(args.length > 0 ? args[0] : null);
                if (Example.connect(news))
                    news.getStory(request, Example.listener(NewsRequestListener.class));
                finish(news);
                break;
            }
            case "analytics": {
                AnalyticsManager analytics = factory.createAnalyticsManager();
                if (Example.connect(analytics))
                    analytics.request(new DefaultAnalyticsRequest(query, 1L, ANALYTICS_REQUEST_FORMAT.JSON),
                            Example.listener(AnalyticsRequestListener.class));
                finish(analytics);
                break;
            }
            case "content": {
                ContentManager content = factory.createContentManager();
                if (Example.connect(content))
                    content.request(new DefaultContentRequest(query, 1L, CONTENT_REQUEST_FORMAT.JSON),
                            Example.listener(ContentRequestListener.class));
                finish(content);
                break;
            }
            case "proxy-analytics":
            case "proxy-content": {
                ProxyManager proxy = factory.createProxyManager();
                if (Example.connect(proxy)) {
                    // One proxy manager serves both jobs, and the job name picks the request type
                    // and listener.
                    if (job.equals("proxy-analytics"))
                        proxy.request(new DefaultAnalyticsRequest(query, 1L, ANALYTICS_REQUEST_FORMAT.JSON),
                                Example.listener(AnalyticsRequestListener.class));
                    else
                        proxy.request(new DefaultContentRequest(query, 1L, CONTENT_REQUEST_FORMAT.JSON),
                                Example.listener(ContentRequestListener.class));
                }
                finish(proxy);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }
    }

    /**
     * Waits first, so the request's callbacks print before disconnect starts.
     */
    private static void finish(ResourceManager manager) throws Exception {
        Example.awaitQuiet();
        Example.disconnect(manager);
    }

    /** A news request with the filters given as name=value arguments. */
    static NewsRequest newsRequest(Long turnAround, String[] args) {
        DefaultNewsRequest request = new DefaultNewsRequest(turnAround);
        for (String arg : args) {
            // The name is the text before the first "="; a flag without "=" is its own name.
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            // The value is everything after the first "="; for a flag, min clamps the start to the
            // length and the value is "". For example, "count=20" gives count and "20", and
            // "phrase" gives phrase and "".
            String value = arg.substring(Math.min(arg.length(), name.length() + 1));
            switch (name) {
                // Comma lists become lists, so "symbols=A,B" sets two symbols.
                case "symbols": request.setSymbols(Arrays.asList(value.split(","))); break;
                case "services": request.setServices(Arrays.asList(value.split(","))); break;
                case "categories": request.setCategories(Arrays.asList(value.split(","))); break;
                case "search": request.setSearch(value); break;
                case "fields": request.setSearchFields(NewsRequest.NEWS_SEARCH_FIELDS.valueOf(value)); break;
                case "count": request.setHeadlineCount(Integer.parseInt(value)); break;
                case "sort": request.setSortOrder(NewsRequest.NEWS_SORT_ORDER.valueOf(value)); break;
                case "begin": request.setBeginTime(millis(value)); break;
                case "end": request.setEndTime(millis(value)); break;
                case "days": request.setHeadlineDays(Integer.parseInt(value)); break;
                case "allwords": request.setMatchAllWords(true); break;
                case "phrase": request.setPhraseQuery(true); break;
                case "fulltext": request.setFullTextQuery(true); break;
                case "wholeword": request.setMatchWholeWord(true); break;
                case "matchcase": request.setMatchCase(true); break;
                case "allactions": request.setSubscribeAllActions(true); break;
                // Accepted so that the settings option reads do not count as unknown filters; they
                // do not change the request.
                case "wait": case "updates": break;
                default: throw new IllegalArgumentException("unknown filter: " + arg);
            }
        }
        return request;
    }

    private static long millis(String value) {
        // Digits only are taken as epoch milliseconds; otherwise a value with "T" is parsed as an
        // ISO local date-time and one without as a date at midnight, and both are read as UTC.
        if (value.matches("\\d+")) return Long.parseLong(value);
        LocalDateTime time = value.contains("T") ? LocalDateTime.parse(value) : LocalDate.parse(value).atStartOfDay();
        return time.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static String option(String[] args, String name, String dflt) {
        for (String arg : args)
            if (arg.startsWith(name + "=")) return arg.substring(name.length() + 1);
        return dflt;
    }
}
