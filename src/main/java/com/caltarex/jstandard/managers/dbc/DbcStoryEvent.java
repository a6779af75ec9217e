/*
 * Story event carrying a list of stories, whose status accessors read from a DbcCodes wrapper
 * built from the given StatusEnum.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Story;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StoryEvent;

import java.util.List;

final class DbcStoryEvent extends StoryEvent {

    private static final long serialVersionUID = 7953121455412198496L;

    private DbcCodes dbcCodes;

    /**
     * The story list is handed to StoryEvent as given; only the status enum is wrapped here.
     */
    public <T extends Enum<?>> DbcStoryEvent(Object source, StatusEnum.TYPE statusType, StatusEnum<T> statusEnum,
            List<Story> datas) {
        super(source, statusType, datas);
        dbcCodes = new DbcCodes(statusEnum);
    }

    @Override
    public Enum<?> getStatus() {
        return dbcCodes.getDbcEnum().get();
    }

    @Override
    public String getStatusString() {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override
    public int getStatusCode() {
        return dbcCodes.getDbcEnum().code();
    }

}
