/*
 * Reads a flat buffer of variable-length records, each starting with an 8-byte header: a 2-byte
 * type, a 2-byte format code, and a 4-byte total length that includes the header, all in the
 * platform's native byte order. An instance keeps one cursor, dataRead, at the start of the
 * current record. moveFirst, moveNext and find move that cursor, while the typed getters only
 * inspect the record under it and never advance. Each getter checks that enough bytes remain
 * before dataLength and that the format code is one it accepts, then decodes the payload at offset
 * 8, returning 0 or null otherwise. Fixed-size structure records are copied out and unpacked into
 * CidData, CidFieldData and CidPriceFieldData beans.
 */
package com.caltarex.jstandard.jna.util;

import com.caltarex.jstandard.jna.beans.CidData;
import com.caltarex.jstandard.jna.beans.CidFieldData;
import com.caltarex.jstandard.jna.beans.CidPriceFieldData;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LRTMessage
{
	private static final Log log = LogFactory.getLog(LRTMessage.class);

	/**
	 * Wraps the caller's array without copying it, so later writes to that array show up in reads.
	 * Native order means the bytes must use this machine's byte order.
	 */
	private ByteBuffer buffer;
	/**
	 * Byte offset of the current record's header. Every read is an absolute index computed from
	 * it, so the ByteBuffer's own position is never relied on.
	 */
	private int dataRead;
	/**
	 * Count of valid bytes, which may be less than the array length; all bounds checks compare
	 * against this value, not the array size.
	 */
	private int dataLength;

	/**
	 * The length is taken as given, and the cursor starts on the first record at offset 0.
	 */
	public LRTMessage(byte[] data, int length)
	{
		buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.nativeOrder());
		dataRead = 0;
		dataLength = length;
	}

	/** Find does not change where the current position is
	 * @param findType - the record type to look for
	 * @param findFormat - the record format to look for
	 * @return true if it is found, false if not
	 */
	public boolean findWithoutMoving(short findType, short findFormat)
	{
		// Saved so that the moves made by the scan are undone whether or not a match is found.
		int dataReadLocal = dataRead;
		boolean returnValue = false;
		do
		{
			short type = getType();
			short format = getFormat();

			if (type == findType && format == findFormat)
			{
				returnValue = true;
				break;
			}
		} while (moveNext());
		dataRead = dataReadLocal;
		return returnValue;
	}
	/** Find changes where the current position is
	 * @param findType - the record type to look for
	 * @param findFormat - the record format to look for
	 * @return true if it is found, false if not
	 */
	public boolean find(short findType, short findFormat)
	{
		// On a match the cursor stays on the matching record. Without one it stays on the last
		// record moveNext could reach, not where it started; for example, with records at 0, 16
		// and 40 it ends at 40.
		do
		{
			short type = getType();
			short format = getFormat();

			if (type == findType && format == findFormat)
				return true;
		} while (moveNext());

		return false;
	}

	public short getType()
	{
		int currentPosition = dataRead;
		// A full 8-byte header is required even though the type needs only 2 bytes, so a partial
		// header at the tail reads as type 0.
		if (buffer != null && verifyRead(8))
		{
			return buffer.getShort(currentPosition);
		}
		return 0;
	}

	public short getFormat()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			buffer.getShort(currentPosition);
			currentPosition += 2;
			// The format code sits at offset 2 of the header.
			return buffer.getShort(currentPosition);
		}
		return 0;
	}

	public int getLength()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			buffer.getShort(currentPosition);
			currentPosition += 2;
			buffer.getShort(currentPosition);
			currentPosition += 2;
			// The length at offset 4 covers header plus payload, so a record carrying a 5-byte
			// string reports 13.
			return buffer.getInt(currentPosition);
		}
		return 0;
	}

	/* TODO: change these to distinct names, e.g. getValueAsByte() */
	public byte getByte()
	{
		int currentPosition = dataRead;
		// 9 bytes are needed: the 8-byte header plus the single byte value accepted only under
		// format 1.
		if (buffer != null && verifyRead(9))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 1)
			{
				byte bData = buffer.get(currentPosition);
				return bData;
			}
			else
				log.error("NOT A BYTE - TYPE: " + wType + "; FORMAT: " + wFormat + "; LENGTH: " + dwLength);
		}
		return 0;
	}

	public short getWord()
	{
		int currentPosition = dataRead;
		// 10 bytes are needed: the header plus a 2-byte word, accepted only under format 4.
		if (buffer != null && verifyRead(10))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 4)
			{
				short bData = buffer.getShort(currentPosition);
				return bData;
			}
			else
				log.error("NOT A WORD - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public int getTime()
	{
		int currentPosition = dataRead;
		// A time is a 4-byte int accepted only under format 9, so 12 bytes must be available.
		if (buffer != null && verifyRead(12))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 9)
			{
				int bData = buffer.getInt(currentPosition);
				return bData;
			}
			else
				log.error("NOT A TIME - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public double getDouble()
	{
		int currentPosition = dataRead;
		// 16 bytes are needed: the header plus an 8-byte double, accepted only under format 7.
		if (buffer != null && verifyRead(16))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 7)
			{
				double bData = buffer.getDouble(currentPosition);
				return bData;
			}
			else
				log.error("NOT A DOUBLE - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public int getLong()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(12))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			// Four format codes share the same 4-byte payload layout, and the value is returned as
			// a signed int.
			if ( wFormat == 6 || wFormat == 5 || wFormat == 9 || wFormat == 8)
			{
				int bData = buffer.getInt(currentPosition);
				return bData;
			}
			else
				log.error("NOT A LONG/INT - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public long getTurnAround()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(12))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			// Under the 4-byte formats the int is sign-extended to long, so a raw 0xFFFFFFFF comes
			// back as -1.
			if ( wFormat == 6 || wFormat == 5 || wFormat == 9 || wFormat == 8)
			{
				int bData = buffer.getInt(currentPosition);
				return bData;
			}
			else if (wFormat == 13 && verifyRead(16))
			{
				// Format 13 carries 8 bytes, so a second check needs 16 bytes from the record
				// start. If only 12 are present, control falls to the error log and the method
				// returns 0.
				long bData = buffer.getLong(currentPosition);
				return bData;
			}
			else
				log.error("NOT A LONG/INT - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public long get64BitLong()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(12))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			// Only format 13 is accepted here; the 4-byte formats are logged and return 0.
			if (wFormat == 13 && verifyRead(16))
			{
				long bData = buffer.getLong(currentPosition);
				return bData;
			}
			else
				log.error("NOT A LONG/INT - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public long getUnsignedLong()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(12))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if ( wFormat == 6 || wFormat == 5 || wFormat == 9 || wFormat == 8)
			{
				// Masking keeps the 32 bits unsigned: a raw 0xFFFFFFFF, which reads as int -1,
				// becomes 4294967295.
				return (long) buffer.getInt(currentPosition) & 0xFFFFFFFFL;
			}
			else
				log.error("NOT A LONG/INT - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public byte getBLBase()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(13))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 8)
			{
				// Format 8 begins with a 4-byte int that is skipped, so the returned byte sits at
				// offset 12; that is why 13 bytes must be available.
				int bDataLength = buffer.getInt(currentPosition);
				currentPosition += 4;

				byte bData = buffer.get(currentPosition);
				return bData;
			}
			else
				log.error("NOT A BASE LONG - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return 0;
	}

	public String getString()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			// A length below 8 would give a negative array size, and verifyRead(dwLength) keeps
			// the whole record inside dataLength before any payload byte is read.
			if (dwLength >= 8 && verifyRead(dwLength))
			{
				if (wFormat == 2)
				{
					// The payload is everything after the header; for example, a length of 13
					// yields 5 bytes.
					byte[] bArray = new byte[dwLength - 8];

					for (int x = 0; x < bArray.length; x++)
					{
						bArray[x] = buffer.get(currentPosition++);
					}
					// The trim also strips NUL padding and spaces at either end, because
					// String.trim removes characters up to U+0020.
					return convertByteArrayToString(bArray);
				}
				else
					log.error("NOT A STRING - TYPE: " + wType + "; FORMAT: " + wFormat);
			}
		}
		return null;
	}

	public String getJSONOrXMLString(java.nio.charset.Charset charset)
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (dwLength >= 8 && verifyRead(dwLength))
			{
				// Formats 71 and 72 are decoded with the caller's charset. The charset must not be
				// null, because charset.name() is called outside the caught exception.
				if (wFormat == 71 || wFormat == 72)
				{
					byte[] bArray = new byte[dwLength - 8];

					for (int x = 0; x < bArray.length; x++)
					{
						bArray[x] = buffer.get(currentPosition++);
					}
					return convertByteArrayToStringWithCharset(bArray, charset);
				}
				else
					log.error("NOT A JSON Or XML STRING - TYPE: " + wType + "; FORMAT: " + wFormat);
			}
		}
		return null;
	}

	public short[] getLrtStatusArray()
	{
		short[] shortArray = getSignedShortArrayFromUnsignedCharArray();
		// Only the first 6 values are kept. Arrays of 6 or fewer, and null, are returned
		// unchanged.
		if (shortArray != null && shortArray.length > 6)
		{
			short [] ret = new short[6];
			System.arraycopy(shortArray, 0, ret, 0, 6);
			return ret;
		}
		return shortArray;
	}

	public short[] getSignedShortArrayFromUnsignedCharArray()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (dwLength >= 8 && verifyRead(dwLength))
			{
				if (wFormat == 2)
				{
					short[] bArray = new short[dwLength - 8];

					for (int x = 0; x < bArray.length; x++)
					{
						// Each byte is widened as unsigned, so 0xF0 gives 240 instead of -16.
						bArray[x] = (short) (buffer.get(currentPosition++) & 0xFF);
					}
					return bArray;
				}
				else
					log.error("NOT A STRING - TYPE: " + wType + "; FORMAT: " + wFormat);
			}
		}
		return null;
	}

	public String[] getStringArray()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			@SuppressWarnings("unused")
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			// Format 3 layout after the header is: a 2-byte reserved field, a 2-byte count, then
			// entries, each with a 2-byte length, a 2-byte unused field and the text bytes. A
			// length above 16 means there is room beyond the first entry header.
			if (verifyRead(dwLength) && dwLength > 16 && wFormat == 3)
			{
				@SuppressWarnings("unused")
				short reserved = buffer.getShort(currentPosition);
				currentPosition += 2;
				short TextCount = buffer.getShort(currentPosition);
				currentPosition += 2;
				if (TextCount < 0)
					return null;
				// End offset of this record; each entry is checked against it so reads never cross
				// into the next record.
				int recordEnd = dataRead + dwLength;
				String[] strings = new String[TextCount];

				for (int i = 0; i < TextCount; i++)
				{
					// Every entry needs its 4-byte header inside the record before its length
					// field is read.
					if (currentPosition + 4 > recordEnd)
						return null;
					// The length field counts its own 4 header bytes. A value of 9 therefore means
					// 5 text bytes, and the next entry starts right after them with no padding.
					short strLength = (short) (buffer.getShort(currentPosition) - 4);
					currentPosition += 2;
					@SuppressWarnings("unused")
					short payload = buffer.getShort(currentPosition);
					currentPosition += 2;
					// A negative or overrunning entry makes the whole result null; no partial
					// array is returned.
					if (strLength < 0 || currentPosition + strLength > recordEnd)
						return null;
					byte[] bArray = new byte[strLength];
					for (int x = 0; x < bArray.length; x++)
					{
						bArray[x] = buffer.get(currentPosition++);
					}
					strings[i] = convertByteArrayToString(bArray);
				}
				return strings;
			}
		}
		return null;
	}

	public short[] getSignedShortArrayFromUnsignedByteArray()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			@SuppressWarnings("unused")
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (dwLength >= 8 && verifyRead(dwLength))
			{
				// Reads the same format 10 payload as getByteArray but widens each byte as
				// unsigned, giving values 0 to 255.
				if (wFormat == 10)
				{
					short[] bArray = new short[dwLength - 8];

					for (int x = 0; x < bArray.length; x++)
					{
						bArray[x] = (short) (buffer.get(currentPosition++) & 0xFF);
					}
					return bArray;
				}
				/* TODO: else log error */
			}
		}
		return null;
	}

	public byte[] getByteArray()
	{
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(8))
		{
			@SuppressWarnings("unused")
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (dwLength >= 8 && verifyRead(dwLength))
			{
				if (wFormat == 10)
				{
					// The bytes are returned raw and signed, exactly as stored.
					byte[] bArray = new byte[dwLength - 8];

					for (int x = 0; x < bArray.length; x++)
					{
						bArray[x] = buffer.get(currentPosition++);
					}
					return bArray;
				}
				/* TODO: else log error */
			}
		}
		return null;
	}

	public CidFieldData getFieldCid()
	{
		// 44 is the 8-byte header plus a 36-byte payload. The size is fixed, and the record's own
		// length field is not consulted.
		final int size = 44;
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(size))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 68)
			{
				byte[] bArray = new byte[size-8];

				for (int x = 0; x < bArray.length; x++)
				{
					bArray[x] = buffer.get(currentPosition++);
				}

				// The payload is copied into its own buffer in the same native order, so the
				// relative reads in the packer start at 0 and cannot run into the next record;
				// reading past 36 bytes would throw BufferUnderflowException.
				return packIntoCidField(ByteBuffer.wrap(bArray).order(ByteOrder.nativeOrder()));
			}
			else
				log.error("NOT A CIDFIELDDATA - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return null;
	}

	public CidData getCidData()
	{
		// 28 is the 8-byte header plus a 20-byte payload, accepted only under format 67.
		final int size = 28;
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(size))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 67)
			{
				byte[] bArray = new byte[size-8];

				for (int x = 0; x < bArray.length; x++)
				{
					bArray[x] = buffer.get(currentPosition++);
				}

				return packIntoCid(ByteBuffer.wrap(bArray).order(ByteOrder.nativeOrder()));
			}
			else
				log.error("NOT A CIDDATA - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return null;
	}

	public CidPriceFieldData getPriceFieldCid()
	{
		// 32 is the 8-byte header plus a 24-byte payload, accepted only under format 69.
		final int size = 32;
		int currentPosition = dataRead;
		if (buffer != null && verifyRead(size))
		{
			short wType = buffer.getShort(currentPosition);
			currentPosition += 2;
			short wFormat = buffer.getShort(currentPosition);
			currentPosition += 2;
			int dwLength = buffer.getInt(currentPosition);
			currentPosition += 4;

			if (wFormat == 69)
			{
				byte[] bArray = new byte[size-8];

				for (int x = 0; x < bArray.length; x++)
				{
					bArray[x] = buffer.get(currentPosition++);
				}

				return packIntoCidPriceField(ByteBuffer.wrap(bArray).order(ByteOrder.nativeOrder()));
			}
			else
				log.error("NOT A CIDFIELDDATA - TYPE: " + wType + "; FORMAT: " + wFormat);
		}
		return null;
	}

	private CidData packIntoCid(ByteBuffer bytes)
	{
		CidData cfd = new CidData();
        // The sequence, line id, series and flags are stored as unsigned: a series byte 0xC8
        // becomes 200, and a sequence of 0xFFFFFFFF becomes 4294967295.
        cfd.m_sequence = ((long)bytes.getInt()) & 0xffffffffL;
        cfd.m_lineid = bytes.getShort() & 0xffff;
        cfd.m_series = (short)(bytes.get() & 0xff);
        cfd.m_flags = (short)(bytes.get() & 0xff);
        cfd.m_beacon = bytes.getInt();
        cfd.m_exgtime = bytes.getInt();
        // 16 bytes precede this array in the 20-byte copy, so at most 4 entries can be filled
        // before the copy runs out.
        for (int i=0; i<cfd.m_secqual.length; i++)
        	cfd.m_secqual[i] = (short)(bytes.get() & 0xff);
		return cfd;
	}

	private CidFieldData packIntoCidField(ByteBuffer bytes)
	{
		CidFieldData cfd = new CidFieldData();
		// Layout: two doubles, a time, a sequence, then line id, series and flags. Unlike in
		// packIntoCid, those last three keep the sign of the raw value. 28 bytes precede m_qual
		// and 4 bytes of m_exg follow it, so m_qual can take at most 4 bytes of the 36.
		cfd.m_value = bytes.getDouble();
		cfd.m_size = bytes.getDouble();
		cfd.m_time = bytes.getInt();
		cfd.m_sequence = ((long)bytes.getInt()) & 0xffffffffL;
		cfd.m_lineid = bytes.getShort();
		cfd.m_series = bytes.get();
		cfd.m_flags = bytes.get();
        for (int i=0; i<cfd.m_qual.length; i++)
        	cfd.m_qual[i] = (short)(bytes.get() & 0xff);
        // Copies 4 bytes into the bean's existing array, which must already hold at least 4
        // elements.
        bytes.get(cfd.m_exg, 0, 4);
		return cfd;
	}

	private CidPriceFieldData packIntoCidPriceField(ByteBuffer bytes)
	{
		CidPriceFieldData cpfd = new CidPriceFieldData();
		// The sequence comes first here, so the double sits at offset 4 of the copy. 20 bytes
		// precede m_qual, leaving 4 of the 24.
		cpfd.m_sequence = ((long)bytes.getInt()) & 0xffffffffL;
		cpfd.m_value = bytes.getDouble();
		cpfd.m_time = bytes.getInt();
		cpfd.m_lineid = bytes.getShort();
		cpfd.m_series = bytes.get();
		cpfd.m_flags = bytes.get();
        for (int i=0; i<cpfd.m_qual.length; i++)
        	cpfd.m_qual[i] = (short)(bytes.get() & 0xff);
		return cpfd;
	}

	private String convertByteArrayToString(byte[] bArray)
	{
		// A null array gives a null string.
		String str = null;
		if (bArray != null)
		{
			try
			{
				//In java all strings are in Unicode, including literal strings, so the data must be encoded in ISO-8859-1
				str = new String(bArray, "ISO-8859-1");
				if (str != null)
				{
					str = str.trim();
				}
			}
			catch(UnsupportedEncodingException uee)
			{
				log.error("Couldn't get string due to an unsupported character encoding: 'ISO-8859-1'");
			}
		}
		return str;
	}

	private String convertByteArrayToStringWithCharset(byte[] bArray, Charset charset)
	{
		// A null array gives a null string, in the same way as the ISO-8859-1 variant.
		String str = null;
		if (bArray != null)
		{
			try
			{
				//In java all strings are in Unicode, including literal strings, so the data must be encoded
				str = new String(bArray, charset.name());
				if (str != null)
				{
					str = str.trim();
				}
			}
			catch(UnsupportedEncodingException uee)
			{
				log.error("Couldn't get string due to an unsupported character encoding: :" + charset.toString());
			}
		}
		return str;
	}

	public boolean verifyRead(int length)
	{
		// The length is measured from the start of the current record, header included. With
		// dataRead 16 and dataLength 40, verifyRead(16) is true (32 is within 40) and
		// verifyRead(28) is false (44 exceeds 40).
		return (dataRead + length) <= dataLength;
	}

	public boolean moveFirst()
	{
		dataRead = 0;
		// The cursor is reset even when false is returned. False means the buffer was released or
		// holds no bytes.
		return (buffer != null && dataLength > 0) ? true : false;
	}

	public boolean moveNext()
	{
		if (buffer != null)
		{
			// Reads the current record's total length from offset 4 of its header.
			int dwLength = buffer.getInt(dataRead + 4);
			// The next record must start strictly before dataLength, and a non-positive length is
			// refused so the cursor cannot stall or move backward. For example, with dataRead 0
			// and dataLength 40, a length of 16 moves to 16, while a length of 40 leaves the
			// cursor in place.
			if (dataRead + dwLength < dataLength && dwLength > 0)
			{
				dataRead += dwLength;
				return true;
			}
		}
		return false;
	}

	public void release()
	{
		// After this every getter returns 0 or null, and moveNext and moveFirst return false.
		// dataLength is kept, so verifyRead still answers from it.
		buffer = null;
		dataRead = 0;
	}

	protected void finalize() throws Throwable
    {
        // Drops the buffer reference when the object is collected, in case release was never
        // called.
        release();
        super.finalize();
    }
}
