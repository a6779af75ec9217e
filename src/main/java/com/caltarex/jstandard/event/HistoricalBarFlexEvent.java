package com.caltarex.jstandard.event;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Flex data object for for historical Bar protocol messages in FlexData form.
 * 
 * When response status is SUCCESS then any bars that were sent by the server are available.
 * If a message was corrupted in transport or failed on the server, 
 * an error status is returned as a result,  which will have a short error message in FlexData form
 *  like the record shown below.
 *               
 *        <fixed-length schema>
 *        <fixed-length header [serverErrorMessage type]>   
 *        <num records: 0 or 1> 
 *        <num fields: 2 
 *        field0: <short; 0=bad request, 1=server error>
 *        field1: <string; additional information specifying the error>
 *        <ps> 
 * 
 */

/**
 * Encapsulated class that contains the flex data information needed for Bar encoding.
 *
 */
public class HistoricalBarFlexEvent extends BarEvent implements FlexData{
    
    private static final long serialVersionUID = 6970893342887706690L;

    /**
     * Every FlexData method below forwards to this object. If it is null, each call throws
     * NullPointerException.
     */
    private FlexData flexData;

    /**
     * Constructor
     * @param source - passed to EventObject super class
     * @param statusType - status type 
     * @param symbol - symbol string
     * @param flexData - FlexData object
     * @param flags - internal field only, do not use
     */
    public HistoricalBarFlexEvent(Object source, StatusEnum.TYPE statusType,
            String symbol, FlexData flexData, long flags) {
        super(source, statusType, symbol, flags);

        // Stored as given. This event adds only the status, symbol and flags around it.
        this.flexData = flexData;
    }

    /**
     * The schema, buffer, record count and iteration all come from the wrapped object, so both
     * views always agree.
     */
    public SCHEMATYPE getSchemaType() {
        return this.flexData.getSchemaType();
    }

    public String getSchema() {
        return this.flexData.getSchema();
    }

    public ByteBuffer getByteBuffer() {
        return this.flexData.getByteBuffer();
    }

    public int getRecordCount() {
        return this.flexData.getRecordCount();
    }

    public Iterator<Iterator<FlexDataField>> iterator() {
        return this.flexData.iterator();
    }
}
