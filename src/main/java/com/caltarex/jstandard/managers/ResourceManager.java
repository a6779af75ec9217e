package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

/**
 * <p>Interface for common methods to <code>caltaRex</code> implementations of 
 * ResourceManagers. <code>ResourceManger</code> objects manage resources by providing 
 * methods for connecting and disconnecting to <code>caltaRex</code> servers and requesting/processing data.</p> 
 * 
 * <p>Requests for the <code>caltaRex</code> Web Services to provide data are passed to the servers through the <code>ResourceManager</code>.  
 * The <code>ResourceManager</code> is your primary connection to the <code>caltaRex</code> Web Services and contains several methods for messaging
 * the server.</p>
 * 
 * <p>The following methods should remain consistent among all <code>ResourceManager</code> implementations.  The <code>connect</code>
 * and <code>disconnect</code> methods should operate similarly regardless of the actual implementation of the interface.</p>
 * 
 */
public interface ResourceManager {
	
	/**
	 * <p>This method connects to the <code>caltaRex</code> servers and registers 
	 * the supplied <code>ConnectionListener</code> to send connection notifications to.  
	 * When connecting to <code>caltaRex</code> servers the <code>ConnectionSettings</code> 
	 * object provides for connection information such as username and password, <code>Web Token</code>, 
	 * host and port, and such.</p>  
	 *  
	 * <ul><li><b><i>caltaRex Resource Manager Fundamentals - Connecting to the caltaRex Servers</i></b></li></ul>
	 * 
	 * <p>The first step to working with the <code>e<sup>(TM)</sup>Signal</code> Web Services is successfully connecting 
	 * to the <code>caltaRex</code> servers.</p>
	 * 
	 * @param settings used to retrieve connection properties such as <code>Web token</code>
	 * @param listener a connection listener for handling connection callbacks
	 * @throws ResourceManagerException throws Exception if problem during connect.
	 */
	public void connect(ConnectionSettings settings, ConnectionListener listener) throws ResourceManagerException ;
	
	/**
	 * <p> In order to close connections to the <code>caltaRex</code> servers, simply call the 
	 * <code>disconnect</code> method.  This will close all connections and terminate the connection
	 * to the <code>caltaRex</code> servers.  <b>Note:</b> After connecting somtimes it may 
	 * be necessary to close the connection and reopen it.  To terminate the connection it may be useful to 
	 * execute the <code>disconnect</code> method or restart the application.</p>
	 * 
	 * @throws ResourceManagerException throws Exception if problem with disconnect.
	 */
	public void disconnect() throws ResourceManagerException;
	
	
	/**
	 * <p>Get current status of this ResourceManager as a <code>ResourceStatus</code> object.
	 * If you are using the <code>Eclipse</code> IDE, look in the Console tab to get an idea
	 * of what the return values would look like when printing the console output.</p> 
	 * 
	 * @return ResourceStatus object that indicates the current status.
	 */
	public ResourceStatus getStatus();	
	
}
