/*
 * Decodes a raw byte array holding a quote message into Java values, reading fixed-layout fields
 * at absolute offsets in the platform's native byte order. A message is a sequence of field items,
 * each with an 8-byte header: a 2-byte type, a 2-byte format code and a 4-byte total length that
 * includes the header. readFieldItem walks these headers and returns the next item's offset, and
 * the typed getters decode the payload that an item points at. getKeyInfo instead scans from the
 * buffer's current position, which skipData sets. release drops the buffer; after that, methods
 * that check for null return null or false or throw, and the rest fail on the null reference.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidData;
import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.CidPriceFieldData;
import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.jna.SpecsAPI;
import com.sun.jna.NativeLong;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LRTQuoteMessage {

    private static final Log log = LogFactory.getLog(LRTQuoteMessage.class);

    /**
     * Size of a field item header, equal to TYPE_SIZE + FORMAT_SIZE + LENGTH_SIZE (2 + 2 + 4).
     */
    final static short HEADER_SIZE = 8;
    final static short TYPE_SIZE = 2;
    final static short FORMAT_SIZE = 2;
    final static short LENGTH_SIZE = 4;
    /**
     * Per-entry header in a string array: a 2-byte length plus 2 unused bytes, and the length
     * counts this header too.
     */
    final static short TEXTGROUPHEADER_SIZE = 4;

    /**
     * Multi-byte values are read in the local machine's byte order rather than a fixed one;
     * getBytes uses the derived flag so that it returns arrays with the most significant byte
     * first on either kind of machine.
     */
    final static ByteOrder BYTE_ORDER = ByteOrder.nativeOrder();
    private final boolean BIG_ENDIAN_BYTE_ORDER = BYTE_ORDER.equals(ByteOrder.BIG_ENDIAN);
    /**
     * Scratch arrays returned by getBytes are created on first use and overwritten by the next
     * call of the same size, so a caller must copy a result before calling again; twoBytes serves
     * both padded 1-byte reads and unpadded 2-byte reads.
     */
    private byte[] oneByte = null;
    private byte[] twoBytes = null;
    private byte[] threeBytes = null;
    private byte[] fourBytes = null;
    private byte[] fiveBytes = null;
    private byte[] eightBytes = null;
    private byte[] nineBytes = null;

    private ByteBuffer buffer;
    /**
     * Number of meaningful bytes, which can be smaller than the wrapped array. Absolute reads are
     * bounded only by the array length, so the canRead checks are what keep decoding within this
     * length.
     */
    private final int dataLength;
    private final int dataLengthMinusHeaderSize;
    //shared builder for turning bytes into strings, guarded by synchronizing on it
    private static final StringBuilder builder = new StringBuilder();

    /**
     * ByteBuffer.wrap shares the caller's array instead of copying it, so later writes to
     * byteArray show up in every read.
     */
    public LRTQuoteMessage(byte[] byteArray, final int length) {
        buffer = ByteBuffer.wrap(byteArray);
        buffer.order(BYTE_ORDER);
        dataLength = length;
        dataLengthMinusHeaderSize = dataLength - HEADER_SIZE;
    }

    /**
     * True while pos is more than a header's size from the end: with dataLength 100, pos 91 gives
     * true and pos 92 gives false.
     */
    public boolean hasNext(int pos) {
        if (pos < dataLengthMinusHeaderSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures from the buffer's current position, which skipData and the big-endian branches of
     * getBytes move.
     */
    public boolean canRead(final int length) {
        return buffer.position() + length <= dataLength;
    }

    /**
     * Absolute-position check used before reading headers and payloads, and a negative start is
     * rejected. With dataLength 100 and position 92, a length of 8 passes and 9 fails.
     */
    public boolean canRead(final int dataPosition, final int length) {
        if (dataPosition < 0) {
            return false;
        }
        return dataPosition + length <= dataLength;
    }

    /**
     * Positions the buffer for getKeyInfo. Zero and negative positions are rejected, and so is
     * anything past dataLength, while a position equal to dataLength is accepted.
     */
    boolean skipData(int dataPosition) {
        if (buffer == null || dataPosition <= 0 || dataPosition > dataLength) {
            return false;
        } else {
            buffer.position(dataPosition);
            return true;
        }
    }

    byte getByte(final int dataPosition) {
        return buffer.get(dataPosition);
    }

    short getUnsignedByte(final int dataPosition) {
        // Masking widens the byte without sign extension, so 0xFF becomes 255 rather than -1.
        return (short) (buffer.get(dataPosition) & 0xff);
    }

    char getChar(final int dataPosition) {
        return buffer.getChar(dataPosition);
    }

    short getShort(final int dataPosition) {
        return buffer.getShort(dataPosition);
    }

    /**
     * Reads the 2 bytes at dataPosition as an unsigned short value, and returns
     * it as an int.
     *
     * @return a value between 0 and 65535 inclusive.
     */
    int getUnsignedShort(final int dataPosition) {
        // For bytes FF FF the signed short is -1, and the mask turns it into 65535.
        return buffer.getShort(dataPosition) & 0xffff;
    }

    int getInt(final int dataPosition) {
        return buffer.getInt(dataPosition);
    }

    /**
     * Reads the 4 bytes at dataPosition as an unsigned integer value, and
     * returns it as a long.
     *
     * @return a value between 0 and 4294967295L inclusive.
     */
    long getUnsignedInt(final int dataPosition) {
        return buffer.getInt(dataPosition) & 0xffffffffL;
    }

    long getLong(final int dataPosition) {
        return buffer.getLong(dataPosition);
    }

    double getDouble(final int dataPosition) {
        return buffer.getDouble(dataPosition);
    }

    /**
     * The price is a 4-byte int followed by a 1-byte base; a zero base yields 0.0 without calling
     * the native converter.
     */
    double getBaseLong(int dataPosition) {
        final int price = buffer.getInt(dataPosition);
        dataPosition += 4;
        final byte base = buffer.get(dataPosition);
        if (base != 0) {
            return callDbcLongBaseToDouble(price, base);
        }
        return 0d;
    }

    byte[] getByteArray(int dataPosition, int length) {
        byte[] bArray = new byte[length];
        for (int x = 0; x < bArray.length; x++) {
            bArray[x] = buffer.get(dataPosition++);
        }
        return bArray;
    }

    /**
     * Each byte becomes one char holding its unsigned value, and there is no stop at a NUL byte,
     * unlike getString.
     */
    char[] getCharArray(int dataPosition, int length) {
        char[] bArray = new char[length];
        for (int x = 0; x < bArray.length; x++) {
            bArray[x] = (char) (buffer.get(dataPosition++) & 0xff);
        }
        return bArray;
    }

    /**
     * Uses the same unsigned widening as getCharArray, giving one short in 0..255 per byte.
     */
    short[] getShortArray(int dataPosition, int length) {
        short[] shortArray = new short[length];
        for (int x = 0; x < shortArray.length; x++) {
            shortArray[x] = (short) (buffer.get(dataPosition++) & 0xff);
        }
        return shortArray;
    }

    /**
     * Calls the native DbcLongBaseToDouble to convert a price with its base
     * into a double.
     */
    double callDbcLongBaseToDouble(final int price, final byte base) {
        return SpecsAPI.specsapi.DbcLongBaseToDouble(new NativeLong(price), base);
    }

    /**
     * A null builder is ignored. Otherwise bytes are appended up to the first NUL, and the
     * builder's existing content is not cleared.
     */
    void appendToStringBuilder(int dataPosition, int dataLength, StringBuilder builder) {
        if (builder == null) {
            return;
        }
        populateBuilder(dataPosition, dataLength, builder);
    }

    /**
     * Reads up to dataLength bytes at dataPosition as a String, stopping at
     * the first NUL byte.
     */
    String getString(int dataPosition, int dataLength) {
        // The builder is static and shared by every instance, so the lock keeps concurrent
        // decoding from mixing characters together; toString copies the result out before the lock
        // is released.
        synchronized (builder) {
            builder.setLength(0);
            populateBuilder(dataPosition, dataLength, builder);
            return builder.toString();
        }
    }

    /**
     * Layout: a 2-byte group size (read but ignored), a 2-byte count, then for each entry a 2-byte
     * length that includes the 4-byte entry header, 2 unused bytes and the characters. For
     * example, an entry length of 9 gives 5 characters, and the next entry starts 9 bytes after
     * this one.
     */
    public String[] getStringArray(int dataPosition) {
        buffer.getShort(dataPosition); // text group size, not used
        dataPosition += TYPE_SIZE;
        final short textGroupCount = buffer.getShort(dataPosition);
        dataPosition += TYPE_SIZE;
        // A negative count would make the array allocation fail, so it is rejected here with a
        // clearer message; a count of zero yields an empty array.
        if (textGroupCount < 0) {
            throw new RuntimeException("Invalid text group count " + textGroupCount);
        }
        String[] strings = new String[textGroupCount];
        short stringAndHeaderLength;
        if (textGroupCount > 0) {
            for (int i = 0; i < textGroupCount; i++) {
                stringAndHeaderLength = buffer.getShort(dataPosition);
                dataPosition += TYPE_SIZE;
                dataPosition += TYPE_SIZE;//move on, there is a dummy 2 bytes
                // An entry shorter than its own header, or whose text runs past dataLength, aborts
                // the whole array.
                if (stringAndHeaderLength < TEXTGROUPHEADER_SIZE
                        || !canRead(dataPosition, stringAndHeaderLength - TEXTGROUPHEADER_SIZE)) {
                    throw new RuntimeException("Invalid text group length " + stringAndHeaderLength);
                }
                final short strLength = (short) (stringAndHeaderLength - TEXTGROUPHEADER_SIZE);
                char[] charArray = new char[strLength];
                for (int c = 0; c < charArray.length; c++) {
                    charArray[c] = (char) (buffer.get(dataPosition++) & 0xff);
                }
                // trim strips leading and trailing characters up to and including space, so NUL
                // padding in the entry is removed as well.
                strings[i] = new String(charArray).trim();
            }
        }
        return strings;
    }

    /**
     * Stops at the first zero byte or after dataLength bytes, whichever comes first, and appends
     * each byte as an unsigned char.
     */
    private void populateBuilder(int dataPosition, int dataLength, StringBuilder builder) {
        for (int x = 0; x < dataLength; x++) {
            char c = (char) (buffer.get(dataPosition++) & 0xff);
            if (c == 0) {
                break;
            }
            builder.append(c);
        }
    }

    /**
     * Copies numOfBytes bytes at dataPosition into a reused array, most
     * significant byte first, optionally with a leading zero byte.
     *
     * @param dataPosition
     * @param numOfBytes 1, 2, 4 or 8
     * @param padForUnsigned
     */
    byte[] getBytes(int dataPosition, int numOfBytes, boolean padForUnsigned) {
        // Whatever the native order, the returned array holds the value with the most significant
        // byte first: big-endian machines copy the bytes straight in, and little-endian ones
        // reverse them. Padding adds a leading zero byte, so when read as big-endian two's
        // complement the value stays non-negative. For example, little-endian bytes FF 00 with
        // padding give 00 00 FF. The big-endian branches use relative bulk gets, which leave the
        // buffer position at dataPosition plus numOfBytes.
        switch (numOfBytes) {
            case 1:
                if (padForUnsigned) {
                    if (twoBytes == null) {
                        twoBytes = new byte[2];
                    }
                    if (BIG_ENDIAN_BYTE_ORDER) {
                        twoBytes[0] = 0;
                        twoBytes[1] = buffer.get(dataPosition);
                    } else {
                        twoBytes[1] = buffer.get(dataPosition);
                        twoBytes[0] = 0;
                    }
                    return twoBytes;
                }
                if (oneByte == null) {
                    oneByte = new byte[1];
                }
                oneByte[0] = buffer.get(dataPosition);
                return oneByte;
            case 2:
                if (padForUnsigned) {
                    if (threeBytes == null) {
                        threeBytes = new byte[3];
                    }
                    if (BIG_ENDIAN_BYTE_ORDER) {
                        threeBytes[0] = 0;
                        buffer.position(dataPosition);
                        buffer.get(threeBytes, 1, 2);
                    } else {
                        threeBytes[2] = buffer.get(dataPosition++);
                        threeBytes[1] = buffer.get(dataPosition);
                        threeBytes[0] = 0;
                    }
                    return threeBytes;
                }
                if (twoBytes == null) {
                    twoBytes = new byte[2];
                }
                if (BIG_ENDIAN_BYTE_ORDER) {
                    buffer.position(dataPosition);
                    buffer.get(twoBytes, 0, 2);
                } else {
                    twoBytes[1] = buffer.get(dataPosition++);
                    twoBytes[0] = buffer.get(dataPosition);
                }
                return twoBytes;
            case 4:
                if (padForUnsigned) {
                    if (fiveBytes == null) {
                        fiveBytes = new byte[5];
                    }
                    if (BIG_ENDIAN_BYTE_ORDER) {
                        fiveBytes[0] = 0;
                        buffer.position(dataPosition);
                        buffer.get(fiveBytes, 1, 4);
                    } else {
                        fiveBytes[4] = buffer.get(dataPosition++);
                        fiveBytes[3] = buffer.get(dataPosition++);
                        fiveBytes[2] = buffer.get(dataPosition++);
                        fiveBytes[1] = buffer.get(dataPosition);
                        fiveBytes[0] = 0;
                    }
                    return fiveBytes;
                }
                if (fourBytes == null) {
                    fourBytes = new byte[4];
                }
                if (BIG_ENDIAN_BYTE_ORDER) {
                    buffer.position(dataPosition);
                    buffer.get(fourBytes, 0, 4);
                } else {
                    fourBytes[3] = buffer.get(dataPosition++);
                    fourBytes[2] = buffer.get(dataPosition++);
                    fourBytes[1] = buffer.get(dataPosition++);
                    fourBytes[0] = buffer.get(dataPosition);
                }
                return fourBytes;
            case 8:
                if (padForUnsigned) {
                    if (nineBytes == null) {
                        nineBytes = new byte[9];
                    }
                    if (BIG_ENDIAN_BYTE_ORDER) {
                        nineBytes[0] = 0;
                        buffer.position(dataPosition);
                        buffer.get(nineBytes, 1, 8);
                    } else {
                        nineBytes[8] = buffer.get(dataPosition++);
                        nineBytes[7] = buffer.get(dataPosition++);
                        nineBytes[6] = buffer.get(dataPosition++);
                        nineBytes[5] = buffer.get(dataPosition++);
                        nineBytes[4] = buffer.get(dataPosition++);
                        nineBytes[3] = buffer.get(dataPosition++);
                        nineBytes[2] = buffer.get(dataPosition++);
                        nineBytes[1] = buffer.get(dataPosition);
                        nineBytes[0] = 0;
                    }
                    return nineBytes;
                }
                if (eightBytes == null) {
                    eightBytes = new byte[8];
                }
                if (BIG_ENDIAN_BYTE_ORDER) {
                    buffer.position(dataPosition);
                    buffer.get(eightBytes, 0, 8);
                } else {
                    eightBytes[7] = buffer.get(dataPosition++);
                    eightBytes[6] = buffer.get(dataPosition++);
                    eightBytes[5] = buffer.get(dataPosition++);
                    eightBytes[4] = buffer.get(dataPosition++);
                    eightBytes[3] = buffer.get(dataPosition++);
                    eightBytes[2] = buffer.get(dataPosition++);
                    eightBytes[1] = buffer.get(dataPosition++);
                    eightBytes[0] = buffer.get(dataPosition);
                }
                return eightBytes;
            // Only widths of 1, 2, 4 and 8 bytes are handled.
            default:
                throw new UnsupportedOperationException("unexpected length of " + numOfBytes);
        }
    }

    /**
     * Reads a 20-byte record: a 4-byte sequence number, a 2-byte unsigned line id, an unsigned
     * series byte, a flags byte, beacon and exchange times as ints, and four unsigned qualifier
     * bytes. No length check against dataLength is made here.
     */
    CidData getCidData(int dataPosition) {
        if (buffer != null) {
            DbcCidData cidData = new DbcCidData();
            cidData.setSequenceNumber(buffer.getInt(dataPosition) & 0xffffffff);
            dataPosition += 4;
            cidData.setLineId(buffer.getShort(dataPosition) & 0xffff);
            dataPosition += 2;
            cidData.setSeries((short) (buffer.get(dataPosition) & 0xff));
            dataPosition++;
            cidData.setFlags(buffer.get(dataPosition));
            dataPosition++;
            cidData.setBeaconTime(buffer.getInt(dataPosition));
            dataPosition += 4;
            cidData.setExchangeTime(buffer.getInt(dataPosition));
            dataPosition += 4;
            short[] secQualifiers = new short[4];
            for (int i = 0; i < 4; i++) {
                secQualifiers[i] = (short) (buffer.get(dataPosition) & 0xff);
                dataPosition++;
            }
            cidData.setSecurityQualifiers(secQualifiers);
            return cidData;
        } else {
            return null;
        }
    }

    /**
     * Reads a 36-byte record: value and size doubles, the exchange time, the sequence number, an
     * unsigned line id, an unsigned series byte, a flags byte, four unsigned qualifier bytes and
     * four exchange characters.
     */
    CidFieldData getCidFieldData(int dataPosition) {
        if (buffer != null) {
            DbcCidFieldData cidFieldData = new DbcCidFieldData();

            cidFieldData.setValue(buffer.getDouble(dataPosition));
            dataPosition += 8;
            cidFieldData.setSize(buffer.getDouble(dataPosition));
            dataPosition += 8;
            cidFieldData.setExchangeTime(buffer.getInt(dataPosition));
            dataPosition += 4;
            cidFieldData.setSequenceNumber(buffer.getInt(dataPosition) & 0xffffffff);
            dataPosition += 4;
            cidFieldData.setLineId(buffer.getShort(dataPosition) & 0xffff);
            dataPosition += 2;
            cidFieldData.setSeries((short) (buffer.get(dataPosition) & 0xff));
            dataPosition++;
            cidFieldData.setFlags(buffer.get(dataPosition));
            dataPosition++;
            short[] qualifiers = new short[4];
            for (int i = 0; i < 4; i++) {
                qualifiers[i] = (short) (buffer.get(dataPosition) & 0xff);
                dataPosition++;
            }
            cidFieldData.setQualifiers(qualifiers);
            char[] exchange = new char[4];
            for (int i = 0; i < 4; i++) {
                exchange[i] = (char) (buffer.get(dataPosition) & 0xff);
                dataPosition++;
            }
            cidFieldData.setExchange(exchange);
            return cidFieldData;
        } else {
            return null;
        }
    }

    /**
     * Reads a 24-byte record that puts the sequence number first and holds a single value double,
     * followed by the exchange time, unsigned line id, series, flags and four unsigned qualifier
     * bytes. The field order differs from getCidFieldData, so the offsets cannot be shared between
     * the two.
     */
    CidPriceFieldData getCidPriceFieldData(int dataPosition) {
        if (buffer != null) {
            DbcCidPriceFieldData cpfd = new DbcCidPriceFieldData();
            cpfd.setSequenceNumber(buffer.getInt(dataPosition) & 0xffffffff);
            dataPosition += 4;
            cpfd.setValue(buffer.getDouble(dataPosition));
            dataPosition += 8;
            cpfd.setExchangeTime(buffer.getInt(dataPosition));
            dataPosition += 4;
            cpfd.setLineId(buffer.getShort(dataPosition) & 0xffff);
            dataPosition += 2;
            cpfd.setSeries((short) (buffer.get(dataPosition) & 0xff));
            dataPosition++;
            cpfd.setFlags(buffer.get(dataPosition));
            dataPosition++;
            short[] qualifiers = new short[4];
            for (int i = 0; i < 4; i++) {
                qualifiers[i] = (short) (buffer.get(dataPosition) & 0xff);
                dataPosition++;
            }
            cpfd.setQualifiers(qualifiers);
            return cpfd;
        } else {
            return null;
        }
    }

    /**
     * After this call the getCid methods return null, skipData returns false and readFieldItem
     * throws, while the other getters throw NullPointerException.
     */
    public void release() {
        buffer = null;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Decodes the item header at currentPosition into fieldItem and returns where the next item
     * starts. For example, at 100 with a total length of 20, the payload is 12 bytes starting at
     * 108, and 120 is returned. A header that does not fit, or a total length below 8 or running
     * past dataLength, raises a RuntimeException.
     */
    int readFieldItem(int currentPosition, DbcQuote.FieldItemImpl fieldItem) {

        if (buffer != null && canRead(currentPosition, HEADER_SIZE)) {
            final short type = buffer.getShort(currentPosition);

            // Type 0 is only logged; the item is still decoded and its next position returned.
            if (type == 0) {
                log.warn("Field item of type 0 ignored at position " + currentPosition + " of " + buffer.array().length + " (id: " + fieldItem.getId() + ", format: " + String.valueOf(fieldItem.getFormat()) + ")");
            }

            final short lrtFormat = buffer.getShort(currentPosition + 2);
            // Format codes that are not recognized become UNKNOWN rather than causing a failure.
            FIELDFORMAT format = LRTQuoteMessageUtil.convertToFieldFormat(lrtFormat);
            final int totalLength = buffer.getInt(currentPosition + 4);
            final int dataPosition = currentPosition + HEADER_SIZE;
            final int skipPosition = currentPosition + totalLength;

            // The lower bound keeps the payload length non-negative and guarantees progress, since
            // the returned position is always at least 8 past currentPosition.
            if (totalLength >= HEADER_SIZE && totalLength <= dataLength - currentPosition) {
                fieldItem.setValues(type, totalLength - HEADER_SIZE, dataPosition, format);
                return skipPosition;
            } else {
                fieldItem = null;
                throw new RuntimeException("Failed to create FieldItem.");
            }
        } else {
            fieldItem = null;
            throw new RuntimeException("Failed to create FieldItem.");
        }
    }

    int getLength() {
        return dataLength;
    }

    /**
     * Scans the fields from the current buffer position for the key, display
     * key and turnaround time.
     *
     * @param keyInfo the instance that gets filled
     * @return keyInfo
     */
    DbcQuote.KeyInfo getKeyInfo(DbcQuote.KeyInfo keyInfo) {
        // i adds 1 for a key, 4 for a turnaround time and 2 for a display key, so it reaches 7
        // when each of the three has been seen once, and the scan then stops early.
        int i = 0;
        int messageLength = dataLength - HEADER_SIZE;
        // Scanning starts wherever the buffer position was left, usually by skipData, and not at
        // the first item.
        int pos = buffer.position();

        do {
            if (!canRead(pos, HEADER_SIZE)) {
                break;
            }

            int type = buffer.getShort(pos);
            // The total length counts the header, so len is the payload size; a total below 8
            // makes len negative and ends the scan.
            int len = buffer.getInt(pos + 4) - HEADER_SIZE;

            pos += HEADER_SIZE;

            if (pos > dataLength) {
                break;
            }

            if (len < 0 || !canRead(pos, len)) {
                break;
            }

            switch (type) {
                case 0x0d: { // key
                    // getString stops at a NUL byte, so the key can be shorter than len.
                    keyInfo.key = getString(pos, len);
                    i++;
                    break;
                }
                case 0x8d: { // turnaround time
                    keyInfo.turnaround = getUnsignedInt(pos);
                    i += 4;
                    break;
                }
                case 0x18d: { // display key
                    keyInfo.displayKey = getString(pos, len);
                    i += 2;
                    break;
                }
            }

            // all three fields found
            if (i == 7) {
                break;
            }

            pos = pos + len;

            // Stops when the next item would start exactly at dataLength minus 8; every other
            // ending relies on the canRead checks above.
            if (pos == messageLength) {
                break;
            }

        } while (true);



        return keyInfo;
    }
}
