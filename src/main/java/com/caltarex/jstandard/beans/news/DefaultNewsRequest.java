/*
 * Mutable holder for the parameters of a news request: a turnaround value, a sort order, service,
 * symbol and category lists, a search string with match flags, a time range and headline limits.
 * The constructor gives every list an empty ArrayList and stores the turnaround. The remaining
 * fields keep their declared defaults until a setter changes them. equals and hashCode both cover
 * all seventeen fields and toString prints them all, so two requests built with the same settings
 * compare equal and hash alike.
 */
package com.caltarex.jstandard.beans.news;

import java.util.ArrayList;
import java.util.List;

public class DefaultNewsRequest implements NewsRequest {

    /**
     * May be null, which the constructor, equals, hashCode and toString all accept.
     */
    private Long turnAround;

    private boolean subscribeAllActions = false;

    /**
     * Starts at 0 because no initializer or constructor step sets it; beginTime, endTime and
     * headlineDays likewise start at 0.
     */
    private int headlineCount;

    /**
     * Defaults are DESCENDING for sort order and HEADLINE for search fields. A setter can replace
     * either with null, which equals and hashCode treat as an ordinary value.
     */
    private NEWS_SORT_ORDER sortOrder = NEWS_SORT_ORDER.DESCENDING;

    /**
     * services, symbols and categories all start null here, and the constructor replaces each with
     * an empty list. Each getter therefore returns a non-null list until its setter is handed
     * null.
     */
    private List<String> services;

    private List<String> symbols;

    private List<String> categories;

    private String search;

    private NEWS_SEARCH_FIELDS searchFields = NEWS_SEARCH_FIELDS.HEADLINE;

    private boolean matchAllWords = false;

    private boolean phraseQuery = false;

    private boolean fullTextQuery = false;

    private boolean matchWholeWord = false;

    private boolean matchCase = false;

    private long beginTime;

    private long endTime;

    private int headlineDays;

    /**
     * Creates the three lists so a fresh request returns empty lists rather than null. The
     * turnaround is stored as given, null included.
     */
    public DefaultNewsRequest(Long turnAround) {
        super();
        this.services = new ArrayList<String>();
        this.symbols = new ArrayList<String>();
        this.categories = new ArrayList<String>();
        setTurnAround(turnAround);
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    public boolean isSubscribeAllActions() {
        return subscribeAllActions;
    }

    public void setSubscribeAllActions(boolean subscribeAllActions) {
        this.subscribeAllActions = subscribeAllActions;
    }

    public int getHeadlineCount() {
        return headlineCount;
    }

    public void setHeadlineCount(int headlineCount) {
        this.headlineCount = headlineCount;
    }

    public NEWS_SORT_ORDER getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(NEWS_SORT_ORDER sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the internal list itself, so adding to it changes this request and therefore its
     * hashCode and equals results.
     */
    public List<String> getServices() {
        return services;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show up in this request.
     */
    public void setServices(List<String> services) {
        this.services = services;
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public NEWS_SEARCH_FIELDS getSearchFields() {
        return searchFields;
    }

    public void setSearchFields(NEWS_SEARCH_FIELDS searchFields) {
        this.searchFields = searchFields;
    }

    public boolean isMatchAllWords() {
        return matchAllWords;
    }

    public void setMatchAllWords(boolean matchAllWords) {
        this.matchAllWords = matchAllWords;
    }

    public boolean isPhraseQuery() {
        return phraseQuery;
    }

    public void setPhraseQuery(boolean phraseQuery) {
        this.phraseQuery = phraseQuery;
    }

    public boolean isFullTextQuery() {
        return fullTextQuery;
    }

    public void setFullTextQuery(boolean fullTextQuery) {
        this.fullTextQuery = fullTextQuery;
    }

    public boolean isMatchWholeWord() {
        return matchWholeWord;
    }

    public void setMatchWholeWord(boolean matchWholeWord) {
        this.matchWholeWord = matchWholeWord;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getHeadlineDays() {
        return headlineDays;
    }

    public void setHeadlineDays(int headlineDays) {
        this.headlineDays = headlineDays;
    }

    /**
     * Combines the fields with the multiply-by-31 scheme. Booleans contribute 1231 or 1237, and
     * each long is folded by xoring its high 32 bits into its low ones, so a beginTime of
     * 4294967296 (1L<<32) contributes 1. Every input is mutable, so changing a request while it is
     * a key in a hash-based collection leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (beginTime ^ (beginTime >>> 32));
        result = prime * result + ((categories == null) ? 0 : categories.hashCode());
        result = prime * result + (int) (endTime ^ (endTime >>> 32));
        result = prime * result + (fullTextQuery ? 1231 : 1237);
        result = prime * result + headlineCount;
        result = prime * result + headlineDays;
        result = prime * result + (matchCase ? 1231 : 1237);
        result = prime * result + (matchWholeWord ? 1231 : 1237);
        result = prime * result + ((search == null) ? 0 : search.hashCode());
        result = prime * result + (matchAllWords ? 1231 : 1237);
        result = prime * result + (phraseQuery ? 1231 : 1237);
        result = prime * result + ((searchFields == null) ? 0 : searchFields.hashCode());
        result = prime * result + ((services == null) ? 0 : services.hashCode());
        result = prime * result + ((sortOrder == null) ? 0 : sortOrder.hashCode());
        result = prime * result + (subscribeAllActions ? 1231 : 1237);
        result = prime * result + ((symbols == null) ? 0 : symbols.hashCode());
        result = prime * result + ((turnAround == null) ? 0 : turnAround.hashCode());
        return result;
    }

    /**
     * Uses getClass rather than instanceof, so an instance of any subclass never equals a
     * DefaultNewsRequest. Enum fields are compared by identity and lists by List.equals, which is
     * order-sensitive, so symbols [A, B] and [B, A] differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // The cast cannot fail because the getClass check above has already matched the exact
        // type.
        DefaultNewsRequest other = (DefaultNewsRequest) obj;
        if (beginTime != other.beginTime)
            return false;
        if (categories == null) {
            if (other.categories != null)
                return false;
        } else if (!categories.equals(other.categories))
            return false;
        if (endTime != other.endTime)
            return false;
        if (fullTextQuery != other.fullTextQuery)
            return false;
        if (headlineCount != other.headlineCount)
            return false;
        if (headlineDays != other.headlineDays)
            return false;
        if (matchCase != other.matchCase)
            return false;
        if (matchWholeWord != other.matchWholeWord)
            return false;
        if (search == null) {
            if (other.search != null)
                return false;
        } else if (!search.equals(other.search))
            return false;
        if (matchAllWords != other.matchAllWords)
            return false;
        if (phraseQuery != other.phraseQuery)
            return false;
        if (searchFields != other.searchFields)
            return false;
        if (services == null) {
            if (other.services != null)
                return false;
        } else if (!services.equals(other.services))
            return false;
        if (sortOrder != other.sortOrder)
            return false;
        if (subscribeAllActions != other.subscribeAllActions)
            return false;
        if (symbols == null) {
            if (other.symbols != null)
                return false;
        } else if (!symbols.equals(other.symbols))
            return false;
        if (turnAround == null) {
            if (other.turnAround != null)
                return false;
        } else if (!turnAround.equals(other.turnAround))
            return false;
        return true;
    }

    /**
     * Lists print through their own toString, and null fields print as the text null.
     */
    @Override
    public String toString() {
        return "DefaultNewsRequest [turnAround=" + turnAround + ", subscribeAllActions=" + subscribeAllActions
                + ", headlineCount=" + headlineCount + ", sortOrder=" + sortOrder + ", services=" + services
                + ", symbols=" + symbols + ", categories=" + categories + ", search=" + search + ", searchFields="
                + searchFields + ", matchAllWords=" + matchAllWords + ", phraseQuery=" + phraseQuery
                + ", fullTextQuery=" + fullTextQuery + ", matchWholeWord=" + matchWholeWord + ", matchCase="
                + matchCase + ", beginTime=" + beginTime + ", endTime=" + endTime + ", headlineDays=" + headlineDays
                + "]";
    }
}
