/*
 * Decodes one fixed 40-byte record from a raw byte array into public fields, reading each value at
 * an absolute offset in the running machine's byte order. The constructor is the only place fields
 * are set. The array must hold at least SIZE bytes, or an absolute read past its end throws
 * IndexOutOfBoundsException. toString lists the decoded fields one per line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class AggregateDepthRecordStructure {
	public static final int SIZE = 40;
	
	public int levelID;
	public int marketSide;
	public double price;
	public byte baseCode;
	public int size;
	public int time;
	public int flags;
	public int action;
	public int bidAskCountAtPrice;
	
	public AggregateDepthRecordStructure(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		// Multi-byte values use the host's byte order, so on a little-endian host the bytes 01 00
		// 00 00 at offset 0 give levelID 1.
		buffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		levelID = buffer.getInt(currentPosition);
		currentPosition += 4; //levelID
		marketSide = buffer.getInt(currentPosition);
		currentPosition += 4; //marketSide
		price = buffer.getDouble(currentPosition);
		currentPosition += 8; //price
		baseCode = buffer.get(currentPosition);
		currentPosition += 1; //baseCode
		// Skips three bytes after the one-byte baseCode so size starts at offset 20, a multiple of
		// four; dropping this step would shift every later field.
		currentPosition += 3; //padding
		size = buffer.getInt(currentPosition);
		currentPosition += 4; //size
		time = buffer.getInt(currentPosition);
		currentPosition += 4; //time
		flags = buffer.getInt(currentPosition);
		currentPosition += 4; //flags
		action = buffer.getInt(currentPosition);
		currentPosition += 4; //action
		// The last field covers offsets 36 to 39 and ends exactly at SIZE.
		bidAskCountAtPrice = buffer.getInt(currentPosition);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("levelID", levelID);
		tsb.append("marketSide", marketSide);
		tsb.append("price", price);
		tsb.append("baseCode", baseCode);
		tsb.append("size", size);
		tsb.append("time", time);
		tsb.append("flags", flags);
		tsb.append("action", action);
		tsb.append("bidAskCountAtPrice", bidAskCountAtPrice);
		return tsb.toString();
	}
}
