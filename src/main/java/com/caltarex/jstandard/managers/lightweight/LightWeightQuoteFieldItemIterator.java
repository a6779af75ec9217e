package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.quote.Quote;

import java.util.Iterator;
import java.util.SortedMap;

/**
 * Walks the field items of a LightWeightQuote in the order of their keys.
 */
class LightWeightQuoteFieldItemIterator<K> implements Iterator<Quote.FieldItem> {
    private final Iterator<Quote.FieldItem> items;

    LightWeightQuoteFieldItemIterator(SortedMap<K, Quote.FieldItem> fieldItems) {
        this.items = fieldItems.values().iterator();
    }

    public boolean hasNext() { return items.hasNext(); }
    public Quote.FieldItem next() { return items.next(); }
    public void remove() { }
}
