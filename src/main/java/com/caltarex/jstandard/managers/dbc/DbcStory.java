/*
 * Story subtype that adds no state or behavior; both constructors pass straight through to Story.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.beans.news.StoryRequest;

import java.util.Date;
import java.util.List;

final class DbcStory extends Story {

    public DbcStory() {
        super();
    }

    /**
     * All ten values go to the superclass unchanged and in the same order, so any handling of
     * nulls or defaults is whatever Story does.
     */
    public DbcStory(final String storyId, final Date time, final String headlineText, final List<String> symbols,
            final List<String> services, final List<String> categories, final NewsRequest.NEWS_ACTION newsAction,
            final String sequence, final String storyBody, final StoryRequest.NEWS_STORY_FORMAT storyType) {
        super(storyId, time, headlineText, symbols, services, categories, newsAction, sequence, storyBody, storyType);
    }
}
