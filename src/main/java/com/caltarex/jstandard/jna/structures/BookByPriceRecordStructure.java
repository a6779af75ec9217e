/*
 * Decodes one fixed 40-byte record in native byte order into price, side, base code, size, time,
 * flags, order count, exchange byte and action, each read at an absolute offset. The array must
 * hold at least SIZE bytes. toString lists the fields one per line.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BookByPriceRecordStructure {
	public static final int SIZE = 40;
	
	public double price;
	public int marketSide;
	public byte baseCode;
	public int size;
	public int time;
	public int flags;
	public int orderCount;
	public byte exchangeID;
	public int action;
	
	public BookByPriceRecordStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		price = bbuffer.getDouble(currentPosition);
		currentPosition += 8; //price
		marketSide = bbuffer.getInt(currentPosition);
		currentPosition += 4; //marketSide
		baseCode = bbuffer.get(currentPosition);
		currentPosition += 1; //baseCode
		// Skips three bytes after baseCode so size is read at offset 16.
		currentPosition += 3; //padding
		size = bbuffer.getInt(currentPosition);
		currentPosition += 4; //size
		time = bbuffer.getInt(currentPosition);
		currentPosition += 4; //time
		flags = bbuffer.getInt(currentPosition);
		currentPosition += 4; //flags
		orderCount = bbuffer.getInt(currentPosition);
		currentPosition += 4; //orderCount
		exchangeID = bbuffer.get(currentPosition);
		currentPosition += 1; //exchangeID
		// The second padding run, after the one-byte exchangeID, places action at offset 36, so
		// the record ends at 40, equal to SIZE.
		currentPosition += 3; //padding
		action = bbuffer.getInt(currentPosition);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("price", price);
		tsb.append("marketSide", marketSide);
		tsb.append("baseCode", baseCode);
		tsb.append("size", size);
		tsb.append("time", time);
		tsb.append("flags", flags);
		tsb.append("orderCount", orderCount);
		tsb.append("exchangeID", exchangeID);
		tsb.append("action", action);
		return tsb.toString();
	}
}
