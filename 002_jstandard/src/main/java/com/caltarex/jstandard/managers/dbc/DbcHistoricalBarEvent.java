/*
 * Historical-bar event that passes the symbol, bar list and status type to the base event, and
 * answers every status query through a DbcCodes wrapper built once from the given status enum.
 * getStatus, getStatusString and getStatusCode all read that same wrapped enum, so they always
 * describe one status.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StatusEnum.TYPE;

import java.util.List;

final class DbcHistoricalBarEvent extends HistoricalBarEvent {
  private static final long serialVersionUID = 2233615886133137939L;
  private DbcCodes dbcCodes;
  
  public <T extends Enum<?>> DbcHistoricalBarEvent(Object source,
      TYPE statusType, String symbol, StatusEnum<T> statusEnum, List<HistoricalBar> historicalBarList) {
    super(source, statusType, symbol, historicalBarList);
    
    // Built once per event; each status getter reads its enum, so the status cannot change after
    // construction.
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
  
  @Override
  public void setFlags(long flags) {
    super.setFlags(flags);
  }

}
