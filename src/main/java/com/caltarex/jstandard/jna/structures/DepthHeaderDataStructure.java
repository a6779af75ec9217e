package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Reads a byte array into the symbol, record count,
 * depthSource, turn around, and the flags.
 *
 */
public class DepthHeaderDataStructure {
	
	private static final int symbolSize = 32;
	/**
	 * Offsets read: symbol 0–31, recordCounts 32, depthSource 36, turnAround 40, flags 48. Fields
	 * end at byte 52, and the last 4 bytes of SIZE are not read.
	 */
	public static final int SIZE = 56;
	public byte[] symbol = new byte[symbolSize];
	public int recordCounts;
	public int depthSource;
	public long turnAround;
	public int flags;

	/**
	 * Creates a DepthHeaderDataStructure from a byte array.
	 * @param obj - the array to be read.
	 */
	public DepthHeaderDataStructure(byte[] obj) {
		ByteBuffer buffer = ByteBuffer.wrap(obj);
		// Native byte order with absolute reads. An array shorter than 52 bytes throws
		// IndexOutOfBoundsException.
		buffer.order(ByteOrder.nativeOrder());
		int currentPosition = 0;
		for (int i=0; i < symbol.length; i++) {
			symbol[i] = buffer.get(currentPosition);
			currentPosition++;
		}
		
		recordCounts = buffer.getInt(currentPosition);
		currentPosition += 4;
		depthSource = buffer.getInt(currentPosition);
		currentPosition += 4;
		turnAround = buffer.getLong(currentPosition);
		currentPosition += 8;
		flags = buffer.getInt(currentPosition);
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("symbol", symbol);
		tsb.append("recordCounts", recordCounts);
		tsb.append("depthSource", depthSource);
		tsb.append("turnAround", turnAround);
		tsb.append("flags", flags);
		return tsb.toString();
	}
	
}
