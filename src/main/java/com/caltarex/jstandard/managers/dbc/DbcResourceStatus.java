/*
 * Translates a native connection status structure into the text and date fields of ResourceStatus.
 * Each private setter takes an int and, through overload resolution on the argument type, calls
 * the superclass setter of the same name with the mapped text.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;

import java.util.Date;

final class DbcResourceStatus extends ResourceStatus {

    public DbcResourceStatus(final ConnectionStatusStructure status) {
        super();
        // Each field is set independently from its own structure member, so the order of these
        // calls does not matter.
        setConnectionState(status.iConnectionState);
        setPasswordState(status.iPasswordState);
        setReceptionState(status.iReceptionState);
        setConnectionTime(status.tConnect);
    }

    /**
     * Multiplying by 1000L widens to long before the product, so large second counts do not
     * overflow int; e.g. 86400 becomes a Date 86,400,000 ms after the epoch.
     */
    private void setConnectionTime(final int connect) {
        // native time is in seconds
        setConnectionTime(new Date(connect * 1000L));
    }

    /**
     * Codes outside 0 to 5 hit the empty default, leaving the reception state at whatever the
     * superclass already holds.
     */
    private void setReceptionState(final int receptionState) {
        switch (receptionState) {
        case 0:
            setReceptionState("OK");
            break;
        case 1:
            setReceptionState("Adjust");
            break;
        case 2:
            setReceptionState("No Data");
            break;
        case 3:
            setReceptionState("No caltaRex Data Manager");
            break;
        case 4:
            setReceptionState("No Heartbeat");
            break;
        case 5:
            setReceptionState("Wait");
            break;
        default:
            break;
        }
    }

    /**
     * Same pattern for codes 0 to 8; any other code leaves the password state unset.
     */
    private void setPasswordState(final int passwordState) {
        switch (passwordState) {
        case 0:
            setPasswordState("OK");
            break;
        case 1:
            setPasswordState("Grace");
            break;
        case 2:
            setPasswordState("No Password");
            break;
        case 3:
            setPasswordState("Expired");
            break;
        case 4:
            setPasswordState("Suspend");
            break;
        case 5:
            setPasswordState("See caltaRex Data Manager");
            break;
        case 6:
            setPasswordState("Unexpected status");
            break;
        case 7:
            setPasswordState("caltaRex Data Manager startup");
            break;
        case 8:
            setPasswordState("Invalid");
            break;
        default:
            break;
        }
    }

    /**
     * Unlike the other two mappings, an unrecognised code is recorded as UNKNOWN instead of being
     * ignored.
     */
    private void setConnectionState(final int connectionState) {
        switch (connectionState) {
        case 0:
            setConnectionState("DBCAPI_STATUS_CLOSED");
            break;
        case 1:
            setConnectionState("DBCAPI_STATUS_TRYCONNECT");
            break;
        case 2:
            setConnectionState("DBCAPI_STATUS_WAITRETRY");
            break;
        case 3:
            setConnectionState("DBCAPI_STATUS_CONNECTED");
            break;
        case 4:
            setConnectionState("DBCAPI_STATUS_SHUTDOWN");
            break;
        default:
            setConnectionState("UNKNOWN");
            break;
        }

    }

}
