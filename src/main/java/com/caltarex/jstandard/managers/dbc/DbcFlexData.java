/*
 * Wraps a buffer of records together with the schema parser that describes them, applying the
 * parser's byte order to the buffer. The buffer's starting position and limit are recorded so
 * every iteration can rewind it first.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class DbcFlexData implements FlexData {
	
	private ByteBuffer byteBuffer;
	private SchemaParser schemaParser;
	private int recordCount;
	//For Iterator
	private int initialPosition;
	private int initialLimit;
	
	
	protected DbcFlexData(SchemaParser schemaParser, ByteBuffer byteBuffer, int recordCount) {
		this.schemaParser = schemaParser;
		this.byteBuffer = byteBuffer;
		this.recordCount = recordCount;
		// These are captured before any reading, so iterator() can return to this exact window.
		this.initialPosition = byteBuffer.position();
		this.initialLimit = byteBuffer.limit();
		this.byteBuffer.order(schemaParser.getByteOrder());
	}

	@Override
	public SCHEMATYPE getSchemaType() {
		return SCHEMATYPE.JSON;
	}

	@Override
	public String getSchema() {
		return schemaParser.getSchema();
	}

	@Override
	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}

	@Override
	public int getRecordCount() {
		return recordCount;
	}

	@Override
	public Iterator<Iterator<FlexDataField>> iterator() {
		// The limit is restored before the position because a position beyond the current limit
		// would be rejected.
		this.byteBuffer.limit(initialLimit);
		this.byteBuffer.position(initialPosition);
		return new DbcFlexDataIterator(schemaParser, byteBuffer, recordCount);
	}

}
