package com.caltarex.jstandard.beans;

import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Holds the status of the resources requested.
 */
public class ResourceStatus {

    /**
     * Plain holder with no validation, so every field may be null until set.
     */
    private Date connectionTime;
    private String connectionState;
    private String receptionState;
    private String passwordState;

    /**
     * @return the connectionState
     */
    public String getConnectionState() {
        return connectionState;
    }

    /**
     * @param connectionState the connectionState to set
     */
    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * @return the passwordState
     */
    public String getPasswordState() {
        return passwordState;
    }

    /**
     * @param passwordState the passwordState to set
     */
    public void setPasswordState(String passwordState) {
        this.passwordState = passwordState;
    }

    /**
     * @return the receptionState
     */
    public String getReceptionState() {
        return receptionState;
    }

    /**
     * @param receptionState the receptionState to set
     */
    public void setReceptionState(String receptionState) {
        this.receptionState = receptionState;
    }

    /**
     * @return the connectionTime
     */
    public Date getConnectionTime() {
        return connectionTime;
    }

    /**
     * @param connectionTime the connectionTime to set
     */
    public void setConnectionTime(Date connectionTime) {
        this.connectionTime = connectionTime;
    }

    /**
     * Tostring for ResourceStatus.
     */
    @Override
    public String toString() {
        // Fields are appended in this fixed order, not declaration order, one per line; null
        // fields print as <null>.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);

        tsb.append("receptionState", receptionState);
        tsb.append("passwordState", passwordState);
        tsb.append("connectionTime", connectionTime);
        tsb.append("connectionState", connectionState);

        return tsb.toString();
    }

}
