/*
 * Decodes one fixed 72-byte record in native byte order: a 32-byte identifier block, then price,
 * side, base code, size, time, flags, action and a 64-bit aggregate size, each read at an absolute
 * offset. toString lists the fields one per line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BookByMarketMakerExtendedRecordStructure {
	public static final int SIZE = 72;
	
	public byte[] marketMakerID = new byte[32];
	public double price;
	public int marketSide;
	public byte baseCode;
	public int size;
	public int time;
	public int flags;
	public int action;
	public long aggregateSize;
	
	public BookByMarketMakerExtendedRecordStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		// Copies the 32 raw bytes unchanged, so any trailing zero bytes are kept; the loop leaves
		// currentPosition at 32, where price begins.
		for(int i=0; i<marketMakerID.length; i++) {
			marketMakerID[i] = bbuffer.get(currentPosition++);
		}
		price = bbuffer.getDouble(currentPosition);
		currentPosition += 8;
		marketSide = bbuffer.getInt(currentPosition);
		currentPosition += 4; //marketSide
		baseCode = bbuffer.get(currentPosition);
		currentPosition += 1; //baseCode
		// The three padding bytes place size at offset 48.
		currentPosition += 3; //padding
		size = bbuffer.getInt(currentPosition);
		currentPosition += 4; //size
		time = bbuffer.getInt(currentPosition);
		currentPosition += 4; //time
		flags = bbuffer.getInt(currentPosition);
		currentPosition += 4; //flags
		action = bbuffer.getInt(currentPosition);
		currentPosition += 4; //action
		// The 8-byte value at offset 64 ends at 72, which matches SIZE.
		aggregateSize = bbuffer.getLong(currentPosition);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		// The builder prints a byte array as a list of numbers, not as text.
		tsb.append("marketMakerID", marketMakerID);
		tsb.append("price", price);
		tsb.append("marketSide", marketSide);
		tsb.append("baseCode", baseCode);
		tsb.append("size", size);
		tsb.append("time", time);
		tsb.append("flags", flags);
		tsb.append("action", action);
		tsb.append("aggregateSize", aggregateSize);
		return tsb.toString();
	}
}
