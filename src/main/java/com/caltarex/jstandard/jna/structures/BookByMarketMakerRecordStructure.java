/*
 * Decodes one fixed-size record in native byte order: a 32-byte identifier block, then bid and ask
 * price and size pairs, time, base code, flags and action, each read at an absolute offset.
 * toString lists the fields one per line. The last field read ends at offset 76, so with a
 * SIZE-byte array the final four bytes are not read.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BookByMarketMakerRecordStructure {
	public static final int SIZE = 80;
	
	public byte[] marketMakerID = new byte[32];
	public double bidPrice;
	public int bidSize;
	public double askPrice;
	public int askSize;
	public int time;
	public byte baseCode;
	public int flags;
	public int action;
	
	public BookByMarketMakerRecordStructure(byte[] b) {
		ByteBuffer bbuffer = ByteBuffer.wrap(b);
		bbuffer.order(ByteOrder.nativeOrder());
		
		int currentPosition = 0;
		// Copies all 32 identifier bytes as they are and leaves currentPosition at 32, where
		// bidPrice starts.
		for(int i=0; i<marketMakerID.length; i++) {
			marketMakerID[i] = bbuffer.get(currentPosition++);
		}
		bidPrice = bbuffer.getDouble(currentPosition);
		currentPosition += 8; //bidPrice
		bidSize = bbuffer.getInt(currentPosition);
		currentPosition += 4; //bidSize
		// Skips four bytes after bidSize so askPrice, a double, starts at offset 48, a multiple of
		// eight.
		currentPosition += 4; //padding
		askPrice = bbuffer.getDouble(currentPosition);
		currentPosition += 8; //askPrice
		askSize = bbuffer.getInt(currentPosition);
		currentPosition += 4; //askSize
		time = bbuffer.getInt(currentPosition);
		currentPosition += 4; //time
		baseCode = bbuffer.get(currentPosition);
		currentPosition += 1; //baseCode
		// Three padding bytes after baseCode put flags at offset 68.
		currentPosition += 3; //padding
		flags = bbuffer.getInt(currentPosition);
		currentPosition += 4; //flags
		// action covers offsets 72 to 75, and nothing after it is read.
		action = bbuffer.getInt(currentPosition);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("marketMakerID", marketMakerID);
		tsb.append("bidPrice", bidPrice);
		tsb.append("bidSize", bidSize);
		tsb.append("askPrice", askPrice);
		tsb.append("askSize", askSize);
		tsb.append("time", time);
		tsb.append("baseCode", baseCode);
		tsb.append("flags", flags);
		tsb.append("action", action);
		return tsb.toString();
	}
}
