/*
 * Parses a variable-length reply: a 12-byte header holding an int format type and a long
 * turnaround value, then text filling the rest of the first bufferSize bytes. The constructor
 * decodes everything once, and the getters only return the stored values.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class AnalyticsResponse {
    public static final int MIN_SIZE = 12;
    
    private int queryFormatType;
    private long turnaround;
    private String response;

    public AnalyticsResponse(byte[] b, int bufferSize) {
    	ByteBuffer bbuffer = ByteBuffer.wrap(b);
    	bbuffer.order(ByteOrder.nativeOrder());
    	
    	int currentPosition = 0;
    	queryFormatType = bbuffer.getInt(currentPosition);
    	currentPosition += 4;
    	turnaround = bbuffer.getLong(currentPosition);
    	currentPosition += 8;

    	// bufferSize counts the whole reply including the 12-byte header, so 100 gives 88 text
    	// bytes copied from offset 12. A bufferSize below MIN_SIZE makes the array size negative
    	// and throws NegativeArraySizeException.
    	bufferSize -= currentPosition;
    	byte[] resp = new byte[bufferSize];
    	for ( int ii=0 ; ii<bufferSize; ii++ ) {
    		resp[ii] = bbuffer.get(currentPosition++);
    	}
    	
    	// Decodes with the platform default charset, and trim removes leading and trailing
    	// characters up to space, which includes trailing zero bytes.
    	response = new String(resp).trim();
    }

	public int getQueryFormatType() {
		return queryFormatType;
	}

	public long getTurnaround() {
		return turnaround;
	}

	public String getResponse() {
		return response;
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("queryFormatType", queryFormatType);
		tsb.append("turnaround", turnaround);
		tsb.append("response", response);
		return tsb.toString();
	}
}
