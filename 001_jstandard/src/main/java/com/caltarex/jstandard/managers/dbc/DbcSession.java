/*
 * Holds the state of one native DBC connection: the settings it opens with, the native connection
 * and notification-event handles, the flag word passed to the native open call, and a connected
 * flag. The constructor loads the proxy version and event-queue timeout from ResourceConfig, then
 * creates the notification event, which connect() later requires. connect() optionally sets up
 * proxy settings, picks a flag word from the manualConnect and tcp.nodelay settings plus converted
 * settings flags, and opens the connection once, storing the returned handle. Only the connected
 * flag is guarded by the read-write lock; the other fields are read and written without it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionFlags;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class DbcSession {
    private static final Log log = LogFactory.getLog(DbcSession.class);

    /**
     * The default of 5 is replaced in the constructor by jstandard.DBC.proxyVersion and is passed
     * only to the native proxy setup.
     */
    private int proxyVersion = 5;

    /**
     * Native handle filled by connect(); null or Pointer.NULL means nothing is open yet, so
     * connect() will try to open one.
     */
    private Pointer connection;

    /**
     * Native notification event created in the constructor; it stays null if creation returned
     * null, which makes connect() throw.
     */
    private Pointer eventQueue;

    private boolean connected = false;

    private boolean eventQueueOn = false;

    /**
     * The default is replaced in the constructor by jstandard.DBC.eventQueueWaitTimeout; this
     * class only stores the value.
     */
    private int eventQueueTimeout = 60000;

    private ConnectionSettings connectionSettings;

    private String eventSource;

    /**
     * Flag word for DbcOpenConnection; 0 means none chosen yet, so connect() computes one, while a
     * nonzero value set earlier is kept outside the proxy branch.
     */
    private int flags;

    private String connectedHost;
    /**
     * Guards only the connected field: many threads may read it at once, while setConnected takes
     * exclusive access.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock readLock = lock.readLock();
    private final Lock writeLock = lock.writeLock();

    public DbcSession(final ConnectionSettings connectionSettings, final String eventSource) {
        setConnectionSettings(connectionSettings);
        setEventSource(eventSource);
        // Both config reads overwrite the field initializers before createEvent() runs.
        proxyVersion = ResourceConfig.getInstance().getInt("jstandard.DBC.proxyVersion");
        eventQueueTimeout = ResourceConfig.getInstance().getInt("jstandard.DBC.eventQueueWaitTimeout");
        createEvent();
    }

    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }

    public void setConnectionSettings(final ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    public Pointer getConnection() {
        return connection;
    }

    public void setConnection(Pointer connection) {
        this.connection = connection;
    }

    public Pointer getEventQueue() {
        return eventQueue;
    }

    public void setEventQueue(Pointer eventQueue) {
        this.eventQueue = eventQueue;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    /**
     * Asks the native port library for a new event; on success it stores the event and marks the
     * queue on, and on a null result it does neither, leaving eventQueue null and eventQueueOn
     * false.
     */
    private void createEvent() {
        final Pointer notificationEvent =
                PortLibThreadAPI.portapi.GetCreatePortableEvent(Pointer.NULL, false, false, null);

        if (notificationEvent != null) {
            setEventQueue(notificationEvent);
            startEventQueue();
            if (log.isDebugEnabled()) {
                log.debug("notification event successfully created.");
            }
        }
    }

    /**
     * Opens the native connection only when none is held; if one exists it returns 0 without
     * touching proxy settings or flags. Any nonzero native status is thrown as a
     * ConnectionException carrying that code, so a returned value is always 0.
     */
    public int connect(final int connectionType) throws ConnectionException {
        int connectStatus = 0;

        int proxyStatus = 0;

        final PointerByReference dbcConnectionReference = new PointerByReference();

        if (getConnection() == null || getConnection() == Pointer.NULL) {

            // Proxy setup runs only when the proxy host, username and password are all non-null;
            // if any one is missing, it is skipped.
            if (getConnectionSettings().getProxyHost() != null
                    && getConnectionSettings().getProxyUsername() != null && getConnectionSettings()
                            .getProxyPassword() != null) {
                // The port is cast to short, so ports above 32767 reach the native call as
                // negative values with the same low 16 bits.
                proxyStatus =
                        DbcAPI.dbcapi.DbcInitializeProxySettings(getConnectionSettings().getProxyHost(),
                                (short) getConnectionSettings().getProxyPort(), proxyVersion,
                                getConnectionSettings().getProxyUsername(), getConnectionSettings().getProxyPassword());

                // In this branch the flag word is always overwritten, even after an earlier
                // setFlags; each constant is ORed with getConvertedFlags(), e.g. 0x81000006 with
                // DEPTH_EX set becomes 0x81000026.
                if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.manualConnect")) {

                    if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.tcp.nodelay", false)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT | DBCAPI_FLAG_TCP_NODELAY\"");
                        }
                        setFlags(0x81010007 | getConvertedFlags());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT\"");
                        }
                        setFlags(0x81000007 | getConvertedFlags());
                    }

                } else {

                    if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.tcp.nodelay", false)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_SOCKS_PROXY | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_TCP_NODELAY\"");
                        }
                        setFlags(0x81010006 | getConvertedFlags());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_USE_SOCKS_PROXY\"");
                        }
                        setFlags(0x81000006 | getConvertedFlags());
                    }

                }

                // The status is checked only after the flags are chosen, so the proxy flag word
                // stays stored even when this throws.
                if (proxyStatus != 0) {
                    if (log.isErrorEnabled()) {
                        log.error("DbcInitializeProxySettings failed with code: " + proxyStatus);
                    }
                    throw new ConnectionException("DbcInitializeProxySettings failed with code: " + proxyStatus,
                            proxyStatus);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("DbcInitializeProxySettings succeded with code: " + proxyStatus);
                    }
                }
            }

            // Checked after proxy setup, so DbcInitializeProxySettings may already have run when
            // this throws; a null event from the constructor also ends here.
            if (getConnectionSettings().getHost() == null || getConnectionSettings().getUsername() == null
                    || getConnectionSettings().getPassword() == null || getEventQueue() == null) {
                throw new ConnectionException(
                        "One of the DbcOpenConnection parameter is not initialized properly(host, username, password or event).");
            }

            // A nonzero value from proxy setup or an earlier setFlags call is used as is;
            // otherwise the same manualConnect and tcp.nodelay choice picks one of four non-proxy
            // constants.
            if (getFlags() == 0) {

                if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.manualConnect")) {

                    if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.tcp.nodelay", false)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT | DBCAPI_FLAG_TCP_NODELAY\"");
                        }
                        setFlags(0x81010005 | getConvertedFlags());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_MANUAL_RECONNECT\"");
                        }
                        setFlags(0x81000005 | getConvertedFlags());
                    }
                } else {

                    if (ResourceConfig.getInstance().getBoolean("jstandard.DBC.tcp.nodelay", false)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX | DBCAPI_FLAG_TCP_NODELAY\"");
                        }
                        setFlags(0x81010004 | getConvertedFlags());
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Setting up flags with: \"DBCAPI_FLAG_REMOTEDM | DBCAPI_FLAG_WINROSMT | DBCAPI_FLAG_USE_DM_MESSAGE_EX \"");
                        }
                        setFlags(0x81000004 | getConvertedFlags());
                    }
                }
            }

            // The new handle comes back through dbcConnectionReference, while the return value
            // carries only the status.
            connectStatus =
                    DbcAPI.dbcapi.DbcOpenConnection(getConnectionSettings().getHost(), getConnectionSettings()
                            .getUsername(), getConnectionSettings().getPassword(), connectionType,
                            dbcConnectionReference, getEventQueue(), Pointer.NULL, 0, getFlags());

            if (connectStatus != 0) {
                if (log.isErrorEnabled()) {
                    log.error("DbcOpenConnection failed with code: " + connectStatus);
                }
                throw new ConnectionException("DbcOpenConnection failed with code: " + connectStatus, connectStatus);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("DbcOpenConnection succeded with code: " + connectStatus);
                }
            }

            // Stored only after a zero status, so a failed open leaves connection unset and the
            // next connect() tries again.
            setConnection(dbcConnectionReference.getValue());

        }
        return connectStatus;
    }

    // Translates connection setting flags into native connection flags.
    private int getConvertedFlags() {
        // Every bit of the DEPTH_EX code must be set in the settings flags, not just some, before
        // 0x20 is added; no other settings flag is translated, so the result is 0 or 0x20.
        int retFlags = 0;
        final int flags = connectionSettings.getFlags();

        if ((flags & ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX.getCode())
                == ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX.getCode()) {
            retFlags |= 0x20;
        }

        return retFlags;
    }

    /**
     * Setting this opens or closes nothing native; it only records state for isConnected().
     */
    public void setConnected(final boolean connected) {

        writeLock.lock();
        try {
            this.connected = connected;
        } finally {
            writeLock.unlock();
        }

    }

    public boolean isConnected() {
        boolean isConnected = false;

        readLock.lock();
        try {
            isConnected = connected;
        } finally {
            readLock.unlock();
        }

        return isConnected;
    }

    /**
     * Only flips a field, with no locking and no native call; the constructor calls it once the
     * event exists.
     */
    protected void startEventQueue() {
        eventQueueOn = true;
    }

    public void stopEventQueue() {
        eventQueueOn = false;
    }

    public boolean isEventQueueOn() {
        return eventQueueOn;
    }

    /**
     * Stored for callers to read; nothing in this class waits on it.
     */
    public void setEventQueueTimeout(final int eventQueueTimeout) {
        this.eventQueueTimeout = eventQueueTimeout;
    }

    public int getEventQueueTimeout() {
        return eventQueueTimeout;
    }

    public void setEventSource(final String eventSource) {
        this.eventSource = eventSource;
    }

    public String getEventSource() {
        return eventSource;
    }

    public String getConnectedHost() {
        return connectedHost;
    }

    public void setConnectedHost(final String connectedHost) {
        this.connectedHost = connectedHost;
    }

}
