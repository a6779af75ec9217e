/*
 * Rebuilds each option root held in a stock option root quote as its own quote.
 * getStockOptionRoots reads field 494 as a string array, and parseErootsArray turns each string
 * into bytes through createByteArray. It wraps those bytes in a DbcQuote and keeps the quote only
 * when field 13 is present. createByteArray encodes type/value pairs as little-endian records and
 * closes them with eight zero bytes.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StockOptionRootsEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class DbcStockOptionsRootEvent extends StockOptionRootsEvent {

	private static final long serialVersionUID = -9035394080525068967L;

	public DbcStockOptionsRootEvent(Object source, StatusEnum.TYPE statusType, String symbol, Quote stockOptionRoot) {
		super(source, statusType, symbol, stockOptionRoot);
	}

	/**
	 * Parses the option roots out of the eroots field of the stock option root quote.
	 * @return the option root quotes, or null if the field is missing
	 */
	@Override
	@Deprecated
	public List<Quote> getStockOptionRoots() {
		// The cast throws ClassCastException unless the root quote is a DbcQuote.
		DbcQuote dbcQuote = (DbcQuote) getStockOptionRoot();
		
		Quote.FieldItem fieldItem = dbcQuote.getFieldItem((short) 494);
		if (fieldItem != null) {
			String[] erootArray = fieldItem.getValueAsStringArray();
			if (erootArray != null) {
				List<Quote> erootQuoteList = parseErootsArray(erootArray);
				return erootQuoteList;
			}
		} 
		
		return null;
	}

	
	private List<Quote> parseErootsArray(String[] erootArray) {
		List<Quote> erootQuoteList = new LinkedList<Quote>();		
	
		for (String item : erootArray) {
			byte[] byteArray = createByteArray(item);
			
			Quote quote = new DbcQuote(byteArray, byteArray.length);
			if (quote != null) {
				// Only quotes carrying field 13 are kept, with its string value as their symbol.
				Quote.FieldItem fieldItem = quote.getFieldItem((short) 13);
				if (fieldItem != null) {
					quote.setSymbol(fieldItem.getValueAsString());
					erootQuoteList.add(quote);
				}
			}
		}
		
		return erootQuoteList;
	}

	private byte[] createByteArray(String item) {
		ByteBuffer buffer = null;
		byte[] byteArray = new byte[0];
		if (item != null && item.length() > 0) {
		
			// Drops the first character and splits the rest on "|" into alternating type and value
			// parts, so "|493|ABC" gives ["493","ABC"].
			String[] parts = item.substring(1).split("\\|");
			
			// Each pass consumes two parts, since i also advances inside the body; a trailing type
			// without a value is not read.
			for (int i = 0; i < parts.length - 1; i++) {
				int lrtType = Integer.parseInt(parts[i++]);
				String value = parts[i];
				byte[] valueBytes = null;
				
				if (value != null) {
					valueBytes = value.getBytes();

					switch (lrtType) {
					case 493 : {
						// A 493 value is also written under field 13, which parseErootsArray
						// requires. Each record grows a new buffer that copies the earlier bytes
						// and then adds a header of type, 2, total length, 0 and 0. For "ABC" the
						// length byte is 3 + 8 = 11.
						buffer = ByteBuffer.allocate((buffer != null ? buffer.capacity() : 0) + 8 + valueBytes.length);
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						
						buffer.put(byteArray);
						buffer.putShort((short) 13);
						buffer.putShort((short) 2);
						buffer.put((byte) ((valueBytes.length) + 8));
						buffer.putShort((short) 0);
						buffer.put((byte) 0);
						buffer.put(valueBytes);
						
						byteArray = buffer.array();
						break;
					}
					}
				
					if (value != null) {
						// Every pair, 493 included, is also stored under its own type.
						buffer = ByteBuffer.allocate((buffer != null ? buffer.capacity() : 0) + 8 + valueBytes.length);
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						
						buffer.put(byteArray);
						buffer.putShort((short) lrtType);
						buffer.putShort((short) 2);
						buffer.put((byte) ((valueBytes.length) + 8));
						buffer.putShort((short) 0);
						buffer.put((byte) 0);
						buffer.put(valueBytes);
						
						byteArray = buffer.array();
					}
				}
			}
		}
		
		//add ending
		buffer = ByteBuffer.allocate((buffer != null ? buffer.capacity() : 0) + 8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(byteArray);
		// For a null or empty item, only these eight zero bytes are returned.
		buffer.putLong(0);
		
		return buffer.array();
	}
}
