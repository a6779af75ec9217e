/*
 * Concrete depth record with only the fields and equality of DefaultMarketDepth.
 */
package com.caltarex.jstandard.beans.marketdepth;

public class DefaultBookByMarketMakerRecord extends DefaultMarketDepth implements BookByMarketMakerRecord
{

    public DefaultBookByMarketMakerRecord()
    {
        super();
    }

}
