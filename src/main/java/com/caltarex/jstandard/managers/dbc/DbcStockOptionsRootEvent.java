package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.event.StockOptionRootsEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

/**
 * A <b>DbcStockOptionsRootEvent</b> extends the {@link StockOptionRootsEvent}
 * class and encapsulates information regarding stock option roots.
 * 
 */
public class DbcStockOptionsRootEvent extends StockOptionRootsEvent {

    /**
     * Version number for this class. It should be changed whenever the class
     * structure is changed (or anything else that would prevent serialized
     * objects being unserialized with the new class).
     */
    private static final long serialVersionUID = -9035394080525068967L;

    /**
     * Constructor takes event source and instance of type
     * {@link StatusEnum.TYPE}, <b>symbolString</b>, <b>quote object</b>.
     * 
     * @param source
     *            event source
     * @param statusType
     *            {@link StatusEnum.TYPE}
     * @param symbolString
     *            a symbol
     * @param stockOptionRoot
     *            a quote object
     */
    public DbcStockOptionsRootEvent(Object source, StatusEnum.TYPE statusType,
	    String symbolString, Quote stockOptionRoot) {
	super(source, statusType, symbolString, stockOptionRoot);
    }

    /**
     * Returns all stock options roots mapped to event's <b>iSymbol</b>.
     * Returns null if no stock roots are mapped.
     * 
     * @return List<Quote>
     */
    @Deprecated
    @Override
    public List<Quote> getStockOptionRoots() {
	// Throws ClassCastException if the root quote is not a DbcQuote.
	DbcQuote dbcQuote = ((DbcQuote) getStockOptionRoot());
	// Returns null when field 0x1ee or its array is missing. It returns an empty list when the
	// array is present but no item has field 13.
	Quote.FieldItem fieldItem = dbcQuote.getFieldItem((short) 0x1ee);
	if (fieldItem != null) {
	    String[] erootArray = fieldItem.getValueAsStringArray();
	    if (erootArray != null) {
		List<Quote> erootQuoteList = parseErootsArray(erootArray);
		return erootQuoteList;
	    }
	}

	return null;
    }

    /**
     * DBC specific implementation.
     * 
     * @param erootArray
     * @return List<Quote>
     */
    private List<Quote> parseErootsArray(String[] erootArray) {
	List<Quote> erootQuoteList = new LinkedList<Quote>();

	for (String item : erootArray) {
	    byte[] byteArray = createByteArray(item);
	    Quote quote = new DbcQuote(byteArray, byteArray.length);
	    if (quote != null) {
		// Only quotes carrying field 13 are kept. Its value becomes the quote's symbol.
		Quote.FieldItem fieldItem = quote.getFieldItem((short) 13);
		if (fieldItem != null) {
		    quote.setSymbol(fieldItem.getValueAsString());
		    erootQuoteList.add(quote);
		}
	    }
	}
	return erootQuoteList;
    }

    /**
     * Returns byte array of <b>item</b> splited from 2-dimensional array.
     * 
     * @param item
     *            array
     * @return byte array
     */
    private byte[] createByteArray(String item) {
	ByteBuffer buffer = null;
	byte[] byteArray = new byte[0];

	if ((item != null) && (item.length() > 0)) {
	    // The first character is dropped and the rest is split on '|' into type/value pairs. For
	    // example, "#493|IBM" gives type 493 and value "IBM". A trailing unpaired element is
	    // ignored, and a non-numeric type throws NumberFormatException.
	    String[] x = item.substring(1).split("\\|");
	    for (int i = 0; i < x.length - 1; i += 2) {
		int lrtType = Integer.parseInt(x[i]);
		String value = x[i + 1];

		if (value != null) {
		    // Uses the platform default charset.
		    byte[] valueBytes = value.getBytes();

		    switch (lrtType) {
		    case 493:
			// A type-493 value is also written first as a type-13 record, so parseEroots finds it
			// as the symbol. The generic block below then writes it again under 493.
			buffer = ByteBuffer.allocate(((buffer != null) ? buffer
				.capacity() : 0)
				+ 8
				+ valueBytes.length);
			buffer.order(ByteOrder.nativeOrder());
			buffer.put(byteArray);

			buffer.putShort((short) 13);
			buffer.putShort((short) 2);
			// The 8-byte header holds 2+2+1+2+1 bytes, and this length byte counts header plus
			// value. "IBM" gives 11. Values over 247 bytes overflow the byte.
			buffer.put((byte) (valueBytes.length + 8));
			buffer.putShort((short) 0);
			buffer.put((byte) 0);
			buffer.put(valueBytes);

			byteArray = buffer.array();

			break;

		    default:

			break;

		    }

		    if (value != null) {
			// The buffer grows by exactly one record each time and the earlier bytes are copied
			// in, so array() is always completely filled.
			buffer = ByteBuffer.allocate(((buffer != null) ? buffer
				.capacity() : 0)
				+ 8
				+ valueBytes.length);
			buffer.order(ByteOrder.nativeOrder());
			buffer.put(byteArray);

			buffer.putShort((short) lrtType);
			buffer.putShort((short) 2);
			buffer.put((byte) (valueBytes.length + 8));
			buffer.putShort((short) 0);
			buffer.put((byte) 0);
			buffer.put(valueBytes);

			byteArray = buffer.array();
		    }
		}
	    }
	}

	// Eight zero bytes end the record list. A null or empty item yields only these 8 bytes.
	buffer = ByteBuffer.allocate(((buffer != null) ? buffer.capacity() : 0)
		+ 8);
	buffer.order(ByteOrder.nativeOrder());
	buffer.put(byteArray);
	buffer.putLong(0);
	return buffer.array();
    }
}
