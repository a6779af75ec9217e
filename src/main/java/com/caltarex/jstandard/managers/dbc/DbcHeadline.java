/*
 * Package-private final headline subtype that adds no state or behavior; both constructors pass
 * every argument straight to the Headline constructor.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.beans.news.NewsRequest;

import java.util.Date;
import java.util.List;

final class DbcHeadline extends Headline {

	public DbcHeadline() {
		super();
	}

	public DbcHeadline(String storyId, Date time, String headlineText,
			List<String> symbols, List<String> services,
			List<String> categories, NewsRequest.NEWS_ACTION newsAction, String sequence) {
		super(storyId, time, headlineText, symbols, services, categories, newsAction,
				sequence);
	}

}
