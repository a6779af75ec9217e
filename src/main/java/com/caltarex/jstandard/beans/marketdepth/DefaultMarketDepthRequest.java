/*
 * Mutable holder for the parameters of a market depth request: a symbol, a turnaround value,
 * integer source, type and filter codes, and a useDefault flag. Several constructors fill a
 * leading subset of these and leave the rest at null, zero or false, and setters can change any
 * field later. toString prints every field on its own line, for logging.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultMarketDepthRequest implements MarketDepthRequest
{

    private String symbol;
    /**
     * Boxed, so it stays null unless a constructor or setTurnAround supplies it.
     */
    private Long turnAround;
    private int source;
    private int type;
    private int filter;
    /**
     * Only the six-argument constructor and setUseDefault can make this true.
     */
    private boolean useDefault = false;

    public DefaultMarketDepthRequest(Long turnAround)
    {
        setTurnAround(turnAround);
    }

    /**
     * Leaves every field at its default: null symbol and turnaround, zero codes, and useDefault
     * false.
     */
    public DefaultMarketDepthRequest()
    {
    }

    public DefaultMarketDepthRequest(String symbol, Long turnAround, int source, int type, int filter, boolean useDefault)
    {
        this.symbol = symbol;
        this.turnAround = turnAround;
        this.source = source;
        this.type = type;
        this.filter = filter;
        this.useDefault = useDefault;
    }

    /**
     * Same as the six-argument form, with useDefault left false.
     */
    public DefaultMarketDepthRequest(String symbol, Long turnAround, int source, int type, int filter)
    {
        this.symbol = symbol;
        this.turnAround = turnAround;
        this.source = source;
        this.type = type;
        this.filter = filter;
    }

    /**
     * Filter stays 0 and useDefault stays false.
     */
    public DefaultMarketDepthRequest(String symbol, Long turnAround, int source, int type)
    {
        this.symbol = symbol;
        this.turnAround = turnAround;
        this.source = source;
        this.type = type;
    }

    /**
     * Turnaround stays null; type and filter stay 0.
     */
    public DefaultMarketDepthRequest(String symbol, int source)
    {
        this.symbol = symbol;
        this.source = source;
    }

    @Override
    public String getSymbol()
    {
        return symbol;
    }

    @Override
    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    @Override
    public int getSource()
    {
        return source;
    }

    @Override
    public void setSource(int source)
    {
        this.source = source;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public int getFilter()
    {
        return filter;
    }

    @Override
    public void setFilter(int filter)
    {
        this.filter = filter;
    }

    @Override
    public boolean isUseDefault()
    {
        return useDefault;
    }

    @Override
    public void setUseDefault(boolean useDefault)
    {
        this.useDefault = useDefault;
    }

    @Override
    public void setTurnAround(Long turnAround)
    {
        this.turnAround = turnAround;
    }

    public Long getTurnAround()
    {
        return turnAround;
    }

    /**
     * MULTI_LINE_STYLE puts each named field on its own line after the class name and identity
     * hash, so a null turnaround prints as <null>.
     */
    @Override
    public String toString()
    {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("symbol", this.symbol);
        tsb.append("turnAround", this.turnAround);
        tsb.append("source", this.source);
        tsb.append("type", this.type);
        tsb.append("filter", this.filter);
        tsb.append("useDefault", this.useDefault);
        return tsb.toString();
    }

}
