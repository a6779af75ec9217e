/*
 * Combines the connect and error callbacks of several DbcTickHistoryManager instances, keyed by
 * source name, into one connection outcome for a single ConnectionListener. connect marks the
 * named source's session as connected. Once every registered session reports connected, it joins
 * their hosts into one comma-separated list, stores that list on every session and fires
 * onConnected. error holds back a failing source's status in the errors map while another source
 * is still neither connected nor failed. When none are left, it reports every held status and
 * calls closeConnections, which tears sessions down and clears the held errors. A listener must be
 * set before any callback arrives, because each report calls getConnectionListener() without a
 * null check.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MultiTickHistoryConnections {

	private static final Log log = LogFactory.getLog(MultiTickHistoryConnections.class);
	/**
	 * Registered managers keyed by source name. connect and error compare keys ignoring case while
	 * iterating, but error's first lookup uses an exact-case get.
	 */
	Map<String, DbcTickHistoryManager> managers;
	private ConnectionListener connectionListener;
	/**
	 * Statuses held back per source while other sources are still connecting. Cleared by
	 * closeConnections or clearErrorsMap.
	 */
	private Map<String, Integer> errors;

	protected MultiTickHistoryConnections() {
		managers = new ConcurrentHashMap<String, DbcTickHistoryManager>();
		errors = new ConcurrentHashMap<String, Integer>();
	}

	/**
	 * Only the entry whose key matches source ignoring case is marked connected, but the count
	 * covers all sessions. A manager with a null session is never counted, so onConnected cannot
	 * fire while any session is null.
	 */
	protected synchronized void connect(String source, boolean manualConnect) {
		int noOfManagersConnected = 0;

		for (String sourceKey : managers.keySet()) {
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if (sourceKey.equalsIgnoreCase(source) && dbcTickHistoryManager != null) {
				if(dbcTickHistoryManager.session !=null && !dbcTickHistoryManager.session.isConnected()){
					dbcTickHistoryManager.session.setConnected(true);
					if (log.isDebugEnabled()) {
						log.debug("connected for source:" + source);
					}
				}
			}

			if(dbcTickHistoryManager.session !=null && dbcTickHistoryManager.session.isConnected()){
				noOfManagersConnected++;
			}
		}

		// An error held earlier fails the whole group even though this source just connected. Each
		// held status is reported, then closeConnections runs and clears the map.
		if (!errors.isEmpty()) {
			if (log.isDebugEnabled()) {
				log.debug("Due to errors closing tick connections:" + source);
			}

			for (String sourceKey : errors.keySet()) {
				Integer iStatus = errors.get(sourceKey);

				ConnectionException connectionException = new ConnectionException(
						"Could not connect with the error status:" + iStatus,
						iStatus);

				ConnectionEvent connectedEvent = new DbcConnectionEvent(
						DbcTickHistoryManager.EVENT_SOURCE,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus),
						connectionException);

				getConnectionListener().onError(connectedEvent);
			}

			closeConnections(source, manualConnect);

		} else {
				// With three managers, the first two connect calls only count. The third finds all
				// three connected and fires a single onConnected.
				if (noOfManagersConnected == managers.size()) {
					StringBuilder connectedHosts = new StringBuilder();
				for (String sourceKey : managers.keySet()) {
						DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
						// The separator goes in whenever text already precedes, so hosts a and b
						// give "a, b".
						if (connectedHosts.length() > 0) {
							connectedHosts.append(", ");
						}

						if (dbcTickHistoryManager != null && dbcTickHistoryManager.getConnectedHost() != null)
							connectedHosts.append(dbcTickHistoryManager.getConnectedHost());
					}
				// Every session receives the same joined list, not just its own host.
				for (String sourceKey : managers.keySet()) {
						DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
					if(dbcTickHistoryManager.session !=null)
						dbcTickHistoryManager.session.setConnectedHost(connectedHosts.toString());
					}

					ConnectionEvent connectedEvent = new DbcConnectionEvent(
							DbcTickHistoryManager.EVENT_SOURCE, StatusEnum.TYPE.SUCCESS,
							DbcCodes.DBCAPI.SUCCESS, connectedHosts == null ? null : connectedHosts.toString());

					getConnectionListener().onConnected(connectedEvent);

					connectedHosts = null;
				}
			}
	}

	/**
	 * Runs the same all-connected check and success event as connect's success branch. It does not
	 * mark any session connected and ignores held errors.
	 */
	protected synchronized void notifyConnected() {
		int noOfManagersConnected = 0;

		for (String sourceKey : managers.keySet()) {
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(dbcTickHistoryManager.session !=null && dbcTickHistoryManager.session.isConnected()){
				noOfManagersConnected++;
			}
		}

		if (noOfManagersConnected == managers.size()) {
			StringBuilder connectedHosts = new StringBuilder();
			for (String sourceKey : managers.keySet()) {
				DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
				if (connectedHosts.length() > 0) {
					connectedHosts.append(", ");
				}

				if (dbcTickHistoryManager != null && dbcTickHistoryManager.getConnectedHost() != null)
					connectedHosts.append(dbcTickHistoryManager.getConnectedHost());
			}
			for (String sourceKey : managers.keySet()) {
				DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
				if (dbcTickHistoryManager.session != null)
					dbcTickHistoryManager.session.setConnectedHost(connectedHosts.toString());
			}

			ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE,
					StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS,
					connectedHosts == null ? null : connectedHosts.toString());

			getConnectionListener().onConnected(connectedEvent);

			connectedHosts = null;
		}
	}

	/**
	 * Counts sessions whose native event queue pointer is not Pointer.NULL. If there are none,
	 * nothing is closed and only the held errors are cleared.
	 */
	protected synchronized void closeConnections(String source, boolean manualConnect) {

		int noOfManagersConnected = 0;
		for (String sourceKey : managers.keySet()) {
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if(dbcTickHistoryManager.session!= null && dbcTickHistoryManager.session.getEventQueue()!=Pointer.NULL){
				noOfManagersConnected++;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("managers connected:" + noOfManagersConnected);
		}

		if (noOfManagersConnected > 0) {

			int size = managers.size();
			int x = 0;
			for (String sourceKey : managers.keySet()) {
				DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
				if(dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue()!=Pointer.NULL){
					// A manual close drops pending requests and request listeners for every active
					// session. Otherwise only the named source is marked disconnected and the
					// other sessions are left alone.
					if (manualConnect) {
						dbcTickHistoryManager.clearRequestList();
						dbcTickHistoryManager.clearRequestListenerList();
					} else {
						if (sourceKey.equalsIgnoreCase(source))
						dbcTickHistoryManager.session.setConnected(false);
					}
				}

				// x counts keys visited, so only the last key in iteration passes true to
				// closeConnectionForSession and earlier ones pass false. ConcurrentHashMap
				// iteration order is not insertion order, so which manager is last depends on
				// hashing. If the last one has no event queue, none receives true.
				x++;
				if (manualConnect) {
					if (x == size) {
						if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
							if (log.isInfoEnabled()) {
								log.info("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with true");
							}

							dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
								public void cleanUp() {
									dbcTickHistoryManager.closeConnectionForSession(true, DbcTickHistoryManager.EVENT_SOURCE);
								}
							});
						}
					} else {
						if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
							if (log.isInfoEnabled()) {
								log.info("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with false");
							}

							dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
								public void cleanUp() {
									dbcTickHistoryManager.closeConnectionForSession(false,	DbcTickHistoryManager.EVENT_SOURCE);
								}
							});
						}
					}
				}
		}
	}
		// Cleared even when nothing was closed, so the next error call starts with no held
		// statuses.
		errors.clear();
	}

	/**
	 * Not synchronized. Interrupts every manager that has a session, whatever its connection
	 * state, and passes no cleanup callback.
	 */
	protected void stopEventQueue() {
		for (String sourceKey : managers.keySet()) {
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
				if (log.isInfoEnabled()) {
					log.info("Calling interruptAndWait inside stopEventQueue from MultiTickHistoryManager");
				}
				dbcTickHistoryManager.interruptAndWait();
			}
		}
	}

	/**
	 * Not synchronized. Empties the pending requests and request listeners of every manager that
	 * has a session.
	 */
	protected void clearRequestLists(){
		for (String sourceKey : managers.keySet()) {
			DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
			if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
				dbcTickHistoryManager.clearRequestList();
				dbcTickHistoryManager.clearRequestListenerList();
			}
		}
	}

	/**
	 * An unknown source is ignored. If another source is still connecting, this error is held
	 * back. Otherwise the errors held back earlier for other sources and then this status are
	 * reported, and closeConnections clears them.
	 */
	protected synchronized void error(String source, int iStatus, boolean manualConnect) {

		// Example: with sources A, B and C, A fails while B and C are pending, so A is held. B
		// fails while C is pending, so B is held. C then fails, and A's and B's statuses are
		// reported before C's and everything is closed.
		boolean waitingOnOthersToConnect = false;
		if (managers.get(source) != null) {
			for (String sourceKey : managers.keySet()) {
				if (!sourceKey.equalsIgnoreCase(source)) {
					DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
					if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
						// A source counts as still connecting only when its session exists, is not
						// connected and has no held error. Sources with a null session are never
						// waited on.
						if (!dbcTickHistoryManager.session.isConnected()
								// no error in it's connection attempt
								&& !errors.containsKey(sourceKey)) {
							waitingOnOthersToConnect = true;
						}
					}
				}
			}
			if (!waitingOnOthersToConnect) {
				for (String sourceKey : errors.keySet()) {
					// Skips this source's own earlier held status, so only the new iStatus is
					// reported for it.
					if (sourceKey.equals(source))
						continue;
					Integer parkedStatus = errors.get(sourceKey);
					ConnectionException parkedException = new ConnectionException("Could not connect with the error status:" + parkedStatus, parkedStatus);
					getConnectionListener().onError(new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(parkedStatus), parkedException));
				}

				ConnectionException connectionException = new ConnectionException(
						"Could not connect with the error status:" + iStatus,
						iStatus);

				ConnectionEvent connectedEvent = new DbcConnectionEvent(
						DbcTickHistoryManager.EVENT_SOURCE,
						DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus),
						connectionException);

				getConnectionListener().onError(connectedEvent);

				// no other manager is still connecting, so report and close
				closeConnections(source, manualConnect);

				} else {
				// A later status for the same source replaces the one held before.
				errors.put(source, iStatus);
			}
		}
	}

	protected synchronized void add(String source,
			DbcTickHistoryManager session) {
		// A second add under the same source replaces the earlier manager.
		managers.put(source, session);
	}

	protected void setConnectionListener(
			ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	protected ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * Not synchronized, unlike error and closeConnections, which also touch this map.
	 */
	protected void clearErrorsMap() {
		if (errors != null) {
			errors.clear();
		}
	}
}
