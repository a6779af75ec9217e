/*
 * Presents DbcQuote's traversal as an Iterator. hasNext checks the current value of the shared
 * position, next lets the quote advance with the field item, and its result is cast to E without a
 * check. remove does nothing.
 */
package com.caltarex.jstandard.managers.dbc;

import java.util.Iterator;

class DbcQuoteFieldItemIterator<E> implements Iterator<E> {
    DbcQuote quote;
    DbcQuote.Position iterPosition;
    DbcQuote.FieldItemImpl fieldItem;

    DbcQuoteFieldItemIterator(DbcQuote quote, DbcQuote.Position iterPosition, DbcQuote.FieldItemImpl fieldItem) {
        this.quote = quote;
        this.iterPosition = iterPosition;
        this.fieldItem = fieldItem;
    }

    public boolean hasNext() { return quote.hasNext(iterPosition.get()); }
    public E next() {
        return (E) quote.next(iterPosition, fieldItem);
    }
    public void remove() { }
}
