/*
 * Iterates the records in a payload buffer and returns, for each record, a field iterator over
 * that record's bytes. The schema parser gives the record length, where -1 means every record is
 * preceded by a stop-bit-encoded length. The caller's record count, not the end of the buffer,
 * decides how many records are returned. Each error pushes the buffer to capacity and marks all
 * records as consumed, so hasNext then returns false. toString drives this same iterator to build
 * a semicolon-separated table, which consumes the iterator.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataConversionException;
import com.caltarex.jstandard.exception.InvalidDataException;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbcFlexDataIterator implements Iterator<Iterator<FlexDataField>> {
    private static final Log log = LogFactory.getLog(DbcFlexDataIterator.class);

    private SchemaParser schemaParser;
    private ByteBuffer payload;
    private int limit;
    private int totalRecords;
    private int currentRecord;
    private int currentPosition;
    private String LINE_SEPARATOR; //local system's line separator

    /**
     * The buffer's position and limit at construction define the readable window; the limit is
     * kept here because the field iterators later overwrite the buffer's own limit.
     */
    protected DbcFlexDataIterator(SchemaParser schemaParser, ByteBuffer payload, int recordCount) {
        limit = 0;
        totalRecords = -1;
        currentRecord = -1;
        currentPosition = 0;
        LINE_SEPARATOR = System.getProperty("line.separator");

        this.schemaParser = schemaParser;
        this.payload = payload;
        limit = payload.limit();
        totalRecords = recordCount;
        currentRecord = 0;
        currentPosition = payload.position();
    }

    public boolean hasNext() {
        // A record count of zero or less gives no records, even if the buffer holds bytes.
        if (currentRecord < totalRecords) {
            return true;
        }
        else {
            return false;
        }
    }

    public Iterator<FlexDataField> next() {
        if (hasNext()) {
            int recordLength = schemaParser.getLength();
            // -1 marks a variable length record whose length is stop bit encoded in the payload
            if (recordLength == -1) {
                // Restores the full window, because the field iterator of an earlier record may
                // have narrowed the limit to that record's end.
                payload.limit(limit);
                payload.position(currentPosition);
                recordLength = DbcUtil.readStopBitEncodedLength(payload);
                if(recordLength == -1) {
                    payload.limit(payload.capacity());
                    payload.position(payload.capacity());
                    // Marks the iteration as finished so that callers stop after the error.
                    currentRecord = totalRecords;
                    String message = "Error reading variable record length.";
                    log.error("InvalidDataException: " + message);
                    throw new InvalidDataException(message);
                }
                else {
                    // The record body starts after its length prefix.
                    currentPosition = payload.position();
                }
            }

            int newPosition = currentPosition + recordLength;

            // A record may end exactly at the limit: with limit 100 and cursor 90, length 10 is
            // accepted and length 11 throws.
            if (newPosition <= limit) {
                // Each record gets a fresh schema iterator, so its fields start again at the first
                // schema element; the start offset and length are passed explicitly, so the field
                // iterator does not depend on this class's cursor.
                Iterator<FlexDataField> fieldIterator = new DbcFlexDataFieldIterator(schemaParser.iterator(), payload, currentPosition, recordLength);
                currentPosition = newPosition;
                // The cursor skips the whole record even if the caller never reads its fields,
                // because the record length is already known.
                currentRecord++;
                return fieldIterator;
            }
            else {
                payload.limit(payload.capacity());
                payload.position(payload.capacity());
                currentRecord = totalRecords;
                String message = "payload limit reached. limit=" + limit + " newPosition=" + newPosition;
                log.error("InvalidDataException: " + message);
                throw new InvalidDataException(message);
            }
        }
        else {
            throw new NoSuchElementException();
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("remove operation is not supported on this iterator");
    }

    //Responsible for iterating all the datafields of all the records and generating and returning the string
    public String toString() {
        // Consumes this iterator, so the table can be built only once; a second call finds no
        // records and returns just the line separator.
        return convertFlexPayloadToString();
    }

    /*
     * Builds a semicolon separated string: a header line with the field names followed by one line per record.
     * Returns null if the data could not be read.
     */
    private String convertFlexPayloadToString() {
        StringBuilder sbHeader = new StringBuilder();
        StringBuilder sbPayload = new StringBuilder();
        String errorMessage;
        // The header is built only from the first record, because every record uses the same
        // schema parser.
        boolean firstRow = true;
        try {
            while (hasNext()) {
                Iterator<FlexDataField> fieldIterator = next();
                boolean firstColumn = true;
                if (!firstRow) {
                    // The separator goes before each record except the first, so the output has no
                    // trailing separator.
                    sbPayload.append(LINE_SEPARATOR);
                }
                while (fieldIterator.hasNext()) {
                    FlexDataField dataField = fieldIterator.next();
                    if (firstRow) {
                        appendDataFieldName(sbHeader, dataField, null, firstColumn);
                    }
                    appendDataFieldValue(sbPayload, dataField, firstColumn);
                    firstColumn = false;
                }
                if (firstRow)
                    firstRow = false;
            }
        }
        catch(InvalidDataConversionException | InvalidDataException | NoSuchElementException e) {
            errorMessage = "ERROR: while iterating through the flex data, e=" + e.getLocalizedMessage();
            log.error(errorMessage);
            return null;
        }
        // For fields a and b with two records, this gives the header "a;b" followed by the lines
        // "1;2" and "3;4".
        return sbHeader.toString() + LINE_SEPARATOR + sbPayload.toString();
    }

    /**
     * Composite fields are flattened into their leaf fields, each prefixed with its direct
     * parent's name, such as "parent.child"; the recursion passes only the immediate parent's
     * name, so deeper nesting keeps one level of prefix.
     */
    private void appendDataFieldName(StringBuilder sb, FlexDataField dataField, String parentName, boolean first) {
        if (FlexData.DATATYPE.COMPOSITE == dataField.getType()) {
            Iterator<FlexDataField> fieldIterator = dataField.iterator();
            while (fieldIterator.hasNext()) {
                FlexDataField compositeDataField = fieldIterator.next();
                appendDataFieldName(sb, compositeDataField, dataField.getName(), first);
                // Only the first leaf of a composite in the first column may omit the ";" before
                // it.
                first = false;
            }
        }
        else {
            if (! first) {
                sb.append(";");
            }
            if(parentName != null)
                sb.append(parentName + ".");
            sb.append(dataField.getName());
        }
    }

    /**
     * Follows the same flattening order as appendDataFieldName, so the values line up with the
     * header columns.
     */
    private void appendDataFieldValue(StringBuilder sb, FlexDataField dataField, boolean first) throws InvalidDataConversionException {

        FlexData.DATATYPE dataType = dataField.getType();
        if (FlexData.DATATYPE.COMPOSITE == dataType) {
            Iterator<FlexDataField> fieldIterator = dataField.iterator();
            while (fieldIterator.hasNext()) {
                FlexDataField compositeDataField = fieldIterator.next();
                appendDataFieldValue(sb, compositeDataField, first);
                first = false;
            }
        }
        else {
            if (!first) {
                sb.append(";");
            }

            if (FlexData.DATATYPE.BYTEARRAY == dataType) {
                byte[] bytearray = dataField.getValueAsByteArray();
                // The null marker is written in front of the bytes; the byte contents are still
                // printed after it.
                if(dataField.isNull()) {
                    sb.append("(isNull=true)");
                }
                sb.append(Arrays.toString(bytearray));
            }
            else if (FlexData.DATATYPE.UNKNOWN == dataType) {
                byte[] bytearray = dataField.getValueAsByteArray();
                // An unknown type is printed with its raw type code and raw bytes, and gets no
                // null marker.
                sb.append("UNKNOWN(rawType=" + dataField.getRawType() + "): " + Arrays.toString(bytearray));
            }
            else {
                if(dataField.isNull()) {
                    sb.append("(isNull=true)");
                }
                sb.append(dataField.getValue().toString());
            }
        }
    }
}
