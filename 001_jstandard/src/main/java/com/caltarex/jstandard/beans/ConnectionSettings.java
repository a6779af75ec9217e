package com.caltarex.jstandard.beans;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Holds the connection settings to the data server.  Please use the
 *  appropriate constructor to create the ConnectionSettings instance.
 *  <p/>
 */
public class ConnectionSettings {

    private static final Log log = LogFactory.getLog(ConnectionSettings.class);

    private String host;
    private int port;
    private String username;
    private String password;
    private InetAddress localIPAddress;
    /**
     * Allows only one automatic lookup of the local host; it is cleared after the first attempt,
     * whether it worked or not.
     */
    private boolean lookupIP = true;

    // Proxy settings
    private String proxyHost;
    /**
     * Stays 0 until setProxyInfo is called.
     */
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    /**
     * Bit mask built up by setFlags; it starts at 0, meaning no flags.
     */
    private int flags;

    /**
     *  Constructor for ConnectionSettings
     *  <p/>
     *  @param host data server host
     *  @param username data server username
     *  @param password data server password
     */
    public ConnectionSettings(String host, String username, String password) {
        // Delegates with port 0 when no port is given.
        this(host, 0, username, password);
    }

    /**
     *  Full constructor for ConnectionSettings
     *  <p/>
     *  @param host data server host
     *  @param port data server port
     *  @param username data server username
     *  @param password data server password
     */
    public ConnectionSettings(String host, int port, String username, String password) {
        // The setters are private, so host, port and credentials cannot change after construction.
        setHost(host);
        setPort(port);
        setUsername(username);
        setPassword(password);
    }

    /**
     *  Set the proxy information.
     *  <p/>
     *  @param proxyHost host to use for proxy use
     *  @param proxyPort port to use for proxy use
     *  @param proxyUsername username to authenticate with the proxy
     *  @param proxyPassword password to authenticate with the proxy
     */
    public void setProxyInfo(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword) {
        // The proxy setters are private, so the proxy fields change only here, and all four are
        // replaced together.
        setProxyHost(proxyHost);
        setProxyPort(proxyPort);
        setProxyUsername(proxyUsername);
        setProxyPassword(proxyPassword);
    }

    /**
     *  Get the Host
     *  <p/>
     *  @return Host
     */
    public String getHost() {
        return host;
    }

    /**
     *  Set the host for the Connection settings
     *  <p/>
     *  @param host the host to set
     */
    private void setHost(String host) {
        this.host = host;
    }

    /**
     *  Get the password.
     *  <p/>
     *  @return Password
     */
    public String getPassword() {
        return password;
    }

    /**
     *  Set the password
     *  <p/>
     *  @param password the password to set
     */
    private void setPassword(String password) {
        this.password = password;
    }

    /**
     *  Get the port
     *  <p/>
     *  @return the port number.
     */
    public int getPort() {
        return port;
    }

    /**
     *  Set the port.
     *  <p/>
     *  @param port the port to set
     */
    private void setPort(int port) {
        this.port = port;
    }

    /**
     *  Get the username.
     *  <p/>
     *  @return Username
     */
    public String getUsername() {
        return username;
    }

    /**
     *  Set the username.
     *  <p/>
     *  @param username the username to set
     */
    private void setUsername(String username) {
        this.username = username;
    }

    /**
     *  Get the proxy host.
     *  <p/>
     *  @return proxyHost
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Set the proxy host
     *<p/>
     * @param proxyHost  the proxyHost to set
     */
    private void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * Get the proxyPassword.
     *  <p/>
     *  @return proxyPassword
     */
    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Set the proxy password
     *<p/>
     * @param proxyPassword  the proxyPassword to set
     */
    private void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    /**
     * Get the proxy port
     *  <p/>
     *  @return proxyPort
     */
    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Set the proxy port
     *<p/>
     * @param proxyPort  the proxyPort to set
     */
    private void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Get the proxy username
     *  <p/>
     *  @return proxyUsername
     */
    public String getProxyUsername() {
        return proxyUsername;
    }

    /**
     * Set the proxy username
     *<p/>
     * @param proxyUsername  the proxyUsername to set
     */
    private void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    /**
     *  Set the user's local information
     *  <p/>
     *  @param localAddress    The local IP Address of the client.
     */
    public void setUsersLocalInfo(InetAddress localAddress) {
        // An address set here skips the automatic lookup; a null set before the first
        // getLocalAddress call still allows it.
        setLocalAddress(localAddress);
    }

    /**
     *  Set the local address.
     *  <p/>
     *  @param localAddress the IP Address to set
     */
    private void setLocalAddress(InetAddress localAddress) {
        this.localIPAddress = localAddress;
    }

    /**
     *  Get the local address.
     *  <p/>
     *  @return the local IP Address
     */
    public InetAddress getLocalAddress() {

        // Resolves lazily on the first call when no address is set. The finally block clears
        // lookupIP even on failure, so a failed lookup is never retried and later calls return
        // null.
        if (localIPAddress == null && lookupIP) {
            try {
                setLocalAddress(InetAddress.getLocalHost());
            } catch (UnknownHostException exception) {
                // A failure is logged at debug level only, and the caller gets null.
                log.debug("Could not determine the IP address of the local host.  Please set one specifically.");
            } finally {
                lookupIP = false;
            }
        }

        return localIPAddress;
    }

    /**
     * Get the flags for the connection.
     * <p/>
     * @return flags for the connection.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Add the given flags to the flags for the connection.
     * <p/>
     * @param flags the bit mask for the connection flags
     */
    public void setFlags(int flags) {
        // ORs the bits into the mask rather than replacing it, so bits are only ever added. For
        // example, setFlags(1) then setFlags(2) leaves getFlags() at 3, and setFlags(0) changes
        // nothing.
        this.flags |= flags;
    }

}
