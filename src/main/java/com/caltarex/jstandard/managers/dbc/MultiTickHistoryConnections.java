/*
 * Coordinates connection state across several DbcTickHistoryManager instances keyed by source, so
 * the user's ConnectionListener sees one onConnected for the whole group, or error callbacks
 * followed by a shutdown. Managers are registered with add, and each one then reports through
 * connect or error. While other sources with no recorded error are still unconnected, error parks
 * its status in the errors map; a later connect or error reports the parked statuses to onError
 * and calls closeConnections, which also empties that map. The listener must be set before any
 * callback path runs, since getConnectionListener is used without a null check.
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

/**
 * Helps with managing connections among multiple tick history managers
 *
 */
class MultiTickHistoryConnections {
    private static final Log log =
            LogFactory.getLog(MultiTickHistoryConnections.class);
    //map for DbcTickhistorymanagers against sources
    Map<String, DbcTickHistoryManager> managers = new ConcurrentHashMap<String, DbcTickHistoryManager>();

    //Listener provided by the user for callbacks.
    private ConnectionListener connectionListener;

    //to ensure the errors happened when still there are other connections pending
    private Map<String, Integer> errors = new ConcurrentHashMap<String, Integer>();


    /**
     * Starts with no managers, no listener and no parked errors, so add and setConnectionListener
     * have to come before the connection callbacks.
     */
    protected MultiTickHistoryConnections() {

    }

    /**
     * Marks the given source as connected and notifies the listener once all managers are connected
     */
    protected synchronized void connect(String source, boolean manualConnect) {
        // Source names are matched case-insensitively here, so "ABC" and "abc" mark the same
        // manager as connected.
        int noOfManagersConnected = 0;
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            // Only a session that is not yet connected is flipped, so a repeated connect for the
            // same source changes nothing before the count.
            if (sourceKey.equalsIgnoreCase(source) && dbcTickHistoryManager != null && dbcTickHistoryManager.session != null && !dbcTickHistoryManager.session.isConnected()) {
                dbcTickHistoryManager.session.setConnected(true);
                if (log.isDebugEnabled())
                    log.debug("connected for source:" + source);

            }
            // Counts every connected session, including those marked by earlier calls, so the
            // total reaches managers.size() only once the last source arrives.
            if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.isConnected()) {
                ++noOfManagersConnected;
            }
        }
        // Parked errors win over success. For example, with sources A and B, if B errors while A
        // is pending, B's status is parked; when A then connects, onError fires for B and
        // everything is closed, with no onConnected.
        if (!errors.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("Due to errors closing tick connections:" + source);
            //means some erros happened and there are no more tick connections pending
            for (String sourceKey : errors.keySet()) {
                Integer iStatus = errors.get(sourceKey);
                ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus, iStatus);
                ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
                getConnectionListener().onError(connectedEvent);

            }
            // closeConnections empties errors, so each parked status is reported only once.
            closeConnections(source, manualConnect);
        } else if (noOfManagersConnected == managers.size()) {
            {
                // Builds the host list in map iteration order. A manager without a host adds no
                // text, but the next one still adds a separator: hosts h1, null, h2 give "h1, ,
                // h2".
                StringBuilder connectedHosts = new StringBuilder();
                for (String sourceKey : managers.keySet()) {
                    DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                    if (connectedHosts.length() > 0) {
                        connectedHosts.append(", ");
                    }
                    if (dbcTickHistoryManager != null && dbcTickHistoryManager.getConnectedHost() != null)
                        connectedHosts.append(dbcTickHistoryManager.getConnectedHost());
                }
                // Every session receives the same combined list, not only its own host.
                for (String sourceKey : managers.keySet()) {
                    DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                    if (dbcTickHistoryManager.session != null) {
                        dbcTickHistoryManager.session.setConnectedHost(connectedHosts.toString());
                    }
                }


                ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectedHosts == null ? null : connectedHosts.toString());
                // With no managers registered, the count 0 equals the size 0, so onConnected fires
                // with an empty host string.
                getConnectionListener().onConnected(connectedEvent);
                connectedHosts = null;
            }
        }
    }

    /**
     * Method to notify connected after every new connection for ticksession
     */
    protected synchronized void notifyConnected() {
        // Runs the same success path as connect but marks nothing and ignores parked errors, so it
        // can send onConnected while errors still holds statuses.
        int noOfManagersConnected = 0;
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.isConnected()) {
                ++noOfManagersConnected;
            }
        }
        if (noOfManagersConnected == managers.size()) {
            {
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
                    if (dbcTickHistoryManager.session != null) {
                        dbcTickHistoryManager.session.setConnectedHost(connectedHosts.toString());
                    }
                }


                ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE,
                        StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectedHosts == null ? null : connectedHosts.toString());
                getConnectionListener().onConnected(connectedEvent);
                connectedHosts = null;
            }
        }
    }

    /**
     * Closes the connections of the managers added
     */
    protected synchronized void closeConnections(String source, boolean manualConnect) {
        //to check if tick connections exists
        int noOfManagersConnected = 0;
        // Counts managers whose session still has an event queue; the connected flag is not
        // consulted.
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                ++noOfManagersConnected;
            }
        }
        if (log.isDebugEnabled())
            log.debug("managers connected:" + noOfManagersConnected);


        // When no manager has a queue, nothing is closed and only the errors map is cleared.
        if (noOfManagersConnected > 0) {
            //means some connections needs to be closed
            int size = managers.size();
            // x counts every manager visited, including those without a queue, so the check x ==
            // size picks out the last manager in iteration order.
            int x = 0;
            for (String sourceKey : managers.keySet()) {
                final DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                    // A manual connect clears the request maps of every open manager. Otherwise
                    // only the session for the given source is marked disconnected, and its queue
                    // and requests are left alone.
                    if (manualConnect) {
                        dbcTickHistoryManager.clearRequestMap();
                        dbcTickHistoryManager.clearRequestListenerMap();
                    } else if (sourceKey.equalsIgnoreCase(source) && dbcTickHistoryManager.session != null) {
                        dbcTickHistoryManager.session.setConnected(false);
                    }
                }
                x++;
                // Only a manual connect closes sessions. With three managers, x runs 1, 2, 3: the
                // first two are closed with false and the third with true. If the last manager
                // visited has no queue, none is closed with true.
                if (manualConnect) {
                    if (x != size) {
                        if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                            if (log.isInfoEnabled()) {
                                log.info("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with false");
                            }
                            dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
                                @Override
                                public void cleanUp() {
                                    dbcTickHistoryManager.closeConnectionForSession(false, DbcTickHistoryManager.EVENT_SOURCE);

                                }
                            });
                        }
                    } else {
                        if (dbcTickHistoryManager.session != null && dbcTickHistoryManager.session.getEventQueue() != Pointer.NULL) {
                            if (log.isInfoEnabled()) {
                                log.info("Calling interruptAndWait inside closeConnections from MultiTickHistoryManager with true");
                            }
                            dbcTickHistoryManager.interruptAndWait(new DbcResourceManager.CleanupCallback() {
                                @Override
                                public void cleanUp() {
                                    dbcTickHistoryManager.closeConnectionForSession(true, DbcTickHistoryManager.EVENT_SOURCE);

                                }
                            });
                        }
                    }
                }
            }
        }

        //reset errors
        errors.clear();
    }

    /**
     * stops the event queue of the session
     */
    protected void stopEventQueue() {
        // Not synchronized. It interrupts and waits on each manager that has a session, one after
        // another, without closing sessions or clearing requests.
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
     * clears the request list of session
     */
    protected void clearRequestLists() {
        // Clears both request maps of every manager that has a session, whatever its connection
        // state.
        for (String sourceKey : managers.keySet()) {
            DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
            if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null) {
                dbcTickHistoryManager.clearRequestMap();
                dbcTickHistoryManager.clearRequestListenerMap();
            }
        }
    }

    protected synchronized void error(String source, int iStatus, boolean manualConnect) {
        // Becomes true only if some other source is unconnected and has no parked error, so a
        // source that has already failed does not hold up reporting.
        boolean waitingOnOthersToConnect = false;
        // The lookup uses exact case, so an unregistered source is ignored entirely, while the
        // loop below compares other sources case-insensitively.
        if (managers.get(source) != null) {
            for (String sourceKey : managers.keySet()) {
                if (!sourceKey.equalsIgnoreCase(source)) {
                    DbcTickHistoryManager dbcTickHistoryManager = managers.get(sourceKey);
                    if (dbcTickHistoryManager != null && dbcTickHistoryManager.session != null && !dbcTickHistoryManager.session.isConnected()) {
                        if (!errors.containsKey(sourceKey)) {
                            waitingOnOthersToConnect = true;
                        }
                    }
                }
            }

            // With nothing else pending, this error is reported now and everything is closed.
            // Statuses parked earlier for other sources are reported here as well.
            if (!waitingOnOthersToConnect) {
                for (String sourceKey : errors.keySet()) {
                    // Skips the current source's own earlier parked status so that it is not
                    // reported alongside iStatus.
                    if (sourceKey.equals(source))
                        continue;
                    Integer parkedStatus = errors.get(sourceKey);
                    ConnectionException parkedException = new ConnectionException("Could not connect with the error status:" + parkedStatus, parkedStatus);
                    getConnectionListener().onError(new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(parkedStatus), parkedException));
                }
                // The current status is reported last, after all parked ones.
                ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus, iStatus);
                ConnectionEvent connectedEvent = new DbcConnectionEvent(DbcTickHistoryManager.EVENT_SOURCE, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus), connectionException);
                getConnectionListener().onError(connectedEvent);
                closeConnections(source, manualConnect);
            } else {
                // For example, with A, B and C pending, an error from A is parked, an error from B
                // is parked while C is pending, and an error from C then reports A, B and C and
                // closes everything. A repeat error for one source overwrites its parked status.
                errors.put(source, iStatus);
            }
        }
    }

    /**
     * adds manager to the collection
     */
    protected synchronized void add(String source, DbcTickHistoryManager session) {
        // A source added again replaces its previous manager; keys are stored in their exact case.
        managers.put(source, session);
    }

    /**
     * Not synchronized, so it should be set before connections start reporting.
     */
    protected void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    protected ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Method to clear errors map
     */
    protected void clearErrorsMap() {
        // Drops parked statuses without reporting them and without touching any session.
        if (errors != null) {
            errors.clear();
        }

    }
}
