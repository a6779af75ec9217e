/*
 * Mutable base implementation of a depth update, whose fields are set one by one through setters
 * after construction. Ask and bid are held as interface references. The inner DefaultRecord can
 * fill either role and must be created through an enclosing instance, as in depth.new
 * DefaultRecord(). Equality is strict on symbol and market maker but lenient on the optional
 * parts, and the subclasses that add fields build their equals and hashCode on top of it.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DefaultMarketDepth implements MarketDepth
{

    private String symbol;
    private MarketDepth.Ask ask;
    private MarketDepth.Bid bid;
    private String marketMaker;
    private Date time;
    private String orderId;
    private MarketDepth.OPERATION operation;

    public DefaultMarketDepth()
    {
        super();
    }
    
    /**
     * Sets only the symbol; every other field stays null.
     */
    public DefaultMarketDepth(String symbol){
        setSymbol(symbol);
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    @Override
    public String getSymbol()
    {
        return this.symbol;
    }

    @Override
    public MarketDepth.Ask getAsk()
    {
        return this.ask;
    }

    @Override
    public MarketDepth.Bid getBid()
    {
        return this.bid;
    }

    public void setBid(MarketDepth.Bid bid)
    {
        this.bid = bid;
    }

    public void setAsk(MarketDepth.Ask ask)
    {
        this.ask = ask;
    }

    @Override
    public String getMarketMaker()
    {
        return this.marketMaker;
    }

    public void setMarketMaker(String marketMaker)
    {
        this.marketMaker = marketMaker;
    }

    @Override
    public MarketDepth.OPERATION getOperation()
    {
        return this.operation;
    }

    public void setOperation(MarketDepth.OPERATION type)
    {
        this.operation = type;
    }

    @Override
    public Date getTime()
    {
        return this.time;
    }

    public void setTime(Date time)
    {
        this.time = time;
    }

    /**
     * Inner, non-static class that implements both Ask and Bid, so one type serves either side;
     * the boxed size and value start as null.
     */
    public class DefaultRecord implements Ask, Bid
    {
        private Double value;
        private Integer size;

        @Override
        public Integer getSize()
        {
            return this.size;
        }

        @Override
        public Double getValue()
        {
            return this.value;
        }

        public void setSize(Integer size)
        {
            this.size = size;
        }

        public void setValue(Double value)
        {
            this.value = value;
        }

    }

    @Override
    public String getOrderId(){
        return orderId;
    }
    
    public void setOrderId(String orderId){
        this.orderId = orderId;
    }

    /**
     * Symbol and market maker must always match, nulls included. Ask values, bid values and order
     * IDs are compared only when both sides have one, so a record with no ask equals one whose ask
     * is 10.5 if the rest agrees. Sizes, time and operation are never compared. No null check is
     * needed because instanceof rejects null.
     */
    @Override
    public boolean equals(final Object obj_)
    {
        if (!(obj_ instanceof MarketDepth))
        {
            return false;
        }

        if (obj_ == this)
        {
            return true;
        }

        MarketDepth otherInstance = (MarketDepth) obj_;

        EqualsBuilder eqBuilder = new EqualsBuilder();
        
        eqBuilder.append(this.getSymbol(), otherInstance.getSymbol());
        eqBuilder.append(this.getMarketMaker(), otherInstance.getMarketMaker());
        
        if(getAsk()!=null && otherInstance.getAsk()!=null){
            eqBuilder.append(this.getAsk().getValue(), otherInstance.getAsk().getValue());
        }
        
        if(getBid()!=null && otherInstance.getBid()!=null){
            eqBuilder.append(this.getBid().getValue(), otherInstance.getBid().getValue());
        }
        
        if(getOrderId()!=null && otherInstance.getOrderId()!=null){
            eqBuilder.append(this.getOrderId(), otherInstance.getOrderId());
        }
        return eqBuilder.isEquals();
    }

    /**
     * Uses only symbol and market maker, the two fields equals always compares, so equal objects
     * share a hash. With both fields null the result is 19 × 47 × 47 = 41971.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(19, 47).
                append(this.getSymbol()).
                append(this.getMarketMaker()).
                toHashCode();
    }
}
