/*
 * Headline event that passes the source, status type and headline list to the HeadlineEvent base
 * unchanged. Its status getters answer from a DbcCodes object built from the status enum given at
 * construction.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.news.Headline;
import com.caltarex.jstandard.event.HeadlineEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcHeadlineEvent extends HeadlineEvent {

	private static final long serialVersionUID = 7953121455412198496L;

	/**
	 * Set once in the constructor; all three status getters read from it.
	 */
	private DbcCodes dbcCodes;

	public <T extends Enum<?>> DbcHeadlineEvent(Object source, StatusEnum.TYPE statusType,
			StatusEnum<T> statusEnum, List<Headline> headlines) {
		super(source, statusType, headlines);
		dbcCodes = new DbcCodes(statusEnum);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Enum<?> getStatus() {
		return dbcCodes.getDbcEnum().get();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStatusString() {
		return dbcCodes.getDbcEnum().toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getStatusCode() {
		return dbcCodes.getDbcEnum().code();
	}
}
