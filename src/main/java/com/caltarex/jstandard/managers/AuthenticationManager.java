package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenListener;

/**
 * 
 * Provides methods for requesting/authenticating caltaRex Web_Tokens and handling request callbacks.
 * The <code>caltaRex</code> web service requires a RESTful web token before connecting with other
 * web service manager methods. The AuthenticationManager is the only manager that doesn't require a web token.
 * 
 */
public interface AuthenticationManager extends ResourceManager {
	
	/**
	 * Requests an caltaRex authentication web token using the supplied AuthTokenListener and AuthenticationRequest objects.
	 * 
	 * @param listener AuthTokenListener responsible for processing callbacks.
	 * @param request AuthenticationRequest object specifying the request parameters.
	 */
	public void request(AuthTokenListener listener, AuthenticationRequest request);
}
