package com.caltarex.jstandard.beans.authentication;

import com.caltarex.jstandard.beans.TurnAroundAware;

/**
 * Implementation wil surve as a base to set all the parameters required for authentication.
 */
public interface AuthenticationRequest extends TurnAroundAware {
	
}
