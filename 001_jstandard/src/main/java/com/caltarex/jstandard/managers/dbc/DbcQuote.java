/*
 * Package-local Quote subtype whose only constructor hands the symbol to Quote.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.Quote;

final class DbcQuote extends Quote
{
    public DbcQuote(String symbol)
    {
        super(symbol);
    }


}
