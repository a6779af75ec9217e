/*
 * Runs a resource manager's calls over a WebSocket. Calls on the server-delegate proxy are encoded
 * with a Hessian codec and sent as binary frames, and incoming binary frames are decoded and
 * invoked on the client delegate that a subclass supplies. connect() creates a socket client on
 * first use or after disconnect(), sets the state to TRYCONNECT and opens the socket; once it
 * opens, the connect call is forwarded through the tunnel. The shared status string drives
 * reconnection: a close not preceded by disconnect() moves it to WAITRETRY, and a daemon thread
 * reopens the socket 20 seconds later.
 */
package com.caltarex.jstandard.managers.dbc;

import com.arianesoftware.caltarex.hessian.CaltaRexSerializerFactory;
import com.arianesoftware.hessian.websocket.HessianCodec;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.beans.TurnAroundAware;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AbstractResourceManager;
import com.caltarex.jstandard.managers.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.Protocol;

/**
 * Classe abstraite qui fournit des mécanismes de proxy client/serveur pour
 * les méthodes des ResourceManager.
 */
public abstract class WebSocketResourceManager<M extends ResourceManager, L extends ConnectionListener> extends AbstractResourceManager {

    /**
     * Named after the runtime subclass, so each concrete manager logs under its own class name.
     */
    protected Logger log = Logger.getLogger(getClass().getName());

    protected URI uri;
    /**
     * Replaced by each new client from connect() or the retry thread; onClose of an older client
     * compares itself against this field and stops there.
     */
    protected WebSocketClient client;
    /**
     * Holds a state name such as CLOSED, TRYCONNECT or WAITRETRY, read and written by connect,
     * onClose, the retry thread and disconnect.
     */
    protected ResourceStatus status = new ResourceStatus();

    public WebSocketResourceManager(String uri) {
        // Starting as CLOSED makes the first connect() take the client-creating branch, the same
        // branch it takes after a disconnect().
        status.setConnectionState(DbcApiStatus.CLOSED.name());
        try {
            this.uri = new URI(uri);
        } catch (URISyntaxException e) {
            // A malformed address fails here at construction, as an unchecked exception, rather
            // than later at connect().
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Retourne un proxy du gestionnaire via le tunnel.
     * Un mécanisme de proxy, InvocationHandler retourne null et ecrit sur le tunnel.
     */
    protected abstract M getServerDelegate();

    /**
     * Retourne la classe qui gère les messages reçus depuis la gestionnaire via le tunnel.
     * Elle sera faite pour invoquer les méthodes de cette classe.
     */
    protected abstract  L getClientDelegate();


    /**
     * Creation d'un proxy en charge d'écrire les appels de méthodes sur le tunnel.
     */
    protected M createServerDelegate(Class<M> managerClass) {
        // Every proxy call other than equals, hashCode and toString is sent and returns null at
        // once; answers come back later as incoming frames on the client delegate.
        return (M) Proxy.newProxyInstance(
                managerClass.getClassLoader(),
                new Class[]{managerClass},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();
                        Class<?>[] params = method.getParameterTypes();

                        // Two proxies are equal only when they share this very handler, which each
                        // createServerDelegate call creates anew, so only a proxy equals itself.
                        if (methodName.equals("equals") && params.length == 1 && params[0].equals(Object.class)) {
                            Object value = args[0];
                            if (value == null || !Proxy.isProxyClass(value.getClass())) {
                                return Boolean.FALSE;
                            }
                            InvocationHandler handler = Proxy.getInvocationHandler(value);

                            return handler == this ? Boolean.TRUE : Boolean.FALSE;
                        } else if (methodName.equals("hashCode") && params.length == 0) {
                            // Hashes as the enclosing manager, with no round trip through the
                            // socket.
                            return Integer.valueOf(WebSocketResourceManager.this.hashCode());
                        } else if ("toString".equals(methodName) && params.length == 0) {
                            return "[HessianProxy " + proxy.getClass() + "]";
                        }

                        // With no socket client yet, the call is dropped: nothing is sent and null
                        // is returned.
                        if (client != null) {
                            HessianCodec codec = new HessianCodec();
                            // Compression is switched on, as on the codec that decodes incoming
                            // frames in createClient.
                            codec.setCompressed(true);
                            client.send(codec.createRequestBody(method, args));
                        }

                        return null;
                    }
                });
    }

    @Override
    public void connect(ConnectionSettings connectionSettings, ConnectionListener connectionListener) throws ResourceManagerException {
        // Both arguments are needed: the settings supply host and username, and the listener
        // receives the connection events.
        if (connectionSettings == null || connectionListener == null) {
            throw new ResourceManagerException("Without connection settings or listener the connection cannot be initialized.");
        }

        // An already open socket is reported as connected immediately, with no new handshake.
        if (client != null && client.isOpen()) {
            connectionListener.onConnected(new DbcConnectionEvent(this,
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectionSettings.getHost()));
            return;
        }

        // A client that exists but is not CLOSED is still opening or waiting to retry, so the
        // caller only gets onConnecting and no second socket is opened.
        if (client != null
                && !DbcApiStatus.CLOSED.name().equals(status.getConnectionState())) {
            connectionListener.onConnecting(new DbcConnectionEvent(this,
                    StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS, connectionSettings.getHost()));
            return;
        }


        // Settings and listener are recorded when a client is created, either the first one or
        // one replacing a client closed by disconnect().
        if (client == null || DbcApiStatus.CLOSED.name().equals(status.getConnectionState())) {
            // Re-checked inside the lock on this manager, which guards recording the listener and
            // settings together with replacing the client.
            synchronized (this) {
                if (client == null || DbcApiStatus.CLOSED.name().equals(status.getConnectionState())) {
                    setConnectionListener(connectionListener);
                    setConnectionSettings(connectionSettings);

                    client = createClient(connectionSettings);
                }
            }
        }

        // Set before opening so that, if the socket closes before the state changes, onClose
        // reports CLOSED_BY_SERVER to the client delegate and schedules a retry.
        status.setConnectionState(DbcApiStatus.TRYCONNECT.name());

        // The library's connect() below starts the socket's own thread and returns; the outcome
        // arrives through onOpen or onClose.
        log.info("Ouverture de la connexion au relai caltaRex " + uri + " pour le compte " + connectionSettings.getUsername());

        // Ouverture de la connexion
        client.connect();
    }

    /**
     * Crée un objet WebsocketClient qui gère les etats de la connexion (ouverture, reconnexion), les messages entrants, ...
     */
    private WebSocketClient createClient(final ConnectionSettings connectionSettings) {
        // The field is assigned here as well as returned, so onClose of this client finds itself
        // current; the handshake offers the hessian-compressed subprotocol and no extensions.
        client = new WebSocketClient(uri,
                new Draft_6455(Collections.<IExtension>emptyList(), Collections.singletonList(new Protocol("hessian-compressed")))) {
            // One codec per socket client, with compression and the CaltaRex serializer factory,
            // decodes that client's incoming binary frames.
            private HessianCodec codec = new HessianCodec();

            {
                codec.setCompressed(true);
                codec.getSerializerFactory().addFactory(new CaltaRexSerializerFactory());
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                log.info("Connexion \u00c3\u00a9tablie au serveur WebSocket " + uri
                        + " : " + handshakedata.getHttpStatus() + " - " + handshakedata.getHttpStatusMessage());

                // Connexion à caltaRex
                try {
                    // Once the socket is open, the caltaRex connect is forwarded through the
                    // tunnel. The remote answers arrive as binary messages handled by the client
                    // delegate.
                    getServerDelegate().connect(connectionSettings, null);
                } catch (ResourceManagerException e) {
                    log.log(Level.WARNING, "Erreur \u00c3\u00a0 l'ouverture de la connexion caltaRex", e);
                }
            }

            @Override
            public void onMessage(String message) {
                log.info("Message texte re\u00c3\u00a7u : " + message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The frame is decoded and dispatched to the delegate in one step; any Throwable
                // out of it closes the socket with PROTOCOL_ERROR, and since the state is not
                // CLOSED, onClose then schedules a retry.
                L clientDelegate = getClientDelegate();
                try {
                    codec.createResponseBody(bytes.array(), clientDelegate.getClass(), clientDelegate);
                } catch (Throwable t) {
                    log.log(Level.WARNING, "Erreur \u00c3\u00a0 l'invocation d'une m\u00c3\u00a9thode de "
                            + clientDelegate.getClass().getSimpleName(), t);
                    // Fermeture si message invalide
                    client.close(CloseFrame.PROTOCOL_ERROR, "Message non valide");
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                log.info("D\u00c3\u00a9connexion du serveur WebSocket " + uri + " : " + code + " " + reason);

                // A client already replaced by a newer one no longer drives the state.
                if (client != this) {
                    return;
                }

                // A close while still TRYCONNECT, as when the handshake fails after connect(), is
                // reported to the client delegate as CLOSED_BY_SERVER, carrying the close code and
                // reason.
                if (status.getConnectionState().equals(DbcApiStatus.TRYCONNECT.name())) {
                    getClientDelegate().onError(DbcEventFactory.createConnectionEvent(this, DbcCodes.DBCAPI_ERROR.CLOSED_BY_SERVER,
                            new ConnectionException(reason, code)));
                }

                // The close that disconnect() triggers finds CLOSED and ends here; a close in any
                // other state, local or remote, schedules one retry.
                if (!status.getConnectionState().equals(DbcApiStatus.CLOSED.name())) {
                    status.setConnectionState(DbcApiStatus.WAITRETRY.name()); // en attente de retry de connexion
                    // Timer de 20 sec pour recréer la connexion
                    log.info("Nouvelle tentative de connexion dans 20 secondes au relai caltaRex " + uri + "...");
                    // A daemon thread, so a pending retry does not keep the JVM running.
                    new Thread("websocket-reconnect") {
                        {
                            setDaemon(true);
                        }
                        @Override
                        public void run() {
                            try {Thread.sleep(20000);} catch (InterruptedException e) {}
                            // Re-checking WAITRETRY after the wait lets a later call cancel the
                            // retry: for example, disconnect() 5 s in sets CLOSED, or disconnect()
                            // then connect() sets TRYCONNECT, and the thread exits without opening
                            // a socket.
                            if (!isInterrupted()
                                    && DbcApiStatus.WAITRETRY.name().equals(status.getConnectionState())) {
                                status.setConnectionState(DbcApiStatus.TRYCONNECT.name());
                                log.info("Reouverture de la connexion au relai caltaRex " + uri);
                                // The new client takes over the field, so a later close of the old
                                // one returns early in onClose.
                                client = createClient(connectionSettings);
                                client.connect();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onError(Exception ex) {
                log.log(Level.WARNING, "Erreur WebSocket (" + uri + ")", ex);
            }
        };

        // Fermeture automatique si pas de pong recu depuis 5 s
        client.setConnectionLostTimeout(5);

        return client;
    }

    /**
     * True only while a socket client exists and is open; WebSocketTickHistoryManager drops
     * requests when it is false.
     */
    protected boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * Called by disconnect() before the socket is closed, so a subclass can release its
     * per-request listener state there.
     */
    protected abstract void clearListeners();

    /**
     * Adds the turnaround to the listener's set of open turnarounds in the map, creating the set on
     * first use.
     */
    protected static <T> void addTurnAround(Map<T, Set<Long>> listeners, T listener, Long turnAround) {
        // Locks the map itself, the same monitor a subclass must hold while iterating it, as
        // WebSocketTickHistoryManager.getListener does.
        synchronized (listeners) {
            Set<Long> turnArounds = listeners.get(listener);
            if (turnArounds == null) {
                turnArounds = new HashSet<Long>();
                listeners.put(listener, turnArounds);
            }
            // A set, so registering the same turnaround twice still leaves one entry.
            turnArounds.add(turnAround);
        }
    }

    /**
     * Removes the event's turnaround from the listener's set of open turnarounds in the map.
     */
    protected static <T> void removeTurnAround(Map<T, Set<Long>> listeners, T listener, TurnAroundAware event) {
        synchronized (listeners) {
            // The listener must already have a set, as created by addTurnAround.
            listeners.get(listener).remove(event.getTurnAround());
        }
    }

    @Override
    public void disconnect() throws ResourceManagerException {
        // CLOSED is set before close(), so the onClose that follows and any waiting retry thread
        // both stop instead of reconnecting.
        status.setConnectionState(DbcApiStatus.CLOSED.name());

        clearListeners();

        // With no socket ever created, the listener gets onDisconnected directly; otherwise it
        // gets onDisconnecting now, and the actual close follows through the socket.
        if (client == null) {
            if (getConnectionListener() != null) {
                getConnectionListener().onDisconnected(
                        new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));
            }
        } else {
            // Close WebSocket
            getConnectionListener().onDisconnecting(
                    new DbcConnectionEvent(this, StatusEnum.TYPE.SUCCESS, DbcCodes.DBCAPI.SUCCESS));

            // The close reason names the subclass with "WebSocket" removed, e.g.
            // WebSocketTickHistoryManager becomes TickHistoryManager.
            client.close(CloseFrame.NORMAL, "D\u00c3\u00a9connexion du " + getClass().getSimpleName().replace("WebSocket", "") + " par le client");
        }
    }

    @Override
    public ResourceStatus getStatus() {
        // Returns the live status object that connect, onClose and disconnect mutate, so a caller
        // holding it sees later state changes.
        return status;
    }
}
