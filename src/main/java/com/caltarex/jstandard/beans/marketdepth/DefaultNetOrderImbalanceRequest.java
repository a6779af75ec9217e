/*
 * Mutable holder for a net order imbalance request: a symbol, an integer source code and a
 * useDefault flag. There is no no-argument constructor, so a symbol and source are always passed
 * in, though setters may change them later.
 */
package com.caltarex.jstandard.beans.marketdepth;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DefaultNetOrderImbalanceRequest implements NetOrderImbalanceRequest
{

    private String symbol;
    private int source;
    /**
     * Only the three-argument constructor or setUseDefault sets this to true; the two-argument
     * form leaves it false.
     */
    private boolean useDefault = false;

    public DefaultNetOrderImbalanceRequest(final String symbol, final int source, final boolean useDefault)
    {
        this.symbol = symbol;
        this.source = source;
        this.useDefault = useDefault;
    }

    public DefaultNetOrderImbalanceRequest(final String symbol, final int source)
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
    public void setSymbol(final String symbol)
    {
        this.symbol = symbol;
    }

    @Override
    public int getSource()
    {
        return source;
    }

    @Override
    public void setSource(final int source)
    {
        this.source = source;
    }

    @Override
    public boolean isUseDefault()
    {
        return useDefault;
    }

    @Override
    public void setUseDefault(final boolean useDefault)
    {
        this.useDefault = useDefault;
    }

    /**
     * Writes the three fields in multi-line style, one per line, for logs and debugging.
     */
    @Override
    public String toString()
    {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("symbol", this.symbol);
        tsb.append("source", this.source);
        tsb.append("useDefault", this.useDefault);
        return tsb.toString();
    }

}
