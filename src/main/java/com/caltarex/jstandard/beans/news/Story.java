/*
 * Extends Headline with a story body and its format, and adds both to the equality, hashing and
 * text output that Headline provides.
 */
package com.caltarex.jstandard.beans.news;

import java.util.Date;
import java.util.List;

/**
 * This is an abstract class representing a News Story.
 * 
 *
 */
public abstract class Story extends Headline{

    private String storyBody;
    private StoryRequest.NEWS_STORY_FORMAT storyType;

	/**
	 * Hands the headline data to Headline's constructor and stores body and format as given, with
	 * no null check.
	 */
	public Story(String code_, Date date, String text, List<String> subjectCodes, List<String> sourceCodes, List<String> regionCodes,
			NewsRequest.NEWS_ACTION action, String language, String storyBody, StoryRequest.NEWS_STORY_FORMAT type) {
		super(code_, date, text, subjectCodes, sourceCodes, regionCodes, action, language);
		this.storyBody = storyBody;
		this.storyType = type;
	}

	/**
	 * Leaves body and format null, which equals and hashCode treat as ordinary values.
	 */
	public Story() { }

	public String getStoryBody() {
		return storyBody;
	}
	
	public void setStoryBody(String storyBody) {
		this.storyBody = storyBody;
	}

	public StoryRequest.NEWS_STORY_FORMAT getStoryType() {
		return storyType;
	}
	
	public void setStoryType(StoryRequest.NEWS_STORY_FORMAT storyType) {
		this.storyType = storyType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null body or format adds 0, matching equals, where two nulls compare equal.
		result = prime * result + ((storyBody == null) ? 0 : storyBody.hashCode());
		result = prime * result + ((storyType == null) ? 0 : storyType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class check, so Story objects of different concrete subclasses never compare
		// equal, even with equal fields.
		if (getClass() != obj.getClass())
			return false;
		Story other = (Story) obj;
		if (storyBody == null) {
			if (other.storyBody != null)
				return false;
		} else if (!storyBody.equals(other.storyBody))
			return false;
		// Enum constants are singletons, so a reference comparison is enough here.
		if (storyType != other.storyType)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints only the two fields declared here, none of the Headline data.
		return "Story [storyBody=" + storyBody + ", storyType=" + storyType + "]";
	}
}
