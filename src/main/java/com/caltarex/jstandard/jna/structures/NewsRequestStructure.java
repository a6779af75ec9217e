package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * JNA mapping class for the native NewsRequest structure. Field order matches
 * the native layout.
 * 
 * <p>
 * <i><b>NOTE:</b> If you modify the fields of this class(adding/deleting), make sure to
 * add the field to the fieldOrder list as well.</i>
 * </p>
 */
public class NewsRequestStructure extends Structure {

    /**
     * Fields are public because JNA maps only public fields into native memory. The field
     * declarations, the fieldOrder list and the constructor's parameters all follow one sequence,
     * so keep the three in step.
     */
    public int subscribe;
    public int allActions;
    public int headlineCount;
    public int sortOrder;
    /**
     * JNA passes each String field as a pointer to a NUL-terminated copy, so a null here becomes a
     * null pointer in the native struct.
     */
    public String storyID;
    public int storyFormat;
    public String services;
    public String symbols;
    public String categories;
    public String search;
    public int searchFields;
    public int allWords;
    public int phrase;
    public int booleanQuery;
    public int matchWholeWord;
    public int matchCase;
    /**
     * A Java long always maps to a 64-bit native field, so beginTime and endTime take 8 bytes
     * each; narrowing either one would shift headlineDays.
     */
    public long beginTime;
    public long endTime;
    public int headlineDays;

    /**
     * Static and shared by every instance. It is filled once at class load, and every structure's
     * layout is computed from it, so it must not be changed afterwards.
     */
    private static List<String> fieldOrder = new ArrayList<String>();

    static {
        // Each name must match a field name exactly, including case, and the names must be listed
        // in native memory order; JNA takes offsets from this list.
        fieldOrder.add("subscribe");
        fieldOrder.add("allActions");
        fieldOrder.add("headlineCount");
        fieldOrder.add("sortOrder");
        fieldOrder.add("storyID");
        fieldOrder.add("storyFormat");
        fieldOrder.add("services");
        fieldOrder.add("symbols");
        fieldOrder.add("categories");
        fieldOrder.add("search");
        fieldOrder.add("searchFields");
        fieldOrder.add("allWords");
        fieldOrder.add("phrase");
        fieldOrder.add("booleanQuery");
        fieldOrder.add("matchWholeWord");
        fieldOrder.add("matchCase");
        fieldOrder.add("beginTime");
        fieldOrder.add("endTime");
        fieldOrder.add("headlineDays");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.jna.Structure#getFieldOrder()
     */
    protected List<String> getFieldOrder() {
        // Returns the shared list itself, not a copy.
        return fieldOrder;
    }

    /**
     * Default constructor
     * 
     */
    public NewsRequestStructure() {
    }

    /**
     * Positional constructor, so arguments must be given in field order. The values stay in the
     * Java fields until JNA writes the structure to native memory, for example when it is passed
     * to a native call.
     */
    public NewsRequestStructure(int subscribe, int allActions, int headlineCount, int sortOrder, String storyID,
            int storyFormat, String services, String symbols, String categories, String search, int searchFields,
            int allWords, int phrase, int booleanQuery, int matchWholeWord, int matchCase, long beginTime, long endTime,
            int headlineDays) {
        this.subscribe = subscribe;
        this.allActions = allActions;
        this.headlineCount = headlineCount;
        this.sortOrder = sortOrder;
        this.storyID = storyID;
        this.storyFormat = storyFormat;
        this.services = services;
        this.symbols = symbols;
        this.categories = categories;
        this.search = search;
        this.searchFields = searchFields;
        this.allWords = allWords;
        this.phrase = phrase;
        this.booleanQuery = booleanQuery;
        this.matchWholeWord = matchWholeWord;
        this.matchCase = matchCase;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.headlineDays = headlineDays;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // These labels differ from the Java field names, so searching log output for a field name
        // such as headlineCount finds nothing.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("m_bSubscribe", subscribe);
        tsb.append("m_bAllActions", allActions);
        tsb.append("m_iHeadlineCount", headlineCount);
        tsb.append("m_iSortOrder", sortOrder);
        tsb.append("m_pszStoryID", storyID);
        tsb.append("m_iStoryFormat", storyFormat);
        tsb.append("m_pszServices", services);
        tsb.append("m_pszSymbols", symbols);
        tsb.append("m_pszCategories", categories);
        tsb.append("m_pszSearch", search);
        tsb.append("m_iSearchFields", searchFields);
        tsb.append("m_bAllWords", allWords);
        tsb.append("m_bPhrase", phrase);
        tsb.append("m_bBooleanQuery", booleanQuery);
        tsb.append("m_bMatchWholeWord", matchWholeWord);
        tsb.append("m_bMatchCase", matchCase);
        tsb.append("m_uBeginTime", beginTime);
        tsb.append("m_uEndTime", endTime);
        tsb.append("m_iHeadlineDays", headlineDays);
        return tsb.toString();
    }

    /**
     * @return the subscribe
     */
    public int getSubscribe() {
        return subscribe;
    }

    /**
     * @param subscribe
     *            the subscribe to set
     */
    public void setSubscribe(int subscribe) {
        // Like every setter here, this changes only the Java field; native memory sees the new
        // value only after the structure is written again.
        this.subscribe = subscribe;
    }

    /**
     * @return the allActions
     */
    public int getAllActions() {
        return allActions;
    }

    /**
     * @param allActions
     *            the allActions to set
     */
    public void setAllActions(int allActions) {
        this.allActions = allActions;
    }

    /**
     * @return the headlineCount
     */
    public int getHeadlineCount() {
        return headlineCount;
    }

    /**
     * @param headlineCount
     *            the headlineCount to set
     */
    public void setHeadlineCount(int headlineCount) {
        this.headlineCount = headlineCount;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder
     *            the sortOrder to set
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @return the storyID
     */
    public String getStoryID() {
        return storyID;
    }

    /**
     * @param storyID
     *            the storyID to set
     */
    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    /**
     * @return the storyFormat
     */
    public int getStoryFormat() {
        return storyFormat;
    }

    /**
     * @param storyFormat
     *            the storyFormat to set
     */
    public void setStoryFormat(int storyFormat) {
        this.storyFormat = storyFormat;
    }

    /**
     * @return the services
     */
    public String getServices() {
        return services;
    }

    /**
     * @param services
     *            the services to set
     */
    public void setServices(String services) {
        this.services = services;
    }

    /**
     * @return the symbols
     */
    public String getSymbols() {
        return symbols;
    }

    /**
     * @param symbols
     *            the symbols to set
     */
    public void setSymbols(String symbols) {
        this.symbols = symbols;
    }

    /**
     * @return the categories
     */
    public String getCategories() {
        return categories;
    }

    /**
     * @param categories
     *            the categories to set
     */
    public void setCategories(String categories) {
        this.categories = categories;
    }

    /**
     * @return the search
     */
    public String getSearch() {
        return search;
    }

    /**
     * @param search
     *            the search to set
     */
    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * @return the searchFields
     */
    public int getSearchFields() {
        return searchFields;
    }

    /**
     * @param searchFields
     *            the searchFields to set
     */
    public void setSearchFields(int searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * @return the allWords
     */
    public int getAllWords() {
        return allWords;
    }

    /**
     * @param allWords
     *            the allWords to set
     */
    public void setAllWords(int allWords) {
        this.allWords = allWords;
    }

    /**
     * @return the phrase
     */
    public int getPhrase() {
        return phrase;
    }

    /**
     * @param phrase
     *            the phrase to set
     */
    public void setPhrase(int phrase) {
        this.phrase = phrase;
    }

    /**
     * @return the booleanQuery
     */
    public int getBooleanQuery() {
        return booleanQuery;
    }

    /**
     * @param booleanQuery
     *            the booleanQuery to set
     */
    public void setBooleanQuery(int booleanQuery) {
        this.booleanQuery = booleanQuery;
    }

    /**
     * @return the matchWholeWord
     */
    public int getMatchWholeWord() {
        return matchWholeWord;
    }

    /**
     * @param matchWholeWord
     *            the matchWholeWord to set
     */
    public void setMatchWholeWord(int matchWholeWord) {
        this.matchWholeWord = matchWholeWord;
    }

    /**
     * @return the matchCase
     */
    public int getMatchCase() {
        return matchCase;
    }

    /**
     * @param matchCase
     *            the matchCase to set
     */
    public void setMatchCase(int matchCase) {
        this.matchCase = matchCase;
    }

    /**
     * @return the beginTime
     */
    public long getBeginTime() {
        return beginTime;
    }

    /**
     * @param beginTime
     *            the beginTime to set
     */
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the headlineDays
     */
    public int getHeadlineDays() {
        return headlineDays;
    }

    /**
     * @param headlineDays
     *            the headlineDays to set
     */
    public void setHeadlineDays(int headlineDays) {
        this.headlineDays = headlineDays;
    }
}
