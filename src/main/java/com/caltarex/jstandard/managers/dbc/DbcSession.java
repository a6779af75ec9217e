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

/**
 * This is an internal DbcAPI session class. This class
 * contains the internals of a single connection and
 * should be used by all classes which need only to
 * keep track of the current connection status.
 * 
 * 
 */
final class DbcSession {

	/**
	 * Logging facility
	 * 
	 */
	private static final Log log = LogFactory.getLog(DbcSession.class);

	/**
	 * DbcAPI TCP no delay.
	 * 
	 */
	protected static final String JSTANDARD_DBC_TCP_NODELAY = "jstandard.DBC.tcp.nodelay";

	/**
	 * DbcAPI manual connect flag.
	 * 
	 */
	protected static final String JSTANDARD_DBC_MANUAL_CONNECT = "jstandard.DBC.manualConnect";

	/**
	 * DbcAPI proxy version.
	 * 
	 */
	protected static final String JSTANDARD_DBC_PROXY_VERSION = "jstandard.DBC.proxyVersion";

	protected static final String JSTANDARD_DBC_EVENT_QUEUE_WAIT_TIMEOUT = "jstandard.DBC.eventQueueWaitTimeout";

	/**
	 * Proxy version used by default.
	 * 
	 */
	private int proxyVersion = 0x05;

	/**
	 * DBCAPI connection
	 * 
	 */
	private Pointer connection;

	/**
	 * DBCAPI event queue
	 * 
	 */
	private Pointer eventQueue;

	/**
	 * Is the connection established
	 */
	private boolean connected = false;

	/**
	 * Is the event queue iteration on
	 * 
	 */
	private boolean eventQueueOn = false;

	/**
	 * Event queue wait timeout
	 * 
	 */
	private int eventQueueTimeout = 0x0ea60;

	/**
	 * Connection settings used for the creation of the current session
	 * 
	 */
	private ConnectionSettings connectionSettings;

	/**
	 * Client event source
	 * 
	 */
	private String eventSource;

	/**
	 * Flags used for the connection.
	 * 
	 */
	private int flags;

	/**
	 * Contains host name to which is client connected or trying to connect.
	 */
	private String connectedHost;

	/**
	 * Private lock to maintain the connection integrity.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Read lock used to be locked when reading info in thread safe
	 * manner.
	 */
	private final Lock readLock = lock.readLock();

	/**
	 * Write lock used to be locked when setting info in thread safe
	 * manner.
	 */
	private final Lock writeLock = lock.writeLock();

	/**
	 * Default constructor which calls {@link DbcSession#createEvent()}
	 * method which will create notification event. The
	 * {@link DbcSession#connectionSettings} is set with provided
	 * {@link ConnectionSettings} which will be used to create the connection
	 * between client and server. The {@link DbcSession#eventSource} is set with
	 * provided <b>eventSource</b>. <br/>
	 * The {@link DbcSession#proxyVersion} is set by getting value from
	 * <b>ResourceConfig</b> by using key: <b>JSTANDARD_DBC_PROXY_VERSION</b>,
	 * and the {@link DbcSession#eventQueueTimeout} by using key:
	 * <b>JSTANDARD_DBC_EVENT_QUEUE_WAIT_TIMEOUT</b>.
	 * 
	 * @param connectionSettings
	 * @param eventSource
	 */
	public DbcSession(final ConnectionSettings connectionSettings,
			final String eventSource) {
		// Settings and event source are stored before createEvent runs; the constructor finishes
		// even if createEvent produces no event, leaving eventQueue null so that a later connect
		// throws.
		this.setConnectionSettings(connectionSettings);
		this.setEventSource(eventSource);

		// These two reads replace the field defaults (proxy version 0x05, timeout 0x0ea60 = 60000)
		// with the configured values.
		this.proxyVersion = ResourceConfig.getInstance().getInt(
				JSTANDARD_DBC_PROXY_VERSION);

		this.eventQueueTimeout = ResourceConfig.getInstance().getInt(
				JSTANDARD_DBC_EVENT_QUEUE_WAIT_TIMEOUT);
		this.createEvent();
	}

	/**
	 * Helper getter method for accesing the {@link ConnectionSettings}
	 * instance.
	 * 
	 * @return Returns the {@link ConnectionSettings} instance for current
	 *         <b>DbcSession</b> instance.
	 */
	public ConnectionSettings getConnectionSettings() {
		return this.connectionSettings;
	}

	/**
	 * Helper setter method for setting the {@link ConnectionSettings} instance.
	 * 
	 * @param connectionSettings
	 *            - {@link ConnectionSettings} instance used in creation of
	 *            {@link DbcSession} instance
	 */
	public void setConnectionSettings(final ConnectionSettings connectionSettings) {
		this.connectionSettings = connectionSettings;
	}

	/**
	 * Helper getter method for accesing the {@link Pointer} to connection to a
	 * server.
	 * 
	 * @return Returns {@link Pointer} instance to connection to a server.
	 */
	public Pointer getConnection() {
		return this.connection;
	}

	/**
	 * Helper setter method for setting the {@link Pointer} to connection to a
	 * server.
	 * 
	 * @param connection
	 *            - the {@link Pointer} to connection to a server.
	 */
	public void setConnection(final Pointer connection) {
		this.connection = connection;
	}

	/**
	 * Helper getter method for accesing the {@link Pointer} to event queue.
	 * 
	 * @return Returns {@link Pointer} instance to event queue.
	 */
	public Pointer getEventQueue() {
		return this.eventQueue;
	}

	/**
	 * Helper setter method for setting the {@link Pointer} to event queue.
	 * 
	 * @param eventQueue
	 *            - the {@link Pointer} to event queue.
	 */
	public void setEventQueue(final Pointer eventQueue) {
		this.eventQueue = eventQueue;
	}

	/**
	 * Helper getter method for accesing the current flags <b>value</b>.
	 * 
	 * @return Returns the current flags <b>value</b>.
	 */
	public int getFlags() {
		return this.flags;
	}

	/**
	 * Helper setter method for setting the current flags <b>value</b>.
	 * 
	 * @param flags
	 *            - the current flags <b>value</b>.
	 */
	public void setFlags(final int flags) {
		this.flags = flags;
	}

	/**
	 * Method for creating the notification event. The
	 * {@link DbcSession#setEventQueue(Pointer)} method will set the
	 * notification event value by {@link DbcSession#eventQueue}. Method also
	 * call {@link DbcSession#startEventQueue()} which will set event queue flag
	 * to on.
	 */
	private void createEvent() {
		// A null result is not treated as an error here: eventQueue stays null and isEventQueueOn
		// stays false.
		Pointer notificationEvent = PortLibThreadAPI.portapi
				.GetCreatePortableEvent(Pointer.NULL, false, false, null);
		if (notificationEvent != null) {
			// set the private notification event
			this.setEventQueue(notificationEvent);
			// change the notification event status to on
			this.startEventQueue();
			if (log.isDebugEnabled()) {
				log.debug("notification event successfully created.");
			}
		}
	}

	/**
	 * Method for creating the connection between client and server. This method
	 * will create new connection to a server previously setting all needed
	 * params, such are DBCAPI flags.
	 * 
	 * @param connectionType
	 *            - the connection type.
	 * @return Returns the connection status as <b>int</b> value.
	 * @throws ConnectionException
	 *             Exception is thrown in case of {@link DbcSession}'s
	 *             connection was not successfully created.
	 */
	public int connect(final int connectionType) throws ConnectionException {
		// Stays 0 when a connection is already held, so 0 means either "opened now" or "already
		// open".
		int connectStatus = 0;
		int proxyStatus = 0;
		PointerByReference dbcConnectionReference = new PointerByReference();

		// A connection is opened only while none is held. The handle is stored only after
		// DbcOpenConnection succeeds, so any failure below leaves it unset and the next call tries
		// again.
		if (getConnection() == null || getConnection() == Pointer.NULL) {

			// do proxy settings
			if (this.getConnectionSettings().getProxyHost() != null
					&& getConnectionSettings().getProxyUsername() != null
					&& getConnectionSettings().getProxyPassword() != null) {
				// The port is cast to short, so only its low 16 bits are passed; for example,
				// 50000 arrives as -15536, with the same bit pattern.
				proxyStatus = DbcAPI.dbcapi.DbcInitializeProxySettings(
						this.getConnectionSettings().getProxyHost(),
						(short) this.getConnectionSettings().getProxyPort(),
						this.proxyVersion, this.getConnectionSettings()
								.getProxyUsername(), this
								.getConnectionSettings().getProxyPassword());

				// The flags are assigned before proxyStatus is checked, so they stay set even when
				// the check below throws. Any value set here is nonzero, so the flags == 0 block
				// further down is skipped.
				if (ResourceConfig.getInstance().getBoolean(
						JSTANDARD_DBC_MANUAL_CONNECT)) {
					if (ResourceConfig.getInstance().getBoolean(
							JSTANDARD_DBC_TCP_NODELAY, false)) {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_SOCKS_PROXY | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_MANUAL_RECONNECT | "
									+ "DBCAPI_FLAG_TCP_NODELAY" + "\"");
						}
						// Differs from the non-manual value only by bit 0x1, and from the branch
						// without TCP_NODELAY only by bit 0x00010000.
						this.setFlags(0x81010007 | this.getConvertedFlags());
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_SOCKS_PROXY | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_MANUAL_RECONNECT" + "\"");
						}
						this.setFlags(0x81000007 | this.getConvertedFlags());
					}
				} else {
					if (ResourceConfig.getInstance().getBoolean(
							JSTANDARD_DBC_TCP_NODELAY, false)) {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_SOCKS_PROXY | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_TCP_NODELAY" + "\"");
						}
						this.setFlags(0x81010006 | this.getConvertedFlags());
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_USE_SOCKS_PROXY" + "\"");
						}
						// The base proxy value is 0x81000006. The non-proxy block below uses the
						// same values with 2 less, for example 0x81000004.
						this.setFlags(0x81000006 | this.getConvertedFlags());
					}
				}

				// print the proxy status error if proxy settings was failed and throw exception
				if (proxyStatus != 0) {
					if (log.isErrorEnabled()) {
						log.error("DbcInitializeProxySettings failed with code: "
								+ proxyStatus);
					}
					throw new ConnectionException(
							"DbcInitializeProxySettings failed with code: "
									+ proxyStatus, proxyStatus);
				}	
				// print the proxy status success if proxy settings was successfully done
				else {
					if (log.isDebugEnabled()) {
						log.debug("DbcInitializeProxySettings succeded with code: "
								+ proxyStatus);
					}
				}
			}

			// test connection members
			if (this.getConnectionSettings().getHost() == null
					|| this.getConnectionSettings().getUsername() == null
					|| this.getConnectionSettings().getPassword() == null
					|| this.getEventQueue() == null) {
				throw new ConnectionException(
						"One of the DbcOpenConnection parameter is not initialized properly(host, username, password or event).");
			}

			// check flags status and set needed flags
			// if flags have 0 values
			if (this.getFlags() == 0) {
				if (ResourceConfig.getInstance().getBoolean(
						JSTANDARD_DBC_MANUAL_CONNECT)) {
					if (ResourceConfig.getInstance().getBoolean(
							JSTANDARD_DBC_TCP_NODELAY, false)) {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_MANUAL_RECONNECT | "
									+ "DBCAPI_FLAG_TCP_NODELAY" + "\"");
						}
						this.setFlags(0x81010005 | this.getConvertedFlags());
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_MANUAL_RECONNECT" + "\"");
						}
						this.setFlags(0x81000005 | this.getConvertedFlags());
					}
				} else {
					if (ResourceConfig.getInstance().getBoolean(
							JSTANDARD_DBC_TCP_NODELAY, false)) {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX | "
									+ "DBCAPI_FLAG_TCP_NODELAY" + "\"");
						}
						this.setFlags(0x81010004 | this.getConvertedFlags());
					} else {
						if (log.isDebugEnabled()) {
							log.debug("Setting up flags with: "
									+ "\""
									+ "DBCAPI_FLAG_REMOTEDM | "
									+ "DBCAPI_FLAG_WINROSMT | "
									+ "DBCAPI_FLAG_USE_DM_MESSAGE_EX "
									+ "\"");
						}
						this.setFlags(0x81000004 | this.getConvertedFlags());
					}
				}
			}

			// setting up the connection timeout
			int setTimeoutStatus = DbcAPI.dbcapi
					.DbcSetConnectionTimeout(connectionSettings
							.getConnectionTimeout());
			// print the setting timeout error if connection timeout was failed and throw exception
			if (setTimeoutStatus != 0) {
				if (log.isErrorEnabled()) {
					log.error("DbcSetConnectionTimeout failed with code: "
							+ setTimeoutStatus);
				}
				throw new ConnectionException(
						"DbcSetConnectionTimeout failed with code: "
								+ setTimeoutStatus, setTimeoutStatus);
			}

			// The new handle is returned through dbcConnectionReference, and the event queue is
			// passed so that the connection can signal it.
			connectStatus = DbcAPI.dbcapi.DbcOpenConnection(this
					.getConnectionSettings().getHost(), this
					.getConnectionSettings().getUsername(), this
					.getConnectionSettings().getPassword(), connectionType,
					dbcConnectionReference, this.getEventQueue(),
					Pointer.NULL, 0, this.getFlags());
			// print connect error if connection was failed and throw exception
			if (connectStatus != 0) {
				if (log.isErrorEnabled()) {
					log.error("DbcOpenConnection failed with code: "
							+ connectStatus);
				}
				throw new ConnectionException(
						"DbcOpenConnection failed with code: " + connectStatus,
						connectStatus);
			}
			// print connect status value if connection was successfully created
			else {
				if (log.isDebugEnabled()) {
					log.debug("DbcOpenConnection succeded with code: "
							+ connectStatus);
				}
			}
			// set the current connection which is referenced by
			// dbcConnectionReference variable
			this.setConnection(dbcConnectionReference.getValue());
		}

		return connectStatus;
	}

	/**
	 * Method for translation of flags to flags values which are set prior to
	 * the connecting to a server.
	 * 
	 * @return Returns int value of converted flags value.
	 */
	private int getConvertedFlags() {
		int retFlags = 0;

		// Throws NullPointerException if connectionSettings is null.
		int flags = this.connectionSettings.getFlags();

		// All bits of the DEPTH_EX code must be present, not just any one of them. When they are,
		// 0x20 is added to the flags handed to DbcOpenConnection.
		if ((flags & ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX
				.getCode()) == ConnectionFlags.CONNECTION_FLAGS.DBCAPI_FLAG_DEPTH_EX
				.getCode()) {
			retFlags = retFlags | 0x20;
		}

		return retFlags;
	}

	/**
	 * Method for setting the connection status flag.
	 * 
	 * @param connected
	 *            - <b>true</b> if connected.
	 */
	public void setConnected(final boolean connected) {
		// Only the connected flag is guarded by this lock. The other fields, including
		// eventQueueOn, are read and written without it.
		this.writeLock.lock();
		try {
			this.connected = connected;
		} finally {
			this.writeLock.unlock();
		}
	}

	/**
	 * Method for getting the connection status flag.
	 * 
	 * @return Returns <b>true</b> if connected.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		this.readLock.lock();
		try {
			// The value is copied while the read lock is held and returned after the lock is
			// released.
			isConnected = this.connected;
		} finally {
			this.readLock.unlock();
		}
		return isConnected;
	}

	/**
	 * Helper method for changing the event queue flag.
	 */
	protected void startEventQueue() {
		this.eventQueueOn = true;
	}

	/**
	 * Helper method for changing the event queue flag.
	 */
	public void stopEventQueue() {
		this.eventQueueOn = false;
	}

	/**
	 * Method for getting the event queue flag.
	 * 
	 * @return Returns <b>true</b> if event queue flag is on.
	 */
	public boolean isEventQueueOn() {
		return this.eventQueueOn;
	}

	/**
	 * Helper setter method for setting the event queue wait timeout.
	 * 
	 * @param eventQueueTimeout
	 *            - the event queue wait timeout value.
	 */
	public void setEventQueueTimeout(int eventQueueTimeout) {
		this.eventQueueTimeout = eventQueueTimeout;
	}

	/**
	 * Helper getter method for getting the event queue wait timeout.
	 * 
	 * @return Returns event queue wait timeout value.
	 */
	public int getEventQueueTimeout() {
		return this.eventQueueTimeout;
	}

	/**
	 * Helper setter method for setting the event source value.
	 * 
	 * @param eventSource
	 *            - the event source value.
	 */
	public void setEventSource(String eventSource) {
		this.eventSource = eventSource;
	}

	/**
	 * Helper getter method for getting the current event source.
	 * 
	 * @return Returns current event source.
	 */
	public String getEventSource() {
		return this.eventSource;
	}

	/**
	 * Helper getter method which returns host on which is {@link DbcSession}
	 * connected or trying to connect.
	 * 
	 * @return Host on which is {@link DbcSession} connected or trying to
	 *         connect.
	 */
	public String getConnectedHost() {
		return this.connectedHost;
	}

	/**
	 * Helper setter method which sets host {@link DbcSession} trying to connect
	 * to.
	 * 
	 * @param connectedHost
	 *            - host name.
	 */
	public void setConnectedHost(String connectedHost) {
		this.connectedHost = connectedHost;
	}
}
