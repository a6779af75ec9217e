/*
 * Abstract status event carrying a list of news stories, delivered through
 * NewsRequestListener.onResponse(StoryEvent); like HeadlineEvent, it holds no symbol.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.news.Story;

import java.util.List;

public abstract class StoryEvent extends StatusEvent
{
	private static final long serialVersionUID = -1768914628697401671L;
	private List<Story> stories;

	public StoryEvent(Object source, StatusEnum.TYPE statusType, List<Story> stories)
	{
		super(source, statusType);
		this.stories = stories;
	}
	
	public List<Story> getStories()
	{
		return stories;
	}
}
