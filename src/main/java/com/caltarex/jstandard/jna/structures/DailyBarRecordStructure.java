/*
 * Turns one fixed-size record of 84 native-order bytes into public fields and turns its packed
 * integer dates into Date values. The constructor reads every field once, in a fixed order, from
 * consecutive offsets of the array. After that the object is plain data: toString prints all the
 * fields, and the three date getters each parse one int field on demand.
 */
package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
* Corresponds to the Daily and Weekly DailyBarRecord, HistoricalBarRecord, and there are no additional data fields for Future and Option Daily Bars
*/
public class DailyBarRecordStructure {
	/**
	 * This is the byte count the constructor consumes: two 4-byte ints (8), seven doubles (64),
	 * two ints (72), one double (80) and a final int (84).
	 */
	public static final int SIZE = 84;
	
	/**
	 * This is the SimpleDateFormat pattern the date getters use to read the int date fields as
	 * eight-digit text.
	 */
	public static final String YYYY_MM_DD = "yyyyMMdd";
	
	/**
	 *  Date in YYYYMMDD format
	 */
	public int lDate;
	
	/**
	 *  System flags for the symbol
	 */
	public long uFlags;
	
	/**
	 *  Opening value for bar
	 */
	public double dOpen;
	
	/**
	 *  Highest value for bar
	 */
	public double dHigh;
	
	/**
	 *  Lowest value for bar
	 */
	public double dLow;
	
	/**
	 *  Closing value for bar
	 */
	public double dClose;
	
	/**
	 *  Volume for bar
	 */
	public double dVolume;
	
	/**
	 *  Open interest for bar
	 */
	public double dOpenInterest;
	
	/**
	 *  Rounding/adjustment value
	 */
	public double dAdjustments;
	
	/**
	 *  Trade date
	 */
	public int iTradeDate;
	
	/**
	 *  Settlement date
	 */
	public int iSettlementDate;
	
	/**
	 *  Settlement price
	 */
	public double dSettlementPrice;
	
	/**
	 *  Bar length
	 */
	public int iBarLength;

	/**
	 * The array must hold at least SIZE bytes, or the absolute reads throw
	 * IndexOutOfBoundsException.
	 */
	public DailyBarRecordStructure(byte[] obj) {
		super();
		ByteBuffer buffer = ByteBuffer.wrap(obj);
		buffer.order(ByteOrder.nativeOrder());
		
		// Absolute getInt and getDouble calls never move the buffer's own position, so the running
		// offset is kept by hand.
		int currentPosition = 0;
		
		this.lDate = buffer.getInt(currentPosition);
		currentPosition += 4;
		// The mask keeps the 32 bits unsigned, so all bits set reads as 4294967295 rather than -1.
		this.uFlags = buffer.getInt(currentPosition) & 0xffffffffL;
		currentPosition += 4;
		this.dOpen = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dHigh = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dLow = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dClose = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dVolume = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dOpenInterest = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.dAdjustments = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.iTradeDate = buffer.getInt(currentPosition);
		currentPosition += 4;
		this.iSettlementDate = buffer.getInt(currentPosition);
		currentPosition += 4;
		this.dSettlementPrice = buffer.getDouble(currentPosition);
		currentPosition += 8;
		this.iBarLength = buffer.getInt(currentPosition);
	}

	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("lDate", lDate);
		tsb.append("uFlags", uFlags);
		tsb.append("dOpen", dOpen);
		tsb.append("dHigh", dHigh);
		tsb.append("dLow", dLow);
		tsb.append("dClose", dClose);
		tsb.append("dVolume", dVolume);
		tsb.append("dOpenInterest", dOpenInterest);
		tsb.append("dAdjustments", dAdjustments);
		tsb.append("iTradeDate", iTradeDate);
		tsb.append("iSettlementDate", iSettlementDate);
		tsb.append("dSettlementPrice", dSettlementPrice);
		tsb.append("iBarLength", iBarLength);
		return tsb.toString();
	}
	
	/**
	 * A ParseException is swallowed, so callers get null for a value that does not parse as
	 * yyyyMMdd.
	 */
	public Date getDate() {
		Date date = null;
		
		try {
			// A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
			// shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
			date = sdf.parse(String.valueOf(lDate));
		} catch (ParseException e) { }
		
		return date;
	}
	
	public Date getSettlementDate() {
		Date date = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
			date = sdf.parse(String.valueOf(iSettlementDate));
		} catch (ParseException e) { }
		
		return date;
	}
	
	public Date getTradeDate() {
		Date date = null;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
			date = sdf.parse(String.valueOf(iTradeDate));
		} catch (ParseException e) { }
		
		return date;
	}
}
