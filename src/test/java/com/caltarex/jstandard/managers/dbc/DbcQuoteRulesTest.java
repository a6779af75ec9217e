/*
 * Checks, without any server traffic, the strings DbcUtil builds for snapshot, ROS and
 * key-conversion requests, and DbcQuote's parsing of binary LRT records and of pipe-separated
 * bundle items. The nested Lrt builder writes records in native byte order with an 8-byte header
 * each, then appends an empty trailer record. That is the layout DbcQuote reads back through
 * getKeyInfo, getField and its item iteration. Only bundleItems creates a manager, and it does so
 * only to reach parseBundleItem.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.BundleQuoteRequest;
import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.DefaultQuoteRequest;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequest.CHAIN_TYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter.OPERATORS;
import com.caltarex.jstandard.beans.quote.dbc.DbcCallQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcMonthYearQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcPutQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcStrangeQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcStrikeQuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.dbc.DbcVolumeQuoteRequestFilter;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums.ECONVTYPE;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the quote jobs rest on: the request strings DbcUtil builds and the parsing of LRT records. */
public class DbcQuoteRulesTest {

    @Test
    public void snapshotRequestStrings() {
        QuoteRequest plain = new DefaultQuoteRequest(5L);
        // A plain request leaves the symbol unchanged and, with no filters, yields an empty filter
        // string.
        assertEquals("XY-EX", DbcUtil.convertToRequestSnapshotSymbol("XY-EX", plain));
        assertEquals("[F\\|KAZ|R5]", DbcUtil.convertToRequestSnapshotOptions(null, plain));
        // Passing a lookup type changes the options string, while the turnaround 5 stays in it.
        assertEquals("[F\\|KBZ|R5]", DbcUtil.convertToRequestSnapshotOptions(LOOKUPTYPE.IDCO22, plain));
        assertEquals("", DbcUtil.convertToRequestSnapshotFilters(plain));

        // The table is indexed by CHAIN_TYPE ordinal, so adding or reordering enum constants
        // breaks this test. Every form keeps the "-EX=2" suffix after the chain marker.
        String[] expected = { "LIST_XY *O-EX=2", "LIST_XY *FO-EX=2", "LIST_XY *F-EX=2", "LIST_XY=*-EX=2" };
        for (CHAIN_TYPE type : CHAIN_TYPE.values()) {
            QuoteRequest chain = new BundleQuoteRequest(6L);
            chain.setChainType(type);
            assertEquals(expected[type.ordinal()], DbcUtil.convertToRequestSnapshotSymbol("XY-EX=2", chain));
        }
        QuoteRequest stockChain = new BundleQuoteRequest(7L);
        stockChain.setChainType(CHAIN_TYPE.STOCK_OPTIONS);
        // Compared with the same lookup type on a plain request, a chain request adds one more
        // part to the options, and the turnaround changes to 7.
        assertEquals("[F\\|B200|KAZ|R7]", DbcUtil.convertToRequestSnapshotOptions(LOOKUPTYPE.IDCO22, stockChain));

        // Filters render in insertion order, space-separated inside parentheses: 95 with
        // GREATER_THAN_OR_EQUAL becomes "STRIKE>:95". The month filter with a null date adds
        // nothing, while the call and put filters each add a SIDE term.
        stockChain.addFilter(new DbcVolumeQuoteRequestFilter(OPERATORS.GREATER_THAN, 100L))
                .addFilter(new DbcStrikeQuoteRequestFilter(OPERATORS.GREATER_THAN_OR_EQUAL, 95L))
                .addFilter(new DbcStrangeQuoteRequestFilter(OPERATORS.LESS_THAN_OR_EQUAL, 2L))
                .addFilter(new DbcStrikeQuoteRequestFilter(OPERATORS.LESS_THAN, 110L))
                .addFilter(new DbcMonthYearQuoteRequestFilter(null))
                .addFilter(new DbcCallQuoteRequestFilter()).addFilter(new DbcPutQuoteRequestFilter());
        assertEquals("(VOL>100 STRIKE>:95 STRANGE<:2 STRIKE<110 SIDE:C SIDE:P)", DbcUtil.convertToRequestSnapshotFilters(stockChain));
    }

    @Test
    public void rosCommandsAndKeyConversions() {
        assertEquals("ROSCOMMAND_OPT(MSFT *O)", DbcUtil.convertSymbolToRosCommandRequest("MSFT", CHAIN_TYPE.STOCK_OPTIONS));
        // The exchange suffix moves behind the chain marker inside the command. The key form below
        // is the same text without the wrapper, and convertFromRosCommandToSymbol strips either
        // form back to the bare root.
        assertEquals("ROSCOMMAND_OPT(ES *FO-CME)", DbcUtil.convertSymbolToRosCommandRequest("ES-CME", CHAIN_TYPE.FUTURE_OPTIONS));
        assertEquals("ES *FO-CME", DbcUtil.convertSymbolToRosCommandKey("ES-CME", CHAIN_TYPE.FUTURE_OPTIONS));
        // Stock options have no ROS key, so the key converter returns null for them.
        assertNull(DbcUtil.convertSymbolToRosCommandKey("MSFT", CHAIN_TYPE.STOCK_OPTIONS));
        assertEquals("MSFT", DbcUtil.convertFromRosCommandToSymbol("ROSCOMMAND_OPT(MSFT *O)", CHAIN_TYPE.STOCK_OPTIONS));
        assertEquals("ES", DbcUtil.convertFromRosCommandToSymbol("ES *FO-CME", CHAIN_TYPE.FUTURE_OPTIONS));
        // Surrounding spaces are trimmed, and the split falls at the suffix that starts with '-'.
        assertArrayEquals(new String[] { "XY Z1", "-EX=2" }, DbcUtil.parseFutureSymbolParts(" XY Z1-EX=2 "));

        assertEquals(ECONVTYPE.ES_SYM_TO_CUSIP, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.SYM_TO_CUSIP));
        assertEquals(ECONVTYPE.CUSIP_TO_ES_SYMBOL, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.CUSIP));
        assertEquals(ECONVTYPE.SEDOL_TO_ES_SYMBOL, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.SEDOL));
        assertEquals(ECONVTYPE.ISIN_TO_ES_SYMBOL, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.ISIN));
        assertEquals(ECONVTYPE.WKN_TO_ES_SYMBOL, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.WKN));
        assertEquals(ECONVTYPE.ES_SYM_TO_MIC, DbcUtil.mapToDbcEconvType(LOOKUPTYPE.SYM_TO_MIC));
        // IDCO22 has no ECONVTYPE counterpart and maps to null.
        assertNull(DbcUtil.mapToDbcEconvType(LOOKUPTYPE.IDCO22));
    }

    @Test
    public void lrtFieldsOfAQuote() {
        // The records built here are: a one-byte type-1 record, NUL-terminated strings with format
        // 2, and turnaround 42 as an int under 141. Field 19 is a 36-byte structure (double price,
        // double size, int time, int sequence, short, two bytes, int, then a 4-byte exchange
        // code), and 8+8+4+4+2+1+1+4+4 = 36. Field 29 holds an int volume, and 123 holds a double
        // strike.
        Lrt lrt = new Lrt().add(1, 1, new byte[] { 'G' }).string(13, "XY 261218C100").add(141, 6, le(8).putInt(42)).string(397, "XY C100")
                .add(19, 68, le(36).putDouble(3.25).putDouble(10).putInt(1700000000).putInt(9).putShort((short) 0).put((byte) 0).put((byte) 0)
                        .putInt(0).put("OPRA".getBytes(StandardCharsets.US_ASCII)))
                .add(29, 6, le(4).putInt(4200)).string(58, "XY Call").string(122, "20261218").add(123, 7, le(8).putDouble(100.5));
        byte[] bytes = lrt.end();

        DbcQuote quote = new DbcQuote(bytes, bytes.length);
        DbcQuote.KeyInfo key = quote.getKeyInfo();
        assertEquals("XY 261218C100", key.key);
        assertEquals(Long.valueOf(42), key.turnaround);
        assertEquals("XY C100", key.displayKey);

        assertEquals(3.25, (Object) quote.getField(QUOTEFIELDS.LAST_QUOTE_FIELD));
        // The size, written as a double, comes back as a long; the int volume of field 29 comes
        // back as a double.
        assertEquals(10L, (Object) quote.getField(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD));
        assertEquals(4200.0, (Object) quote.getField(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD));
        assertEquals("XY Call", quote.getField(QUOTEFIELDS.COMPANY_QUOTE_FIELD));
        assertEquals("20261218", quote.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD));
        assertEquals(100.5, (Object) quote.getField(QUOTEFIELDS.STRIKE_QUOTE_FIELD));
        // The raw field 19 is also readable as CID data, exposing its sequence number, exchange
        // time and exchange code.
        CidFieldData last = quote.getFieldItem((short) 19).getValueAsCidFieldData();
        assertEquals(9, last.getSequenceNumber());
        assertEquals(1700000000, last.getExchangeTime());
        assertEquals("OPRA", last.getExchange());
        int items = 0;
        for (Quote.FieldItem item : quote) items++;
        // Nine records were added before the trailer, and iteration yields exactly those nine, so
        // the trailer is not an item.
        assertEquals(9, items);

        // The format-3 value is: short 0, short count 2, then per string a short length, a short 0
        // and the bytes. Each length counts the 4-byte item header, so a 9-byte string gives 13
        // and a 10-byte string gives 14, for 31 bytes in all.
        byte[] array = new Lrt().add(494, 3, le(4 + 4 + 9 + 4 + 10).putShort((short) 0).putShort((short) 2).putShort((short) 13)
                .putShort((short) 0).put("#493|MSFT".getBytes()).putShort((short) 14).putShort((short) 0).put("#493|MSFT1".getBytes())).end();
        DbcQuote roots = new DbcQuote(array, array.length);
        assertArrayEquals(new String[] { "#493|MSFT", "#493|MSFT1" }, roots.getFieldItem((short) 494).getValueAsStringArray());
    }

    @Test
    public void bundleItems() throws Exception {
        DbcQuoteManager manager = (DbcQuoteManager) ResourceManagerFactory.getFactory("DBC").createQuoteManager();
        // Items are pipe-separated field-number and value pairs. The 345 value becomes the symbol,
        // 119 the underlying, 122 the expiry, and 123 the strike parsed to a double.
        DbcQuote option = manager.parseBundleItem("345|XY 261218C100|119|XY|122|20261218|123|100.5", new DbcQuote(""));
        assertEquals("XY 261218C100", option.getSymbol());
        assertEquals("XY", option.getField(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD));
        assertEquals("20261218", option.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD));
        assertEquals(100.5, (Object) option.getField(QUOTEFIELDS.STRIKE_QUOTE_FIELD));
        // A future's expiry comes as MMddyyyy after a 497 field whose fourth character is 'F'.
        DbcQuote future = manager.parseBundleItem("345|ESZ26|497|ESZF|122|12182026", new DbcQuote(""));
        // The parser reorders the future's expiry into the same yyyyMMdd form that options use.
        assertEquals("20261218", future.getField(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD));
    }

    private static ByteBuffer le(int size) {
        // Native order is used for every value and header, matching the order DbcQuote reads in
        // this JVM.
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /** LRT records: u16 type, u16 format, u32 length with the header, the value; a trailer ends them. */
    private static class Lrt {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Lrt add(int type, int format, ByteBuffer value) {
            // Copies only up to the buffer's position, so unwritten bytes at the end of an
            // oversized buffer never enter the record.
            return add(type, format, java.util.Arrays.copyOf(value.array(), value.position()));
        }

        Lrt add(int type, int format, byte[] value) {
            // The length field counts the 8-byte header plus the value, so an empty value gives 8.
            out.write(le(8).putShort((short) type).putShort((short) format).putInt(8 + value.length).array(), 0, 8);
            out.write(value, 0, value.length);
            return this;
        }

        Lrt string(int type, String value) {
            // Strings are written as US-ASCII with a terminating NUL under format 2.
            return add(type, 2, (value + "\0").getBytes(StandardCharsets.US_ASCII));
        }

        byte[] end() {
            // The trailer is type 0, format 0, with an empty value; it must be added last, and it
            // is added only once, by end().
            add(0, 0, new byte[0]);
            return out.toByteArray();
        }
    }
}
