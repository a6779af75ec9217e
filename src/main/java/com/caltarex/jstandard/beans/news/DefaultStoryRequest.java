/*
 * Mutable request naming one story by ID and the format to return it in, tagged with a turnaround
 * value. Its equals and hashCode cover exactly these three fields, so two requests for the same
 * story, format and turnaround compare equal.
 */
package com.caltarex.jstandard.beans.news;

public class DefaultStoryRequest implements StoryRequest {

    private Long turnAround;

    private String storyID;

    /**
     * Defaults to URL, so a request whose format was never set equals one explicitly set to URL.
     */
    private NEWS_STORY_FORMAT storyFormat = NEWS_STORY_FORMAT.URL;

    /**
     * Leaves storyID null until setStoryID is called; turnAround is stored as given, null
     * included.
     */
    public DefaultStoryRequest(Long turnAround) {
        super();
        setTurnAround(turnAround);
    }

    public String getStoryID() {
        return storyID;
    }

    public void setStoryID(String storyID) {
        this.storyID = storyID;
    }

    public NEWS_STORY_FORMAT getStoryFormat() {
        return storyFormat;
    }

    public void setStoryFormat(NEWS_STORY_FORMAT storyFormat) {
        this.storyFormat = storyFormat;
    }

    public Long getTurnAround() {
        return turnAround;
    }

    public void setTurnAround(Long turnAround) {
        this.turnAround = turnAround;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((storyFormat == null) ? 0 : storyFormat.hashCode());
        result = prime * result + ((storyID == null) ? 0 : storyID.hashCode());
        result = prime * result + ((turnAround == null) ? 0 : turnAround.hashCode());
        return result;
    }

    /**
     * Uses getClass, so subclass instances never compare equal. storyFormat is compared by
     * reference with !=, so two nulls match, while storyID and turnAround use equals with explicit
     * null checks.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DefaultStoryRequest other = (DefaultStoryRequest) obj;
        if (storyFormat != other.storyFormat)
            return false;
        if (storyID == null) {
            if (other.storyID != null)
                return false;
        } else if (!storyID.equals(other.storyID))
            return false;
        if (turnAround == null) {
            if (other.turnAround != null)
                return false;
        } else if (!turnAround.equals(other.turnAround))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "DefaultStoryRequest [turnAround=" + turnAround + ", storyID=" + storyID + ", storyFormat="
                + storyFormat + "]";
    }

}
