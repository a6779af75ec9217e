package com.caltarex.jstandard.beans.news;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an Interface representing News Story Request.
 * It contains various information about the Story requested.
 * 
 *
 */
public interface StoryRequest extends TurnAroundAware {
	/**
     * <p>
     * News Story Formats.
     * </p>
     * 
     * 
     * 
     */
    public static enum NEWS_STORY_FORMAT {
    	/**
    	 * News Headline URL format.
    	 */
        URL(5);

        /**
         * Each format's integer code. getNewsStoryFormat looks formats up by this value, so two
         * constants must not share a code.
         */
        private int storyFormatCode;

        /**
         * Built once when the enum class is initialised. If two constants had the same code, only
         * the later one would stay in the map.
         */
        private static final Map<Integer, NEWS_STORY_FORMAT> mapping =
                new HashMap<Integer, NEWS_STORY_FORMAT>();
        // initialize a static Map of integer values to <code>NEWS_STORY_FORMAT.
        static {
            // Enum constants are created before static blocks run, so values() is complete here.
            for (NEWS_STORY_FORMAT nsf : NEWS_STORY_FORMAT.values()) {
                mapping.put(nsf.storyFormatCode, nsf);
            }
        }

        /**
         * <p>
         * Constructor
         * </p>
         * 
         * @param storyFormat_
         *            int value of the story format.
         * 
         */
        private NEWS_STORY_FORMAT(final int storyFormat_) {
            storyFormatCode = storyFormat_;
        }

        /**
         * <p>
         * This method is used to get the News Story Format code.
         * </p>
         * 
         * @return News Story Format code.
         */
        public int getStoryFormatCode() {
            return storyFormatCode;
        }

        /**
         * <p>
         * This method is used to get <code> NEWS_STORY_FORMAT </code> object
         * corresponding to the story format integer value.
         * </p>
         * 
         * @param storyFormat_
         *            <code>int</code> representing the story format integer
         *            value.
         * @return <code> NEWS_STORY_FORMAT </code> object corresponding to the
         *         story format.
         */
        public static NEWS_STORY_FORMAT getNewsStoryFormat(final int storyFormat_) {
            // The int is boxed to look it up. Any code without a constant returns null instead of
            // throwing. For example, 5 gives URL and 6 gives null.
            return mapping.get(storyFormat_);
        }

    }
    
    /**
     * <p>
     * This method is used to get the news-story identifier associated with a
     * <code>Headline</code> instance.
     * </p>
     * 
     * @return The story identifier instance.
     */
    String getStoryID();

    /**
     * <p>
     * This method is used to set the news-story identifier associated with a
     * <code>Headline</code> instance.
     * </p>
     * 
     * @param storyID_
     *            The story identifier which identifies the news story for this
     *            headline.
     */
    public void setStoryID(String storyID_);

    /**
     * <p>
     * This method is used to get the format of the News Story which is being
     * requested.
     * </p>
     * 
     * @return News Story format to be retrieved.
     */
    public NEWS_STORY_FORMAT getStoryFormat();

    /**
     * <p>
     * This method is used to set the format of the News Story which is to be
     * retrieved.
     * </p>
     * 
     * @param storyFormat_
     *            News Story format to be retrieved.
     */
    public void setStoryFormat(NEWS_STORY_FORMAT storyFormat_);

}
