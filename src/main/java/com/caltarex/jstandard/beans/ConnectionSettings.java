/*
 * Holds what is needed to open a connection: host, port, credentials, optional proxy details, the
 * local address, flag bits and a connection timeout. Host, port and credentials are fixed by the
 * constructors through private setters. Proxy values can only be set together through
 * setProxyInfo. The timeout is static and shared by every instance.
 */
package com.caltarex.jstandard.beans;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionSettings {
	
	private static final Log log = LogFactory.getLog(ConnectionSettings.class);
	
	private String host;
	private int port;
	private String username;
	private String password;
	
	private InetAddress localIPAddress;
	/**
	 * Cleared after the first lookup attempt, so the local host is queried at most once per
	 * instance.
	 */
	private boolean lookupIP=true;
	private String proxyHost;
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	
	/**
	 * Only grows: setFlags ORs new bits in and nothing clears them.
	 */
	private int flags;
		
	/**
	 * Read once when the class loads, from the configured key with a default of 30000;
	 * setConnectionTimeout overwrites it for all instances.
	 */
	private static int DBC_CONNECTION_TIMEOUT = -1;
	private static final String JSTANDARD_DBC_TIMEOUTS_CONNECTION = "jstandard.DBC.timeouts.connection";
	
	static {
		DBC_CONNECTION_TIMEOUT = ResourceConfig.getInstance().getInt(JSTANDARD_DBC_TIMEOUTS_CONNECTION, 30000);	
	}
		
	public ConnectionSettings(String host, String username, String password) {
		// Port 0 is stored when no port is given.
		this(host, 0, username, password);
	}
	
	public ConnectionSettings(String host, int port, String username, String password) {				
		setHost(host);
		setPort(port);
		setUsername(username);
		setPassword(password);
	}
	
	public void setProxyInfo(String host, int port, String username, String password){
		setProxyHost(host);
		setProxyPort(port);
		setProxyUsername(username);
		setProxyPassword(password);
	}
			
	public String getHost() {
		return host;
	}
		
	private void setHost(String host) {
		this.host = host;
	}
	
	public String getPassword() {
		return password;
	}
	
	private void setPassword(String password) {
		this.password = password;
	}
	
	public int getPort() {
		return port;
	}
	
	private void setPort(int port) {
		this.port = port;
	}
	
	public String getUsername() {
		return username;
	}
	
	private void setUsername(String username) {
		this.username = username;
	}
	
	public String getProxyHost() {
		return proxyHost;
	}
	
	private void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	
	public String getProxyPassword() {
		return proxyPassword;
	}
	
	private void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
	
	public int getProxyPort() {
		return proxyPort;
	}
	
	private void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	
	public String getProxyUsername() {
		return proxyUsername;
	}
	
	private void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}
	
	/**
	 * Calling this before the first getLocalAddress call skips the automatic local-host lookup.
	 */
	public void setUsersLocalInfo( InetAddress localAddress ) {
		setLocalAddress( localAddress );
	}
	private void setLocalAddress(InetAddress localAddress) {			
		localIPAddress = localAddress;
	}
	/**
	 * Returns the stored address, or on the first call with none stored tries
	 * InetAddress.getLocalHost; if that fails, this and later calls return null.
	 */
	public InetAddress getLocalAddress() {
		// the local host lookup is attempted only once
		if(localIPAddress==null && lookupIP) {
			try {
				setLocalAddress(InetAddress.getLocalHost());
			}
			catch(UnknownHostException ex) { // guess we can't get a local address
				log.debug("Could not determine the IP address of the local host.  Please set one specifically.");
			}
			finally {
				// Runs on success and on failure, so a failed lookup is not retried.
				lookupIP = false;
			}
		}
		return this.localIPAddress;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Bits accumulate, e.g. setFlags(1) then setFlags(4) leaves 5, and setFlags(0) changes
	 * nothing.
	 */
	public void setFlags(int flags) {
		this.flags = this.flags | flags;
	}	
	
	public int getConnectionTimeout(){
		return DBC_CONNECTION_TIMEOUT;
	}
	
	/**
	 * Writes the static field, so the new value applies to every instance.
	 */
	public void setConnectionTimeout(int connectionTimeout){
		DBC_CONNECTION_TIMEOUT = connectionTimeout;
	}
}
