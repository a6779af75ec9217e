package com.caltarex.jstandard;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.managers.ResourceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Test helper: listeners that record every callback (method name and event), and waits for them.
 */
public class Recorder {

    public static final class Call {
        public final String method;
        public final Object event;

        Call(String method, Object event) {
            this.method = method;
            this.event = event;
        }

        @Override
        public String toString() {
            return method + ":" + event;
        }
    }

    private final List<Call> calls = new ArrayList<>();

    /** A listener of the type whose every callback is recorded here. */
    public <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            synchronized (calls) {
                calls.add(new Call(method.getName(), args == null || args.length == 0 ? null : args[0]));
                calls.notifyAll();
            }
            return null;
        }));
    }

    /** The events of every call of that name so far. */
    @SuppressWarnings("unchecked")
    public <E> List<E> events(String method) {
        List<E> out = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls)
                if (c.method.equals(method)) out.add((E) c.event);
        }
        return out;
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Waits until count calls of that name came; returns the first one's event, or null. */
    public <E> E await(String method, int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (calls) {
            while (events(method).size() < count && System.currentTimeMillis() < end)
                calls.wait(Math.max(1, end - System.currentTimeMillis()));
            List<E> found = events(method);
            return found.size() >= count ? found.get(0) : null;
        }
    }

    public <E> E await(String method) throws InterruptedException {
        return await(method, 1, 10000);
    }

    /** Waits until no callback came for the given time. */
    public void quiet(long millis) throws InterruptedException {
        int seen = -1;
        while (seen != calls().size()) {
            seen = calls().size();
            Thread.sleep(millis);
        }
    }

    /** Connects a DBC manager to the native stand-in as the sample data's user; fails unless onConnected came. */
    public static Recorder connect(ResourceManager manager) throws Exception {
        Recorder connection = new Recorder();
        manager.connect(new ConnectionSettings("localhost", "demo", "demo"), connection.listener(ConnectionListener.class));
        assertNotNull("onConnected " + connection.calls(), connection.await("onConnected"));
        return connection;
    }
}
