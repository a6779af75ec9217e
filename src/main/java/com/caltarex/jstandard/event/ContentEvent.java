/*
 * Abstract base for content response events that adds a raw response string and its request format
 * to the inherited source and status. Fields a constructor does not receive stay null, so both
 * getters can return null.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.content.ContentRequest;

public abstract class ContentEvent extends StatusEvent
{
	private static final long serialVersionUID = 3153100537433781160L;

	private String response = null;
	private ContentRequest.CONTENT_REQUEST_FORMAT responseFormat = null;
	
	public ContentEvent(Object source, StatusEnum.TYPE status)
	{
		super(source, status);
	}
	
	public ContentEvent(Object source, StatusEnum.TYPE status, String response)
	{
		super(source, status);
		this.response = response;
	}
	
	/**
	 * Only this constructor sets the format; the shorter ones leave getResponseFormat returning
	 * null.
	 */
	public ContentEvent(Object source, StatusEnum.TYPE status, String response, ContentRequest.CONTENT_REQUEST_FORMAT responseFormat)
	{
		super(source, status);
		this.response = response;
		this.responseFormat = responseFormat;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public ContentRequest.CONTENT_REQUEST_FORMAT getResponseFormat()
	{
		return responseFormat;
	}
}
