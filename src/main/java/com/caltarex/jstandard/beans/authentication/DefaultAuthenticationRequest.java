package com.caltarex.jstandard.beans.authentication;

/**
 * Default Implementation for AuthenticationRequest.
 */
public class DefaultAuthenticationRequest implements AuthenticationRequest {
	
	/**
	 * Time out period in milliseconds to wait for the {@link AuthenticationResponse} 
	 * for {@link AuthenticationRequest} request after sending request.
	 */
	private Long turnAround;

	/**
	 * Construct with time out period in milliseconds to wait for the {@link AuthenticationResponse} 
	 * for {@link AuthenticationRequest} request after sending request.
	 * 
	 * @param turnAround Time out in milliseconds.
	 */
	public DefaultAuthenticationRequest(Long turnAround) {
		super();
		// Goes through the setter, so a subclass that overrides setTurnAround also sees the
		// constructor value. Null is accepted and stored as given.
		this.setTurnAround(turnAround);
	}

	@Override
	public Long getTurnAround() {
		return turnAround;
	}

	@Override
	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}
}
