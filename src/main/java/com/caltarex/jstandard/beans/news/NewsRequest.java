/*
 * Declares the accessors a news request exposes and three enums that pair named constants with
 * explicit integer codes. Each enum stores its code in a private field and, when the enum class
 * initializes, fills a static HashMap from code to constant. Its static lookup is then one map
 * read, returning null for an unlisted code. A caller turns a stored int into a constant through
 * these lookups and back through the matching getter.
 */
package com.caltarex.jstandard.beans.news;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface NewsRequest extends TurnAroundAware {

    boolean isSubscribeAllActions();

    void setSubscribeAllActions(boolean subscribeAllActions);

    int getHeadlineCount();

    void setHeadlineCount(int headlineCount);

    NEWS_SORT_ORDER getSortOrder();

    void setSortOrder(NEWS_SORT_ORDER sortOrder);

    List<String> getServices();

    void setServices(List<String> services);

    List<String> getSymbols();

    void setSymbols(List<String> symbols);

    List<String> getCategories();

    void setCategories(List<String> categories);

    String getSearch();

    void setSearch(String search);

    NEWS_SEARCH_FIELDS getSearchFields();

    void setSearchFields(NEWS_SEARCH_FIELDS searchFields);

    boolean isMatchAllWords();

    void setMatchAllWords(boolean matchAllWords);

    boolean isPhraseQuery();

    void setPhraseQuery(boolean phraseQuery);

    boolean isFullTextQuery();

    void setFullTextQuery(boolean fullTextQuery);

    boolean isMatchWholeWord();

    void setMatchWholeWord(boolean matchWholeWord);

    boolean isMatchCase();

    void setMatchCase(boolean matchCase);

    long getBeginTime();

    void setBeginTime(long beginTime);

    long getEndTime();

    void setEndTime(long endTime);

    int getHeadlineDays();

    void setHeadlineDays(int headlineDays);

    /**
     * Codes 0 to 2 happen to equal the ordinals here, but lookups go through the map, so the codes
     * stay fixed if the constants are reordered.
     */
    public enum NEWS_SORT_ORDER {
        DESCENDING(0),
        ASCENDING(1),
        SCORE(2);

        private int sortOrder;
        private static final Map<Integer, NEWS_SORT_ORDER> mapping;

        static {
            mapping = new HashMap<Integer, NEWS_SORT_ORDER>();
            for (NEWS_SORT_ORDER x : values()) {
                mapping.put(x.sortOrder, x);
            }
        }

        private NEWS_SORT_ORDER (int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public static NEWS_SORT_ORDER getNewsSortOrder(int sortOrder) {
            return mapping.get(sortOrder);
        }
    }

    /**
     * Codes are powers of two, 1 through 16. getSearchField resolves only those single values, so
     * a combined value such as 5 (1 + 4) returns null.
     */
    public enum NEWS_SEARCH_FIELDS {
        HEADLINE(1),
        ALL(2),
        STORYTEXT(4),
        CATEGORIES(8),
        SYMBOLS(16);

        private int newsSearchField;
        private static final Map<Integer, NEWS_SEARCH_FIELDS> mapping;

        static {
            mapping = new HashMap<Integer, NEWS_SEARCH_FIELDS>();
            for (NEWS_SEARCH_FIELDS x : values()) {
                mapping.put(x.newsSearchField, x);
            }
        }

        private NEWS_SEARCH_FIELDS (int newsSearchField) {
            this.newsSearchField = newsSearchField;
        }

        public int getNewsSearchField() {
            return newsSearchField;
        }

        public static NEWS_SEARCH_FIELDS getSearchField(int newsSearchField) {
            return mapping.get(newsSearchField);
        }
    }

    /**
     * Codes run from 0 to 8 with ACTION_NONE at 0; getNewsAction(9) or any negative code returns
     * null.
     */
    public enum NEWS_ACTION {
        ACTION_NONE(0),
        ACTION_NEW(1),
        ACTION_REPLACE(2),
        ACTION_DELETE(3),
        ACTION_EXPIRE(4),
        ACTION_REPLACE_HEADLINE(5),
        ACTION_REPLACE_METADATA(6),
        ACTION_REPLACE_BODY(7),
        ACTION_RETRANSMIT(8);

        private int newsAction;
        private static final Map<Integer, NEWS_ACTION> mapping;

        static {
            mapping = new HashMap<Integer, NEWS_ACTION>();
            for (NEWS_ACTION x : values()) {
                mapping.put(x.newsAction, x);
            }
        }

        private NEWS_ACTION (int newsAction) {
            this.newsAction = newsAction;
        }

        public int getNewsAction() {
            return newsAction;
        }

        /**
         * Overloads the instance getter of the same name: getNewsAction() reads a constant's code,
         * while getNewsAction(int) looks a code up.
         */
        public static NEWS_ACTION getNewsAction(int newsAction) {
            return mapping.get(newsAction);
        }
    }

}
