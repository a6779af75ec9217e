/*
 * Runs the job named on the command line by handing it to a per-area job class, and supplies the
 * helpers those classes share: connecting and disconnecting a manager, waiting for callbacks to
 * stop, and dynamic-proxy listeners that print each callback. The listeners and the waits share
 * the volatile lastCallback time. Each proxied callback stamps it, and connect and awaitQuiet
 * reset it and then poll it, so a wait ends soon after callbacks pause. A job is expected to
 * connect, send its requests, then call awaitQuiet and disconnect. dump renders events recursively
 * through arrays, maps, iterables and the getters of the library's classes.
 */
package com.caltarex.jstandard.example;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.managers.ResourceManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * The example program: gets the real factory, creates a manager, connects it to the stand-ins,
 * runs the job named on the command line and prints every listener callback with its event's
 * values, then disconnects and exits.
 *
 * Usage: Example JOB [ARGS...]; the connection comes from the system properties example.host,
 * example.port, example.user and example.password. Run "Example help" for the jobs.
 */
public class Example {

    /**
     * Written on callback threads by the proxy listener and read by the polling loops on the main
     * thread; volatile so each new stamp is seen by those loops.
     */
    private static volatile long lastCallback = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        String job = args.length > 0 ? args[0] : "help";
        // Gives an empty array when there are no arguments instead of throwing; for example,
        // ["depth-info","IBM"] becomes ["IBM"].
        String[] jobArgs = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        int code = 0;
        try {
            // Only the text before the first hyphen picks the job class, and the full name is
            // passed on so that class can choose its case: "depth-info" goes to DepthJobs, and
            // "help" or an unknown prefix prints the list.
            switch (job.split("-")[0]) {
                case "connect": connect(jobArgs); break;
                case "quote": QuoteJobs.run(job, jobArgs); break;
                case "depth": DepthJobs.run(job, jobArgs); break;
                case "history": case "tick": HistoryJobs.run(job, jobArgs); break;
                case "news": case "analytics": case "content": case "proxy": NewsJobs.run(job, jobArgs); break;
                case "greeks": GreeksJobs.run(job, jobArgs); break;
                case "lw": LightWeightJobs.run(job, jobArgs); break;
                default:
                    System.out.println("jobs: connect KIND, quote-*, depth-*, history-*, tick-*, news-*, analytics, content, proxy-*, greeks-*, lw-* (see README.md)");
            }
        } catch (Exception e) {
            // Any exception, including the IllegalArgumentException the job classes throw for
            // unknown names, is printed and makes the exit code 1.
            System.out.println("exception: " + e);
            code = 1;
        }
        // The LIGHTWEIGHT managers' worker threads are not daemons.
        System.exit(code);
    }

    /** connect KIND: connect a DBC manager of that kind (quote, depth, history, tick, analytics, content, news, proxy), print its status, disconnect. */
    static void connect(String[] args) throws Exception {
        ResourceManagerFactory factory = ResourceManagerFactory.getFactory();
        String kind = args.length > 0 ? args[0] : "quote";
        ResourceManager manager;
        switch (kind) {
            case "depth": manager = factory.createMarketDepthManager(); break;
            case "history": manager = factory.createHistoryManager(); break;
            case "tick": manager = factory.createTickHistoryManager(); break;
            case "analytics": manager = factory.createAnalyticsManager(); break;
            case "content": manager = factory.createContentManager(); break;
            case "news": manager = factory.createNewsManager(); break;
            case "proxy": manager = factory.createProxyManager(); break;
            // Any kind not listed, "quote" included, gets a quote manager.
            default: manager = factory.createQuoteManager();
        }
        // getStatus is asked only after a successful connect, but disconnect runs either way.
        if (connect(manager)) {
            ResourceStatus status = manager.getStatus();
            System.out.println("getStatus: " + dump(status));
        }
        disconnect(manager);
    }

    /** Connects with the settings given by the system properties; true once onConnected came. */
    static boolean connect(ResourceManager manager) throws Exception {
        // A one-element array, because the lambda can only capture effectively final variables yet
        // must record the result.
        final boolean[] connected = new boolean[1];
        ConnectionListener listener = listener(ConnectionListener.class, (name, event) -> {
            if (name.equals("onConnected")) connected[0] = true;
        });
        manager.connect(settings(), listener);
        long end = System.currentTimeMillis() + 10000;
        lastCallback = System.currentTimeMillis();
        // Waits at most 10 seconds overall, and gives up sooner once 3 seconds pass with no
        // callback of any kind; lastCallback is reset just before, so time spent before the wait
        // is not counted. For example, a refusal callback after 1 second followed by silence
        // returns false at about 4 seconds.
        while (!connected[0] && System.currentTimeMillis() < end && System.currentTimeMillis() - lastCallback < 3000)
            Thread.sleep(50);
        return connected[0];
    }

    /**
     * Waiting after disconnect lets the disconnect callbacks print before the next step or before
     * main calls System.exit.
     */
    static void disconnect(ResourceManager manager) throws Exception {
        manager.disconnect();
        awaitQuiet();
    }

    static ConnectionSettings settings() {
        String host = System.getProperty("example.host", "localhost");
        String user = System.getProperty("example.user", "demo");
        String password = System.getProperty("example.password", "demo");
        String port = System.getProperty("example.port");
        // Without example.port the three-argument constructor is used and the port is left to the
        // library; a non-numeric port throws NumberFormatException.
        return port == null ? new ConnectionSettings(host, user, password)
                : new ConnectionSettings(host, Integer.parseInt(port), user, password);
    }

    /** Waits until no callback came for a second (at most 15 seconds). */
    static void awaitQuiet() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Resetting the stamp first means the wait always lasts at least about one second, even if
        // no callback is pending.
        lastCallback = System.currentTimeMillis();
        while (System.currentTimeMillis() - lastCallback < 1000 && System.currentTimeMillis() < end)
            Thread.sleep(50);
    }

    /**
     * Lets a caller react to a callback's name and first argument after it has been printed and
     * stamped.
     */
    interface Callback {
        void on(String name, Object event);
    }

    /** A listener that prints every callback with the values of its event. */
    static <T> T listener(Class<T> type) {
        return listener(type, null);
    }

    static <T> T listener(Class<T> type, Callback also) {
        // Dynamic proxies route only equals, hashCode and toString from Object here; they are
        // answered by identity and by the interface's simple name, so they neither print nor stamp
        // lastCallback.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Only the first argument is taken as the event; a callback without arguments prints
            // null.
            Object event = args == null || args.length == 0 ? null : args[0];
            // Callbacks from several threads build and print their lines one at a time.
            synchronized (Example.class) {
                System.out.println(type.getSimpleName() + "." + method.getName() + ": " + dump(event));
            }
            lastCallback = System.currentTimeMillis();
            if (also != null) also.on(method.getName(), event);
            return null;
        }));
    }

    /** The values of an object: its getters for the library's own classes, else its text. */
    static String dump(Object value) {
        return dump(value, 0);
    }

    /**
     * depth counts nesting levels; past 3 levels objects are shown by their text, which bounds the
     * recursion through getters that lead back into library objects.
     */
    private static String dump(Object value, int depth) {
        if (value == null) return "null";
        // java.lang.reflect.Array also reads primitive arrays, which cannot be cast to Object[].
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++)
                sb.append(i > 0 ? ", " : "").append(dump(Array.get(value, i), depth + 1));
            return sb.append("]").toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            // The separator test relies on the opening brace: the length is 1 until the first
            // entry is appended.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append("=").append(dump(e.getValue(), depth + 1));
            return sb.append("}").toString();
        }
        // A quote is shown by its getters (symbol and fields), not by its field items.
        if (value instanceof Iterable && !(value instanceof com.caltarex.jstandard.beans.quote.Quote)) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (Iterable<?>) value)
                sb.append(sb.length() > 1 ? ", " : "").append(dump(o, depth + 1));
            return sb.append("]").toString();
        }
        if (!value.getClass().getName().startsWith("com.caltarex.jstandard") || value instanceof Enum || depth > 3)
            return String.valueOf(value);
        StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append("{");
        // getMethods returns the public methods, inherited ones included, in no specified order,
        // so the order of the printed values may differ between runs.
        for (Method m : value.getClass().getMethods()) {
            String name = m.getName();
            // Only public, non-static, parameterless get or is methods not declared by Object are
            // called; getSource is left out by name.
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                    || name.equals("getSource") || !(name.startsWith("get") || name.startsWith("is")) || name.length() < 3)
                continue;
            try {
                // Needed to call public methods declared in non-public classes; invoke may still
                // throw.
                m.setAccessible(true);
                String text = dump(m.invoke(value), depth + 1);
                sb.append(" ").append(name).append("=").append(text);
            } catch (Exception e) {
                // For an InvocationTargetException the getter's own exception is shown, as
                // "name=!exception".
                sb.append(" ").append(name).append("=!").append(e.getCause() != null ? e.getCause() : e);
            }
        }
        // The result reads like "ClassName{ getSymbol=MSFT isOpen=true }".
        return sb.append(" }").toString();
    }
}
