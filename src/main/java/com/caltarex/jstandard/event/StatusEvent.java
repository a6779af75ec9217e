/*
 * Base of every event class here, extending EventObject with a StatusEnum.TYPE status and a
 * turnaround value that stays null until setTurnAround is called.
 */
package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.EventObject;

public abstract class StatusEvent extends EventObject implements TurnAroundAware
{
	private static final long serialVersionUID = -7602578481513102927L;

	private StatusEnum.TYPE status;
	private Long turnAround;

	public StatusEvent( Object source, StatusEnum.TYPE status ) 
	{
		super( source );
		setStatusType( status );
	}
	
	public void setStatusType( StatusEnum.TYPE status )
	{
		this.status = status;
	}

	/**
	 * getStatus, getStatusString and getStatusCode all dereference status, so a null status throws
	 * NullPointerException in them, while getStatusType simply returns null.
	 */
	public Enum<?> getStatus() 
	{
		return status.get();
	}
	
	public String getStatusString() 
	{
		return status.toString();
	}

	public int getStatusCode() 
	{
		return status.code();
	}

	public StatusEnum.TYPE getStatusType() 
	{
		return status;
	}

	public Long getTurnAround() {
		return turnAround;
	}

	public void setTurnAround(Long turnAround) {
		this.turnAround = turnAround;
	}
}
