/*
 * Manages one native DBC connection per instance. connect builds a session under the instance
 * lock, asks it to connect to the configured server, then calls initMainThread, whose thread is
 * expected to call run. run drives startEventForSession, which waits on the session's portable
 * event queue and drains messages through DbcGetMessageMx into processMessage until the thread is
 * interrupted or the session goes away; its finally block then closes the connection. The
 * notification handlers report to the ConnectionListener and call interruptAndWait when no
 * reconnect should follow. The volatile session field is shared by caller threads and the event
 * thread and is cleared by destroySessionObjects under the instance lock.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// TODO: This class needs cleaned up some, some functions are just redirects to other functions with extended signature.
// These should be consolidated, or run directly so that there is no confusion.
abstract class DbcResourceManager extends AbstractResourceManager
{
    private static final Log log = LogFactory.getLog(DbcResourceManager.class);

    /**
     * Null until connect creates it, and null again after destroySessionObjects, which lets a
     * later connect build a fresh session. It is volatile because the event thread and caller
     * threads read it outside the lock.
     */
    protected volatile DbcSession session;

    /**
     * Set by subclasses in initMainThread. run starts the loop only when it is non-null, and its
     * interrupt flag is the loop's stop signal.
     */
    protected Thread thread;
    private String eventSource;
    /**
     * Server selector that connect passes unchanged to session.connect.
     */
    private int serverToConnect;

    /**
     * Read once when the class loads. When true, a failed connect notification stops the event
     * loop whatever its status code.
     */
    public static final boolean MANUAL_DISCONNECT = ResourceConfig.getInstance().getBoolean("jstandard.DBC.manualConnect");
    /**
     * Invoked by startEventForSession after its loops end. It is never cleared here, so a later
     * loop run on this instance would call it again.
     */
    private CleanupCallback cleanupCallback;

    protected void close() throws ResourceManagerException
    {
    }

    /**
     * Stores the label put on every emitted event and the server selector used by connect.
     */
    public DbcResourceManager(String eventSource, int serverToConnect)
    {
        this.eventSource = eventSource;
        this.serverToConnect = serverToConnect;
    }

    protected void setSession(DbcSession session)
    {
        this.session = session;
    }
    
    /**
     * There are three cases. An already connected session just replays onConnected with its host,
     * and a session that exists but is not yet connected produces nothing. A null session gets a
     * new DbcSession under double-checked locking, followed by connectForSession and
     * initMainThread, and the resulting events are sent after the lock is released.
     */
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException
    {
        // Both are required: the settings build the session and the listener receives every event.
        if ((connectionSettings == null) || (connectionListener == null))
            throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");

        if ((session != null) && (session.isConnected()))
        {
            ConnectionEvent connectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, session.getConnectedHost());
            connectionListener.onConnected(connectedEvent);
        }
        else if (session == null)
        {
            int connectStatus = 0;
            ConnectionException connException = null;

            synchronized (this)
            {
                // Re-checked inside the lock so two concurrent callers cannot both create a
                // session. The caller that loses skips creation, and if the session is still
                // unconnected it still emits onConnecting with status 0.
                if (session == null)
                {
                    // Stored before the session exists so callbacks fired later by the event
                    // thread can reach them.
                    this.setConnectionListener(connectionListener);
                    this.setConnectionSettings(connectionSettings);

                    if (log.isDebugEnabled())
                        log.debug("Creating a new Session Object and calling connect");

                    if (log.isInfoEnabled())
                        log.info("Creating a new Session Object and calling connect");

                    session = new DbcSession(connectionSettings, eventSource);

                    try
                    {
                        // A ConnectionException is captured rather than thrown, so the thread is
                        // still started and the failure is reported as events outside the lock.
                        connectStatus = connectForSession(serverToConnect);
                    }
                    catch (ConnectionException ce)
                    {
                        connException = ce;
                    }

                    // Runs after session is assigned because run does nothing while session is
                    // null. It runs even when connecting failed; the failure branch below then
                    // interrupts the thread, and run's finally closes the connection.
                    initMainThread();
                }
            }

            // Send events from outside the critical section
            // Force connect failure if disconnection happened
            if ((session != null) && (!session.isConnected()))
            {
                // No exception means the request was accepted, so the mapped status is reported
                // only as connecting. onConnected comes later from processDbcNotifyConnectMessage
                // once the server confirms.
                if (connException == null)
                {

                    ConnectionEvent event = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(connectStatus));
                    this.getConnectionListener().onConnecting(event);
                }
                else
                {
                    // On failure the listener gets onConnecting and then onError with the same
                    // mapped code. The loop is then told to stop, which makes run close the
                    // connection and clear the session so connect can be tried again.
                    ConnectionEvent event = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
                    this.getConnectionListener().onConnecting(event);

                    ConnectionEvent eventError = new DbcConnectionEvent(eventSource, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(connException.getCode()), connException);
                    this.getConnectionListener().onError(eventError);

                    if (log.isInfoEnabled())
                        log.info("Calling interruptAndWait from connect inside DbcResourceManager");

                    interruptAndWait();
                }
            }
        }
    }

    /**
     * Passes status 0 and a null message; the subclass's cleanUpAndDisconnect decides which events
     * go out.
     */
    public void disconnect()
    {
        // if we are manually disconnecting, always send the disconnected event
	cleanUpAndDisconnect(0, null, true);
    }

    /**
     * Stop request used by connect, the notification handlers and the shutdown hook.
     */
    protected void interruptAndWait()
    {
        interruptAndWait(null);
    }

    /**
     * Interrupts the internal thread, optionally registering a callback that runs once the event loop exits.
     */
    protected void interruptAndWait(CleanupCallback callback)
    {
        try
        {
            if (thread != null)
            {
                // A null callback leaves any earlier registered callback in place rather than
                // clearing it.
                if (callback != null)
                    cleanupCallback = callback;

                // Returns without waiting for the thread to finish. The loop sees the flag at its
                // next check, which may come only after the current native wait returns.
                if (thread.isAlive() && !thread.isInterrupted())
                    thread.interrupt();
            }
        }
        catch (Exception e)
        {
            log.error("Interrupting the thread before cleaning up resources threw exception.", e);
        }
    }

    /**
     * Body of the event thread. The finally block runs even if startEventForSession throws, so the
     * connection is closed and the session cleared whenever the loop ends with an event queue
     * still set.
     */
    public void run()
    {
        try
        {
            // Both are needed, because the loop reads the thread's interrupt flag and the
            // session's queue.
            if ((session != null) && (thread != null))
            {
                startEventForSession();
            }
        }
        finally
        {
            if ((session != null) && (session.getEventQueue() != Pointer.NULL))
            {
                /*
                 * If the Event Loop is being released it might mean that either the
                 * No activity in a given time or the disconnect call has been made by the user
                 * Unregister here the session object as well so that it can be reconnected
                 */
                closeConnectionForSession();
            }
        }
    }

    /** Abstract method that needs implemented in the subclass. Should take a DBC API message and
     * process it internally, through callbacks to the client APIs, etc...
     */
    protected abstract void processMessage(int messageType, int messageStatus, byte[] messageKey, int messageKeyLength, byte[] buffer, int bufferLength);

    /** Abstract method that needs implemented in the subclass. Should perform cleanup for resources and process
     * disconnect appropriately.
     */
    protected abstract void cleanUpAndDisconnect(int status, String message,
            boolean manualDisconnect);

    /**
     * Initializes the main thread for DBC management. In other words, this means your thread should perform the actions
     * in this class' run() method.
     */
    protected abstract void initMainThread();

    protected int connectForSession(int connectTo) throws ConnectionException
    {
        return connectForSession(connectTo, getEventSource());
    }

    protected int connectForSession(int connectTo, String eventSource) throws ConnectionException
    {
        int connectStatus = 0;

        try
        {
            // Returns the status from session.connect. A ConnectionException passes straight to
            // the caller, where connect turns it into onConnecting and onError events.
            connectStatus = session.connect(connectTo);

        }
        catch (ConnectionException ce)
        {
            throw ce;
        }
        return connectStatus;
    }

    /**
     * Runs on the event thread and registers a JVM shutdown hook. It then waits on the session's
     * portable event and drains every queued message, until the thread is interrupted or the
     * session or its queue disappears. Afterwards it runs the cleanup callback and removes the
     * hook. thread must be set, since its name and interrupt flag are read without a null check.
     */
    public void startEventForSession()
    {
        if (log.isDebugEnabled())
            log.debug("Starting thread run for ... " + thread.getName());

        // This loop will keep running until the thread is interrupted, unless there is an error in processing.
        // Register a shutdown hook on shutdown , to make sure an interrupt is called on the connection thread and does a clean up
        Thread shutdownHook = new Thread()
        {

            // The hook only sets the interrupt flag and returns; it does not wait for the loop to
            // finish.
            @Override
            public void run()
            {
                try
                {
                    if ((session != null) && session.isEventQueueOn())
                    {
                        if (log.isDebugEnabled())
                            log.debug("Running shutdown hook and event queue is on:" + session.isEventQueueOn());

                        if (log.isInfoEnabled())
                            log.info("Calling interruptAndWait from run shutdown hook inside startEventForSession");

                        interruptAndWait();
                    }
                }
                catch (Exception e)
                {
                    if (log.isErrorEnabled())
                        log.error("Could not stop event in shutdown hook.", e);
                }
            }

        };
        // Registered on each call, so every loop run adds its own hook and removes it at the end.
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        // Starting size of the message buffer and the threshold used when resetting bufferLength.
        // The key buffer stays at 255 bytes.
        int MAX_BUFFER_LENGTH = 5000;

        int portableEventReturnValue = 0;
        int messageReturnValue = 0;
        int messageType = 0;
        int messageStatus = 0;
        byte[] messageKey = new byte[255];
        byte[] buffer = new byte[MAX_BUFFER_LENGTH];
        int messageKeyLength = messageKey.length;
        int bufferLength = buffer.length;

        // outer loop - this will keep looping until the connection is closed
        while (!thread.isInterrupted())
        {
            if (log.isTraceEnabled())
                log.trace("Inside DoubleCheck for while loop");

            portableEventReturnValue = -9999;

            // wait here until an event occurs
            if ((session != null) && session.isEventQueueOn() && (session.getEventQueue() != null) && session.getEventQueue() != Pointer.NULL)
            {

                if (log.isInfoEnabled())
                    log.info("Calling GetWaitForPortableEvent inside Main Loop");

                // Blocks for up to the session's timeout. Per the branches below, 0 means there is
                // a message, -1 is a failed wait and 258 is a timeout. Any other value falls
                // through and the outer loop waits again.
                portableEventReturnValue = PortLibThreadAPI.portapi.GetWaitForPortableEvent(session.getEventQueue(), session.getEventQueueTimeout());

                if (log.isTraceEnabled())
                    log.trace("portable event return value: " + portableEventReturnValue);


                // 0 if there is a message to process
                if (portableEventReturnValue == 0)
                {
                    // inner loop - this will loop to handle any queued messages and process them
                    // here until the queue is empty

                    while (!thread.isInterrupted())
                    {
                        // After a read, bufferLength holds the size the call reported; at or below
                        // 5000 it is reset to the whole array. Example: after a 120-byte message
                        // it becomes buffer.length again. After growth to 8000 bytes it stays
                        // 8000, which equals the new array's length.
                        if (bufferLength <= MAX_BUFFER_LENGTH)
                            bufferLength = buffer.length;

                        // convert the parameters that are output parameters into an IntByReference
                        // so that JNA can handle the pointer conversion
                        IntByReference bufferLengthRef = new IntByReference(bufferLength);
                        // The length references go in holding the capacities and come back holding
                        // the actual key and message sizes.
                        IntByReference messageKeyLengthRef = new IntByReference(messageKey.length);
                        IntByReference messageTypeRef = new IntByReference(0);
                        IntByReference messageStatusRef = new IntByReference(0);

                        messageReturnValue = -1;

                        // The connection and queue can be cleared by destroySessionObjects on
                        // another thread between messages, so they are re-checked before each
                        // native call.
                        if ((session != null) && (session.getConnection() != null) && (session.getConnection() != Pointer.NULL) && (session.isEventQueueOn()) && (session.getEventQueue() != null) && (session.getEventQueue() != Pointer.NULL))
                        {
                            if (log.isInfoEnabled())
                                log.info("Calling DbcGetMessageMx inside Main Loop");

                            // Fills messageKey and buffer in place. The same arrays are reused for
                            // every message, so processMessage must copy any data it keeps beyond
                            // the call.
                            messageReturnValue = DbcAPI.dbcapi.DbcGetMessageMx(session.getConnection(), messageTypeRef, messageStatusRef, messageKey, messageKeyLengthRef, buffer, bufferLengthRef, true);

                            // extract the output data from the output parameters
                            messageType = messageTypeRef.getValue();
                            messageStatus = messageStatusRef.getValue();
                            messageKeyLength = messageKeyLengthRef.getValue();
                            bufferLength = bufferLengthRef.getValue();

                            if (log.isTraceEnabled())
                                log.trace("message return value:" + messageReturnValue);

                            if (messageReturnValue == 0)
                            {

                                if (log.isTraceEnabled())
                                    log.trace("process messages now.");

                                if (log.isInfoEnabled())
                                    log.info("Calling processMessage inside Main Loop");

                                processMessage(messageType, messageStatus, messageKey, messageKeyLength, buffer, bufferLength);
                            }
                            else
                            {
                                // buffer too small - increase buffer size and retry
                                if (messageReturnValue == DbcAPICodes.DBCAPI_ERROR_WRONG_SIZE)
                                {
                                    // On a wrong-size result the length reference holds the
                                    // required size. The array is replaced with one of exactly
                                    // that size, and the inner loop repeats the read without
                                    // waiting on the event again.
                                    bufferLength = bufferLengthRef.getValue();

                                    if (log.isDebugEnabled())
                                        log.debug("bufferlength:" + bufferLength);

                                    buffer = null;
                                    buffer = new byte[bufferLength];
                                }
                                else
                                {
                                    // An empty queue and any other error both end only the inner
                                    // loop and return to the outer wait. Only interruption or a
                                    // missing session or queue ends the outer loop.
                                    if (messageReturnValue == DbcAPICodes.DBCAPI_ERROR_QUEUE_EMPTY)
                                    {
                                        if (log.isTraceEnabled())
                                            log.trace("error queue empty:" + messageReturnValue);

                                        // this just means that there are no more messages pending, break out of the inner loop
                                        break;
                                    }
                                    else
                                    {

                                        // any other error condition
                                        if (log.isDebugEnabled())
                                            log.debug("DBCAPI error code: " + messageReturnValue);

                                        // stop processing
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            if (log.isDebugEnabled())
                                log.debug("Quitting internal loop , session NULL");

                            break;
                        }
                    }
                }
                else
                {
                    if (portableEventReturnValue == -1)
                    {
                        if (log.isDebugEnabled())
                            log.debug("error on wait for event \n");

                        // A failed wait is reported as an error, but the outer loop keeps running
                        // and waits again on its next pass.
                        ConnectionEvent errorEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.PORT_EVENT.WAIT_FAILED);
                        this.getConnectionListener().onError(errorEvent);
                    }
                    else if (portableEventReturnValue == 258)
                    {
                        if (log.isTraceEnabled())
                            log.trace("Received WAIT_TIMEOUT on portable event, continue waiting");
                        // if the wait timed out, simply continue waiting. if a shutdown occurred,
                        // the check at the start of the loop will account for that
                    }
                }
            }
            else
            {
                if (log.isDebugEnabled())
                    log.debug("Quitting Main loop , session NULL");

                // Reached when the session or its queue is gone, for instance after
                // destroySessionObjects ran on another thread.
                break;
            }
        }

        // Runs on the event thread after both loops end, before run's finally block closes the
        // connection.
        if (cleanupCallback != null)
            cleanupCallback.cleanUp();

        try
        {
            // Without this, the hook and the manager it refers to would stay registered until the
            // JVM exits.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        }
        catch (IllegalStateException e)
        {
            // shutdown already in progress, the hook cannot be removed
        }

        if (log.isDebugEnabled())
            log.debug("Finishing thread run for ... " + thread.getName());
    }

    /**
     * Returns null when there is no live connection, or when DbcGetStatus or the conversion
     * throws. Otherwise the native call fills a fresh structure that DbcResourceStatus wraps.
     */
    public ResourceStatus getStatus()
    {
        ResourceStatus resourceStatus = null;
        try
        {
            if ((session != null) && (session.getConnection() != null) && (session.getConnection() != Pointer.NULL))
            {
                ConnectionStatusStructure status = new ConnectionStatusStructure();
                DbcAPI.dbcapi.DbcGetStatus(session.getConnection(), status);

                // convert to meaningful status codes and construct ResourceStatus
                resourceStatus = new DbcResourceStatus(status);
            }
        }
        catch (Exception e)
        {
            if (log.isTraceEnabled())
                log.trace("Session is null inside getStatus()");

            resourceStatus = null;
        }
        return resourceStatus;
    }

    /**
     * Closes the session connection and sends the disconnected event.
     */
    protected void closeConnectionForSession()
    {
        // run's finally block uses this form, so a disconnected event is always requested there.
        closeConnectionForSession(true, this.getEventSource());
    }

    /**
     * Closes the native connection under double-checked locking, clears the session, then reports
     * outside the lock. onDisconnected is success when DbcCloseConnection returned 0, the mapped
     * error otherwise, and NOTCONNECTED when there was nothing to close. With sendDisconnected
     * false nothing is reported.
     */
    protected void closeConnectionForSession(boolean sendDisconnected, String eventSource)
    {
	// Kept when the re-check inside the lock fails because another thread closed first. The caller
	// then reports an error disconnect mapped from this value.
	int isConnectionClose = -105;

	if ((session != null) && (session.getConnection() != null) && (session.getConnection() != Pointer.NULL))
	{
            synchronized (this)
            {
                if (log.isTraceEnabled())
                        log.trace("Inside DoubleCheck for closeConnectionForSession");

                if ((session != null) && (session.getConnection() != null) && (session.getConnection() != Pointer.NULL))
                {
                    // The return code is saved first; the session is torn down below even when the
                    // close returns non-zero.
                    isConnectionClose = DbcAPI.dbcapi.DbcCloseConnection(session.getConnection());

                    if (log.isDebugEnabled())
                        log.debug("ServerConnection to server closed with " + isConnectionClose + " code for user ID " + session.getConnectionSettings().getUsername());

                    destroySessionObjects();
                }
            }

            if (isConnectionClose == 0)
            {
                if (sendDisconnected)
                {
                    ConnectionEvent disconnectedEvent = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
                    this.getConnectionListener().onDisconnected(disconnectedEvent);
                }
            }
            else
            {
                if (sendDisconnected)
                {
                    ConnectionEvent disconnectedEvent = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(isConnectionClose));
                    this.getConnectionListener().onDisconnected(disconnectedEvent);
                }
            }
	}
	else
        {
            if (sendDisconnected)
            {
		ConnectionEvent disconnectedEvent = new DbcConnectionEvent(eventSource, StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.NOTCONNECTED);
		this.getConnectionListener().onDisconnected(disconnectedEvent);
	    }
        }
    }

    /**
     * Called only from closeConnectionForSession under the instance lock. It clears the session's
     * native handles, marks it unconnected and drops it. The event loop's checks then fail, and a
     * later connect creates a new session.
     */
    private void destroySessionObjects()
    {
        if (session == null)
        {
            // don't bother continuing if the session is already null -- we might be in an invalid state!
            return;
        }

        session.setConnection(Pointer.NULL);
        // Reset the event as well rather than closing the event queue
        PortLibThreadAPI.portapi.GetResetPortableEvent(session.getEventQueue());
        session.setEventQueue(Pointer.NULL);
        session.setConnected(false);
        session = null;

        if (log.isInfoEnabled())
            log.info("Session object has been destroyed.");
    }

    /**
     * Status 0 marks the session connected, stores the host from buffer and fires onConnected,
     * only on the unconnected-to-connected transition, so a repeated success fires nothing. Any
     * other status fires onError. The loop is stopped when MANUAL_DISCONNECT is on or
     * shouldReconnect rejects the status; otherwise it keeps running for later notifications.
     */
    protected void processDbcNotifyConnectMessage(int iStatus, String szKey, int nKeyLength, byte[] buffer, int bufferLength)
    {
        if (log.isDebugEnabled())
            log.debug("DM - DBCAPI_NOTIFY_CONNECT for :" + szKey);

        if (log.isDebugEnabled())
            log.debug("message status: " + iStatus);

        if (log.isDebugEnabled())
            log.debug("message key: " + szKey);

        if (log.isDebugEnabled())
            log.debug("message key length: " + nKeyLength);

        if (iStatus == 0)
        {
            if (log.isDebugEnabled())
                log.debug("ServerConnection to server established");

            if ((session != null) && (!session.isConnected()))
            {
                session.setConnected(true);
                // bufferLength is passed because buffer is reused and may hold older bytes past
                // the current message.
                String host = DbcUtil.convertBufferToString(buffer, bufferLength);
                session.setConnectedHost(host);

                ConnectionEvent connectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, host);
                this.getConnectionListener().onConnected(connectedEvent);
            }
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("ServerConnection to server failed");

            ConnectionException connectionException = new ConnectionException("Could not connect with the error status:" + iStatus , iStatus);
            ConnectionEvent connectedEvent = new DbcConnectionEvent(getEventSource(), DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus),connectionException);
            this.getConnectionListener().onError(connectedEvent);

            if (session != null)
            {
                // Example: status -7 with MANUAL_DISCONNECT false stops the loop because
                // shouldReconnect(-7) is false, while status -3 leaves it running.
                if ((MANUAL_DISCONNECT) || !shouldReconnect(iStatus))
                {
                    if (log.isInfoEnabled())
                        log.info("Calling interruptAndWait from processDbcNotifyConnectMessage");

                    interruptAndWait();
                }
            }
        }
    }

    /**
     * Returns false for exactly seven status codes (-5, -7, -11, -12, -13, -100, -103) and true
     * for every other value, including 0.
     */
    protected boolean shouldReconnect(int iStatus)
    {
        boolean shouldReconnect = true;

        if ((iStatus == -5) || (iStatus == -7) || (iStatus == -11) || (iStatus == -100) || (iStatus == -103) || (iStatus == -12) || (iStatus == -13))
        {
            // Stop connection activity
            shouldReconnect = false;
        }

        return shouldReconnect;
    }

    /**
     * With no session, only a success onDisconnected is sent, and only if a listener is set.
     * Otherwise onDisconnecting carries success for status 0 or the mapped error. Then an
     * automatic drop with a reconnectable status marks the session unconnected and fires
     * onDisconnected. Any other case stops the loop, leaving the disconnected event to run's
     * finally block.
     */
    protected void processDbcNotifyDisconnectMessage(int iStatus, String szKey, boolean manualDisconnect)
    {
        if (log.isDebugEnabled())
            log.debug("ServerConnection to server lost ....... [status=]:" + iStatus);

        if (log.isDebugEnabled())
            log.debug("DM - DBCAPI_NOTIFY_DISCONNECT for :" + szKey);

        if (log.isDebugEnabled())
            log.debug("message key: " + szKey);

        if (session == null)
        {
            if (this.getConnectionListener() != null)
            {
                ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
                this.getConnectionListener().onDisconnected(disconnectedEvent);
            }

            return;
        }

        ConnectionEvent disconnectingEvent = null;

        if (iStatus == 0)
            disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
        else
            disconnectingEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.ERROR, DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus));

        this.getConnectionListener().onDisconnecting(disconnectingEvent);

        // don't send disconnected event for a manual disconnect
        if (!manualDisconnect && shouldReconnect(iStatus))
        {
            if (log.isDebugEnabled())
                log.debug("send disconnected for DBCAPI_NOTIFY_DISCONNECT for auto reconnect mode for: " + szKey);

            // The session stays in place, so the loop keeps running and a later connect
            // notification can mark it connected again.
            if (session != null)
                session.setConnected(false);

            ConnectionEvent disconnectedEvent = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS);
            this.getConnectionListener().onDisconnected(disconnectedEvent);
        }
        else
        {
            if (session != null)
            {
                if (log.isInfoEnabled())
                    log.info("Calling interruptAndWait from processDbcNotifyDisconnectMessage");

                interruptAndWait();
            }
        }
    }

    /**
     * Status 0 becomes onConnecting. Any other status becomes only onError; unlike the connect
     * handler, it never stops the loop.
     */
    protected void processDbcNotifyTryingMessage(int iStatus, String szKey)
    {
        if (log.isDebugEnabled())
            log.debug("DM - DBCAPI_NOTIFY_TRYING for :" + szKey);

        if (log.isDebugEnabled())
            log.debug("message status: " + iStatus);

        if (log.isDebugEnabled())
            log.debug("message key: " + szKey);

        if (iStatus == 0)
        {
            if (log.isDebugEnabled())
                log.debug("Trying to Connect to server ");

            ConnectionEvent event = new DbcConnectionEvent(getEventSource(), StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS.find(iStatus));
            this.getConnectionListener().onConnecting(event);
        }
        else
        {
            if (log.isDebugEnabled())
                log.debug("ServerConnection to server failed");

            ConnectionException connectionException = new ConnectionException("Trying to connect to server with error status:" + iStatus , iStatus);
            ConnectionEvent connectedEvent = new DbcConnectionEvent(getEventSource(), DbcCodes.DBCAPI_ERROR.UNKNOWN.find(iStatus),connectionException);
            this.getConnectionListener().onError(connectedEvent);


        }
    }

    public String getEventSource()
    {
        return eventSource;
    }

    /**
     * Only events created afterwards use the new value; an existing session keeps the source it
     * was constructed with.
     */
    public void setEventSource(String eventSource)
    {
        this.eventSource = eventSource;
    }

    /**
     * Callback run on the event thread when startEventForSession finishes, registered through
     * interruptAndWait(CleanupCallback).
     */
    interface CleanupCallback
    {
        public void cleanUp();
    }

}
