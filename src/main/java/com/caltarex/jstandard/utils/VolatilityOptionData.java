/*
 * Holds one option quote (put/call indicator, bid, ask and strike) that
 * GreeksUtil.calculateRollingAverageVolatility copies into a slot of the native volatility
 * structure. Equality and hashing compare the doubles by bit pattern, so the two methods agree on
 * every field.
 */
package com.caltarex.jstandard.utils;

/**
 * Class defining options pricing input.
 * 
 *
 */
public class VolatilityOptionData {

    /**
     * Must be non-null on any element passed to the rolling-volatility calculation, since its code
     * is read there without a check.
     */
    private GreeksUtil.PUT_CALL_INDICATOR putCallIndicator;
    private double optionBid;
    private double optionAsk;
    private double strike;


    /**
     * Leaves the indicator null and the prices at 0.0 until the setters are called.
     */
    public VolatilityOptionData() {
    }

    public VolatilityOptionData(GreeksUtil.PUT_CALL_INDICATOR putCallIndicator, double optionBid, double optionAsk, double strike) {
        this.putCallIndicator = putCallIndicator;
        this.optionBid = optionBid;
        this.optionAsk = optionAsk;
        this.strike = strike;
    }

    public GreeksUtil.PUT_CALL_INDICATOR getPutCallIndicator() {
        return putCallIndicator;
    }

    public void setPutCallIndicator(GreeksUtil.PUT_CALL_INDICATOR putCallIndicator) {
        this.putCallIndicator = putCallIndicator;
    }

    public double getOptionBid() {
        return optionBid;
    }

    public void setOptionBid(double optionBid) {
        this.optionBid = optionBid;
    }

    public double getOptionAsk() {
        return optionAsk;
    }

    public void setOptionAsk(double optionAsk) {
        this.optionAsk = optionAsk;
    }

    public double getStrike() {
        return strike;
    }

    public void setStrike(double strike) {
        this.strike = strike;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds each double's 64 bits into an int by XORing the high half onto the low half.
        long temp = Double.doubleToLongBits(optionAsk);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(optionBid);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((putCallIndicator == null) ? 0 : putCallIndicator.hashCode());
        temp = Double.doubleToLongBits(strike);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof VolatilityOptionData))
            return false;
        VolatilityOptionData other = (VolatilityOptionData) obj;
        // Bitwise comparison makes NaN equal NaN but 0.0 unequal to -0.0, matching hashCode.
        if (Double.doubleToLongBits(optionAsk) != Double.doubleToLongBits(other.optionAsk))
            return false;
        if (Double.doubleToLongBits(optionBid) != Double.doubleToLongBits(other.optionBid))
            return false;
        // Enum constants are singletons, so identity comparison suffices, and two nulls count as
        // equal.
        if (putCallIndicator != other.putCallIndicator)
            return false;
        if (Double.doubleToLongBits(strike) != Double.doubleToLongBits(other.strike))
            return false;
        return true;
    }
}
