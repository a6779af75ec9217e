/*
 * Abstract base for analytics response events that adds a raw response string and its request
 * format to the source and status held by StatusEvent. Each constructor sets only what it is
 * given, so fields it does not receive stay null and their getters return null.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.analytics.AnalyticsRequest;

public abstract class AnalyticsEvent extends StatusEvent
{
	private static final long serialVersionUID = 3153100537433781160L;

	private String response = null;
	private AnalyticsRequest.ANALYTICS_REQUEST_FORMAT responseFormat = null;
	
	public AnalyticsEvent(Object source, StatusEnum.TYPE status)
	{
		super(source, status);
	}
	
	public AnalyticsEvent(Object source, StatusEnum.TYPE status, String response)
	{
		super(source, status);
		this.response = response;
	}
	
	/**
	 * Only this constructor records the format, so events built with the other two report a null
	 * getResponseFormat.
	 */
	public AnalyticsEvent(Object source, StatusEnum.TYPE status, String response, AnalyticsRequest.ANALYTICS_REQUEST_FORMAT responseFormat)
	{
		super(source, status);
		this.response = response;
		this.responseFormat = responseFormat;
	}
	
	public String getResponse()
	{
		return response;
	}
	
	public AnalyticsRequest.ANALYTICS_REQUEST_FORMAT getResponseFormat()
	{
		return responseFormat;
	}
}
