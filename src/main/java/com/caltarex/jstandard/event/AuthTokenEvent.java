/*
 * Status event carrying an array of authentication token strings; the array reference is stored
 * and returned as passed, not copied.
 */
package com.caltarex.jstandard.event;

public class AuthTokenEvent extends StatusEvent
{
	private static final long serialVersionUID = -6756572529987290904L;
	private String[] authTokens;

	public AuthTokenEvent(Object source, StatusEnum.TYPE status, String[] authTokens)
	{
		super(source, status);
		this.authTokens = authTokens;
	}
	
	public String[] getAuthTokens()
	{
		return authTokens;
	}
}
