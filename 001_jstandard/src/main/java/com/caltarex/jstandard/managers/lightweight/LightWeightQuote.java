package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.Quote;

/**
 * A distinct Quote type for the lightweight managers; only the symbol is set when it is built.
 */
final class LightWeightQuote extends Quote {
	public LightWeightQuote(String symbol) {
		super(symbol);
	}
}
