/*
 * Net order imbalance event that answers its three status getters from a DbcCodes wrapper built
 * around the StatusEnum it is given. The source, status type, symbol and record list go straight
 * to the superclass.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.event.NetOrderImbalanceEvent;
import com.caltarex.jstandard.event.StatusEnum;

import java.util.List;

final class DbcNetOrderImbalanceEvent extends NetOrderImbalanceEvent
{
    private static final long serialVersionUID = -5014127607132242316L;

    private DbcCodes dbcCodes;

    public <T extends Enum<?>> DbcNetOrderImbalanceEvent(Object source, StatusEnum.TYPE statusType, String symbol, StatusEnum<T> statusEnum, List<NetOrderImbalanceRecord> netOrderImbalanceList)
    {
        super(source, statusType, symbol, netOrderImbalanceList);
        // The statusEnum is kept only inside this wrapper and is not passed to the superclass, so
        // every status getter below depends on it.
        dbcCodes = new DbcCodes(statusEnum);
    }

    @Override public Enum<?> getStatus()
    {
        return dbcCodes.getDbcEnum().get();
    }

    @Override public String getStatusString()
    {
        return dbcCodes.getDbcEnum().toString();
    }

    @Override public int getStatusCode()
    {
        return dbcCodes.getDbcEnum().code();
    }
}
