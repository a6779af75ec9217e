/*
 * Walks one record's fields in schema order and returns, for each schema element, a field built
 * over the shared payload buffer at the current offset. A fixed-length element moves the cursor by
 * its declared length. A variable element (length -1) first reads a stop-bit-encoded length at the
 * cursor. Fields must be read in order, since each field's offset depends on the lengths of all
 * earlier fields. The buffer's limit is reset to this record's end before each step because the
 * record iterator also moves it.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataException;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbcFlexDataFieldIterator implements Iterator<FlexDataField> {
    private static final Log log = LogFactory.getLog(DbcFlexDataFieldIterator.class);

    private Iterator<SchemaElement> schemaElementIterator;
    private ByteBuffer payload;
    private int currentPosition;
    /**
     * Absolute end offset of this record rather than a length; for example, a record starting at
     * 10 with length 20 gives a limit of 30.
     */
    private int limit;

    protected DbcFlexDataFieldIterator(Iterator<SchemaElement> schemaElementIterator, ByteBuffer payload, int position, int length) {
        this.schemaElementIterator = schemaElementIterator;
        this.payload = payload;
        this.currentPosition = position;
        this.limit = this.currentPosition + length;
    }

    public boolean hasNext() {
        return schemaElementIterator.hasNext();
    }

    public FlexDataField next() {
        if (hasNext()) {
            SchemaElement schemaElement = schemaElementIterator.next();
            // Narrows the shared buffer to this record's end so that reading a variable length
            // cannot run into the next record.
            payload.limit(limit);

            int elementLength = schemaElement.getLength();

            // -1 marks a variable length field whose length is stop bit encoded in the payload
            if(elementLength == -1) {
                payload.position(currentPosition);
                elementLength = DbcUtil.readStopBitEncodedLength(payload);
                if (elementLength == -1) {
                    // After a failed length read, position and limit are pushed to capacity so the
                    // buffer reads as exhausted.
                    payload.limit(payload.capacity());
                    payload.position(payload.capacity());
                    String message = "Error reading variable field length.";
                    log.error("InvalidDataException: " + message);
                    throw new InvalidDataException(message);
                }
                // The field's bytes start right after the length prefix, so the cursor skips the
                // bytes just consumed.
                currentPosition = payload.position();
            }
            int newPosition = currentPosition + elementLength;
            // A field may end exactly at the limit: with limit 30 and cursor 26, length 4 gives 30
            // and is accepted, while length 5 gives 31 and throws.
            if (newPosition <= limit) {
                DbcFlexDataField dbcFlexDataField = new DbcFlexDataField(schemaElement, payload, currentPosition, elementLength);
                // The cursor moves only after a field is built successfully; on the exception path
                // it stays where it was.
                currentPosition = newPosition;
                return dbcFlexDataField;
            }
            else {
                String message = "payload limit reached. limit=" + limit + " newPosition=" + newPosition + " element=" + schemaElement.toString();
                log.error("InvalidDataException: " + message);
                throw new InvalidDataException(message);
            }
        } else {
            throw new NoSuchElementException();
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("remove operation is not supported on this iterator");
    }
}
