/*
 * Abstract status event carrying a list of news headlines; unlike the symbol-based events it holds
 * no symbol, only source, status and the list.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.news.Headline;

import java.util.List;

public abstract class HeadlineEvent extends StatusEvent
{
	private static final long serialVersionUID = -1768914628697401671L;
	private List<Headline> headlines;

	public HeadlineEvent(Object source, StatusEnum.TYPE statusType, List<Headline> headlines)
	{
		super(source, statusType);
		this.headlines = headlines;
	}
	
	public List<Headline> getHeadlines()
	{
		return headlines;
	}
}
