/*
 * Holds one headline's fields, set only through the constructor and read through getters, with
 * value equality over all eight fields. The class is abstract, so instances come from subclasses,
 * and the no-argument constructor leaves every field null.
 */
package com.caltarex.jstandard.beans.news;

import java.util.Date;
import java.util.List;

/**
 * One news headline: the story id, its time and text, the symbols, services and categories it is
 * filed under, the news action and the sequence id of the update that carried it.
 */
public abstract class Headline {

	private String storyId;
	private Date time;
	private String headline;
	private List<String> symbols;
	private List<String> services;
	private List<String> categories;
	private NewsRequest.NEWS_ACTION action;
	private String sequence;

	public Headline() { }

	/**
	 * The lists and the date are stored as given, not copied, so later changes made through the
	 * caller's references show in the getters and change equals and hashCode.
	 */
	public Headline(String storyId, Date time, String headline, List<String> symbols, List<String> services,
			List<String> categories, NewsRequest.NEWS_ACTION action, String sequence) {
		this.storyId = storyId;
		this.time = time;
		this.headline = headline;
		this.symbols = symbols;
		this.services = services;
		this.categories = categories;
		this.action = action;
		this.sequence = sequence;
	}

	public String getStoryId() {
		return storyId;
	}

	public Date getTime() {
		return time;
	}

	public String getHeadline() {
		return headline;
	}

	public List<String> getSymbols() {
		return symbols;
	}

	public List<String> getServices() {
		return services;
	}

	public List<String> getCategories() {
		return categories;
	}

	public NewsRequest.NEWS_ACTION getAction() {
		return action;
	}

	public String getSequence() {
		return sequence;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each field in as result * 31 plus its hash, with 0 for null, over the same fields
		// that equals compares, so equal headlines hash alike.
		for (Object field : new Object[] { storyId, time, headline, symbols, services, categories, action, sequence })
			result = prime * result + ((field == null) ? 0 : field.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so instances of two different subclasses are never
		// equal, even with the same field values.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Headline other = (Headline) obj;
		// action is an enum and is compared by identity; every other field goes through
		// Objects.equals, which treats two nulls as equal.
		return java.util.Objects.equals(storyId, other.storyId) && java.util.Objects.equals(time, other.time)
				&& java.util.Objects.equals(headline, other.headline) && java.util.Objects.equals(symbols, other.symbols)
				&& java.util.Objects.equals(services, other.services)
				&& java.util.Objects.equals(categories, other.categories) && action == other.action
				&& java.util.Objects.equals(sequence, other.sequence);
	}

	@Override
	public String toString() {
		return "Headline [storyId=" + storyId + ", time=" + time + ", headline=" + headline + ", symbols=" + symbols
				+ ", services=" + services + ", categories=" + categories + ", action=" + action + ", sequence="
				+ sequence + "]";
	}
}
