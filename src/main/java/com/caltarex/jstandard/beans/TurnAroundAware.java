package com.caltarex.jstandard.beans;

/**
 * Interface to define the contract for a class to be turn around time
 * aware for a specification or response request.
 *<p/>
 */
public interface TurnAroundAware {

    /**
     * Set the turn around time.
     * <p/>
     *
     * @param turnAround    the turn around time.
     */
    public void setTurnAround(Long turnAround);

    /**
     * Get the turn around time.
     * <p/>
     *
     * @return the turn around time.
     */
    public Long getTurnAround();

}
