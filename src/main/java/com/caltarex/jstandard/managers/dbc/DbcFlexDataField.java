package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.flex.FlexData;
import com.caltarex.jstandard.beans.flex.FlexDataField;
import com.caltarex.jstandard.exception.InvalidDataConversionException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * A DbcFlexDataField represents a FlexDataField from a DBC message. The element
 * provides convenience methods for accessing and converting data elements
 * (no casting required). <br>
 * <br>
 * 
 * All elements are read from a shared ByteBuffer. Byte array values are
 * returned as copies so the underlying buffer is not exposed.<br>
 * <br>
 * 
 * See {@link FlexData.DATATYPE} for size and signed/unsigned characteristics. <br>
 * <br>
 * 
 * 
 */
public class DbcFlexDataField implements FlexDataField
{
    public static final String UTF_8 = "UTF-8";

    // used as constants for NULL data values
    private static final byte SMALLEST_BYTE_NULL_VALUE = (byte)Math.pow(-2, 7);
    /**
     * -32768 for signed nulls; the next constant, 32767, is returned for a UINT8 null read as
     * short.
     */
    private static final short SMALLEST_SHORT_NULL_VALUE = (short)Math.pow(-2, 15);
    private static final short LARGEST_SHORT_NULL_VALUE = (short)(Math.pow(2, 15) - 1);
    /**
     * -2147483648.
     */
    private static final int SMALLEST_INTEGER_NULL_VALUE = (int)Math.pow(-2, 31);
    private static final int LARGEST_INTEGER_NULL_VALUE = Integer.MAX_VALUE;
    /**
     * -9223372036854775808.
     */
    private static final long SMALLEST_LONG_NULL_VALUE = (long)Math.pow(-2, 63);
    private static final long LARGEST_LONG_NULL_VALUE = Long.MAX_VALUE;
    /**
     * These are -2^64 and 2^64 - 1, returned as the BigInteger nulls for signed and unsigned types
     * respectively.
     */
    private static final BigInteger SMALLEST_BIGINTEGER_NULL_VALUE = new BigInteger("-18446744073709551616");
    private static final BigInteger LARGEST_BIGINTEGER_NULL_VALUE = new BigInteger("18446744073709551615");
    
    // the element's schema definition
    private SchemaElement schemaElement;
    
    // the element's bytes
    private ByteBuffer payload;

    // points to the element's start in the byte array 
    private int currentPosition;
    
    // the byte value of the NULL data message
    private static final byte NULL = 0;

    // The length of the FlexDataField.
    private final int length;
    
    private boolean isNullCached = false;
    private boolean isNullCachedValue = false;
    
    /**
     * 
     * This constructor accepts a ByteBuffer containing the message bytes,
     * the starting position in the byte buffer and the length of the element.
     * 
     * @param schemaElement
     *          the schema definition for this element
     * 
     * @param payload
     *          the element's bytes	
     *          
     * @param position
     *          the position in the buffer where this element starts
     * 
     * @param length
     *          the length of this element
     */
    protected DbcFlexDataField(SchemaElement schemaElement, ByteBuffer payload, int position, int length)
    {
        // Nothing is checked here. position + length must fit in the buffer's capacity, or every
        // read fails in Buffer.limit with IllegalArgumentException.
        this.schemaElement = schemaElement;
        this.payload = payload;
        this.currentPosition = position;

        this.length = length;
    }
    
    /**
     * If the schema definition for this FlexDataField is iterable, then
     * this method will return a DbcFlexDataFieldIterator that will iterate
     * over its children. If this FlexDataField is NOT iterable, a 
     * UnsupportedOperationException will be thrown.
     */
    @Override
    public Iterator<FlexDataField> iterator()
    {
        // Children are read from this element's own bytes, starting at currentPosition and
        // spanning length.
        if (!this.schemaElement.isIterable())
        {
            throw new UnsupportedOperationException("FlexDataField \"" + this.schemaElement.getName()
                + "\" of type \"" + this.schemaElement.getType() + "\" is not iterable");
        }

        Iterator<SchemaElement> schemaElementIterator = this.schemaElement.iterator();

        DbcFlexDataFieldIterator fieldIterator = new DbcFlexDataFieldIterator(schemaElementIterator, this.payload,
            this.currentPosition, this.length);

        return fieldIterator;
    }

    /**
     * @return
     *         A string with user readable values for this FlexDataField
     */
    public String toString()
    {
        // Calling isNull here fills its cache.
        return String.format("name=%s type=%s rawType=%s length=%d isNull=%b iterable=%s",
            this.schemaElement.getName(), this.schemaElement.getType(), this.schemaElement.getRawType(),
            this.schemaElement.getLength(), isNull(), this.schemaElement.isIterable());
    }

    /**
     * The name of this FlexDataField
     */
    public String getName()
    {
        return this.schemaElement.getName();
    }

    /**
     * Returns datatype enum
     * 
     * @return
     *         {@link FlexData.DATATYPE}
     */
    public FlexData.DATATYPE getType()
    {
        return this.schemaElement.getType();
    }
    
    /**
     * @return
     *          Length of element
     */
    public int getLength()
    {
        return this.length;
    }

    /**
     * Gets the raw type of this FlexDataField
     */
    public String getRawType()
    {
        return this.schemaElement.getRawType();
    }

    /**
     * Determines if this element is iterable
     */
    public boolean isIterable()
    {
        return this.schemaElement.isIterable();
    }

    /**
     * Returns boolean value of this element.
     * 
     * @return
     *          Boolean value
     *
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not BOOLEAN
     */
    @Override
    public boolean getValueAsBoolean()
            throws InvalidDataConversionException
    {
        if (getType() != FlexData.DATATYPE.BOOLEAN || FlexData.DATATYPE.BOOLEAN.getLength() != this.length)
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }
        
        // Limit is set before position because Buffer.position throws when the new position is
        // past the current limit. A read of an earlier element can leave the limit there. Every
        // reader resets both, since all fields share this buffer's position and limit. Reads on
        // fields that share one buffer must not run concurrently.
        payload.limit(currentPosition + length);
        payload.position(currentPosition);
        byte booleanByte = payload.get();
        
        // isNull is not consulted, so a null boolean stored as 0xFF reads as true.
        if (booleanByte == NULL)
        {
            return false;
        }
        else
        {
            // any non-zero value is treated as true
            return true;
        }
    }

    /**
     * Returns a copy of the element's bytes as byte[] according to 
     * the length of the element
     */
    @Override
    public byte[] getValueAsByteArray()
    {
        // A fresh array is filled, so changes to it do not reach the payload.
        byte [] elementByteArray = new byte[this.length];
        payload.limit(currentPosition + length);
        payload.position(currentPosition);
        payload.get(elementByteArray, 0, this.length);
        return elementByteArray;
    }
    
    /**
     * Returns a read only ByteBuffer representing this element's bytes.
     */
    public ByteBuffer getValueAsByteBuffer()
    {
        // The view shares content with the payload but has its own position and limit, so later
        // reads through this field do not move it.
        ByteBuffer elementByteBuffer = this.payload.asReadOnlyBuffer();
        elementByteBuffer.limit(currentPosition + length);
        elementByteBuffer.position(currentPosition);
        // A read-only view starts in big-endian order whatever the source order is. The payload's
        // order is copied so that multi-byte reads through the view match.
        elementByteBuffer.order(this.payload.order());
        return elementByteBuffer;
    }

    /**
     * A util function for determining if a FlexDataField is NULL. Most of the
     * get methods will return a value that is equivalent to the NULL value of
     * that data type.
     * 
     * @return
     *         true if element is null.
     *                Note: 'char' is treated as a signed 8 bit integer when
     *                determining null value.
     */
    @Override
    public boolean isNull()
    {
        // The result is computed once and reused for the life of this object; it is not recomputed
        // if the buffer bytes later change.
        if (isNullCached)
        {
            return isNullCachedValue;
        }
        // Types in neither case list fall through and report not null. A zero-length element of a
        // listed type reports null, since no byte disproves it.
        isNullCachedValue = false;
        
        int limit = currentPosition + length;
        // Only absolute gets follow, so the position is left where it was.
        payload.limit(limit);
        
        byte expectedNullByte;
        
        switch (schemaElement.getType())
        {
            case CHAR :   
            case INT8 :
            case INT16 :
            case INT32 :
            case INT64 :
            {
                isNullCachedValue = true;
                expectedNullByte = SMALLEST_BYTE_NULL_VALUE;
                
                // A signed null is the type's smallest value: 0x80 in the most significant byte
                // and 0x00 in every other byte. In big-endian order that byte comes first, so an
                // INT16 null is 80 00 and an INT32 null is 80 00 00 00.
                if (payload.order() == ByteOrder.BIG_ENDIAN)
                {
                    for (int idx = currentPosition; idx < limit; idx++)
                    {
                        if (payload.get(idx) != expectedNullByte)
                        {
                            isNullCachedValue = false;
                            break;
                        }
                        // Once the leading 0x80 has matched, every remaining byte must be 0x00.
                        if (expectedNullByte == SMALLEST_BYTE_NULL_VALUE)
                        {
                            expectedNullByte = 0;
                        }
                    }
                }
                else
                {
                    // In little-endian order the most significant byte is last, so the scan runs
                    // backwards; an INT16 null is stored as 00 80.
                    for (int idx = limit - 1; idx >= currentPosition; idx--)
                    {
                        if (payload.get(idx) != expectedNullByte)
                        {
                            isNullCachedValue = false;
                            break;
                        }
                        if (expectedNullByte == SMALLEST_BYTE_NULL_VALUE)
                        {
                            expectedNullByte = 0;
                        }
                    }    
                }
                break;
            }
            
            case UINT8 :
            case UINT16 :
            case UINT32 :
            case UINT64 :
            case DOUBLE :
            case DATE :
            case TIME :
            case DATETIME :
            case TIMEMICRO :
            case TIMENANO :
            case BYTEARRAY :
            case BOOLEAN :
            {
                isNullCachedValue = true;
                // Unsigned, floating, time, byte-array and boolean nulls have every byte 0xFF,
                // e.g. a UINT16 null is FF FF.
                for (int idx = currentPosition; idx < limit; idx++)
                {
                    if (payload.get(idx) != (byte) 255)
                    {
                        isNullCachedValue = false;
                        break;
                    }
                }
                break;
            }
            
            // a NULL string starts with 0xFF followed by a terminating NULL
            case STRING :
            {
                // At least two bytes are needed, so a shorter string element is never null.
                if (length >= 2 && payload.get(currentPosition) == (byte) 255 && payload.get(currentPosition+1) == NULL)
                    isNullCachedValue = true;
                
                break;
            }
        };
        
        isNullCached = true;
        return isNullCachedValue;
    }
    
    /**
     * Returns the native value of this FlexDataField, boxed as the object type
     * matching its data type. Unsigned values are widened to the next larger
     * type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue()
        throws InvalidDataConversionException
    {
        // Unsigned types widen one size up: UINT8 to Short, UINT16 to Integer, UINT32, DATE and
        // TIME to Long, UINT64 and DATETIME to BigInteger. Numeric nulls come back as the sentinel
        // of that boxed type.
        switch (getType())
        {
            case STRING :
            {
                // Always decoded as UTF-8 here; getValueAsString accepts another charset.
                return (T)getValueAsString(Charset.forName(DbcFlexDataField.UTF_8));
            }

            case CHAR :
            case INT8 :
            {
                Byte value = getValueAsByte();
                return (T)value;
            }
            
            case INT16 :
            case UINT8 :
            {
                Short value = getValueAsShort();
                return (T)value;
            }

            case INT32 :
            case UINT16 :
            {
                Integer value = getValueAsInteger();
                return (T)value;
            }

            case INT64 :
            case UINT32 :
            case DATE :
            case TIME :
            {
                Long value = getValueAsLong();
                return (T)value;
            }

            case UINT64 :
            case DATETIME :
            {
                BigInteger value = getValueAsBigInteger();
                return (T)value;
            }

            case DOUBLE :
            {
                Double value = getValueAsDouble();
                return (T)value;
            }

            case TIMEMICRO :
            {
                return (T)getValueAsTimeMicro();
            }

            case TIMENANO :
            {
                return (T)getValueAsTimeNano();
            }
            case BYTEARRAY :
            {
                return (T)getValueAsByteArray();
            }

            case BOOLEAN :
            {
                Boolean value = getValueAsBoolean();
                return (T)value;
            }
            // Types not listed here yield null rather than an exception.
            default :
            {
                return null;
            }
        }
    }

    /**
     * Returns byte value of this element.
     *
     * @return
     *          byte value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not CHAR or INT8 
     */
	@Override
	public byte getValueAsByte()
            throws InvalidDataConversionException
    {
        // Both branches reject types other than CHAR and INT8, so a wrong type throws whether or
        // not the bytes are null.
        if (!isNull())
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    return (byte)getByteFromMessage(false);
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as byte for TYPE of " + getType().toString());
                }
            }
        }
        else
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    return SMALLEST_BYTE_NULL_VALUE;
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as byte for TYPE of " + getType().toString());
                }
            }
        }
    }

    /**
     * Returns short value of this element.
     * 
     * @return
     *          short value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not CHAR, INT8, INT16 or UINT8
     */
    @Override
    public short getValueAsShort()
            throws InvalidDataConversionException
    {
        if (!isNull())
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    return getByteFromMessage(false);
                }
                case INT16 :
                {
                    return (short)getShortFromMessage(false);
                }
                case UINT8 :
                {
                    return getByteFromMessage(true);
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as short for TYPE of " + getType().toString());
                }
            }
        }
        else
        {
            // A null yields the sentinel of the requested width, not of the stored type. An INT8
            // null read here gives -32768, not -128, and a UINT8 null gives 32767.
            switch (getType())
            {
                case CHAR :
                case INT8 :
                case INT16 :
                {
                    return SMALLEST_SHORT_NULL_VALUE;
                }
                case UINT8 :
                {
                    return LARGEST_SHORT_NULL_VALUE;
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as short for TYPE of " + getType().toString());
                }
            }
        }
    }

    /**
     * Returns int value of this element.
     *
     * @return
     *          integer value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not CHAR, INT8, INT16, INT32,
     *            UINT8, or UINT16 
     */
    public int getValueAsInteger()
            throws InvalidDataConversionException
    {
        if (!isNull())
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    return getByteFromMessage(false);
                }
                case INT16 :
                {
                    return getShortFromMessage(false);
                }
                case INT32 :
                {
                    return (int)getIntegerFromMessage(false);
                }
                case UINT8 :
                {
                    return getByteFromMessage(true);
                }
                case UINT16 :
                {
                    return getShortFromMessage(true);
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as int for TYPE of " + getType().toString());
                }
            }
        }
        else
        {
            // Likewise, an INT8 or INT16 null read as int gives -2147483648, and an unsigned one
            // the largest-int sentinel.
            switch (getType())
            { 
                case CHAR:
                case INT8:
                case INT16:
                case INT32:
                {
                    return SMALLEST_INTEGER_NULL_VALUE;
                }
                case UINT8:
                case UINT16:
                {
                    return LARGEST_INTEGER_NULL_VALUE;
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as int for TYPE of " + getType().toString());
                }
            }
        }
    }

    /**
     * Returns date value of this element.
     *
     * @return
     *          date value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not TIME
     */
    @Override
    public Date getValueAsDate()
            throws InvalidDataConversionException
    {
        // Read as unsigned 32-bit with no null check, so a null TIME reaches the conversion as
        // 4294967295.
        if (!getType().equals(FlexData.DATATYPE.TIME) || FlexData.DATATYPE.TIME.getLength() != this.length)
        {
            throw new InvalidDataConversionException("Error reading field value as int for TYPE of " + getType().toString());
        }
        
        long time = getIntegerFromMessage(true);
        return DbcUtil.convertLongToDate(time);
    }
    
    /**
     * Returns long value of this element.
     *
     * @return
     *          long value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not CHAR, INT8, INT16, INT32,
     *            INT64, UINT8, UINT16, UINT32, TIME, or DATE 
     */
    @Override
    public long getValueAsLong()
            throws InvalidDataConversionException
    {
        if (!isNull())
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    return getByteFromMessage(false);
                }
                case INT16 :
                {
                    return getShortFromMessage(false);
                }
                case INT32 :
                {
                    return getIntegerFromMessage(false);
                }
                case INT64 :
                {
                    return getLongFromMessage(false);
                }
                case UINT8 :
                {
                    return getByteFromMessage(true);
                }
                case UINT16 :
                {
                    return getShortFromMessage(true);
                }
                case UINT32 :
                case DATE :
                case TIME :
                {
                    return getIntegerFromMessage(true);
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as long for FIELDFORMAT of " + getType().toString());
                }
            }
        }
        else
        {
            // DATE and TIME count as unsigned here, so their null maps to the largest-long
            // sentinel.
            switch (getType())
            {
                case CHAR:
                case INT8:
                case INT16:
                case INT32:
                case INT64:
                {
                    return SMALLEST_LONG_NULL_VALUE;
                }
                case UINT8:
                case UINT16:
                case UINT32:
                case DATE:
                case TIME:
                {
                    return LARGEST_LONG_NULL_VALUE;
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as long for FIELDFORMAT of " + getType().toString());
                }
            }
        }
    }

    /**
     * Returns BigInteger value of this element.
     *
     * @return
     *          BigInteger value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not CHAR, INT8, INT16, INT32,
     *            UINT8, UINT16, UINT32, INT64, UINT64, DATE, TIME, or DATETIME 
     */
    @Override
    public BigInteger getValueAsBigInteger()
        throws InvalidDataConversionException
    {
        // Unsigned and time types set this so that getBytes adds a zero sign byte.
        boolean processUnsigned = false;
        
        if (!isNull())
        {
            switch (getType())
            {
                case CHAR :
                case INT8 :
                {
                    if (FlexData.DATATYPE.INT8.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    break;
                }
                case INT16 :
                {
                    if (FlexData.DATATYPE.INT16.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    break;
                }
                case INT32 :
                {
                    if (FlexData.DATATYPE.INT32.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    break;
                }
                case INT64 :
                {
                    if (FlexData.DATATYPE.INT64.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    break;
                }
                case UINT8 :
                {
                    if (FlexData.DATATYPE.INT8.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    
                    processUnsigned = true;
                    break;
                }
                case UINT16 :
                {
                    if (FlexData.DATATYPE.UINT16.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    
                    processUnsigned = true;
                    break;
                }
                case UINT32 :
                case DATE :
                case TIME :
                {
                    if (FlexData.DATATYPE.UINT32.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    
                    processUnsigned = true;
                    break;
                }
                case UINT64 :
                case DATETIME :
                {
                    if (FlexData.DATATYPE.UINT64.getLength() != this.length)
                    {
                        throw new InvalidDataConversionException("Error reading field value, length mismatch.");
                    }
                    
                    processUnsigned = true;
                    break;
                }
                default :
                {
                    throw new InvalidDataConversionException("Error reading field value as type for field is " + getRawType());
                }
            }

            // getBytes positions the buffer itself; this limit bounds its relative bulk reads to
            // the element.
            payload.limit(currentPosition + length);
            // Width was checked per type above, so getBytes only sees 1, 2, 4 or 8 here.
            return new BigInteger(getBytes(currentPosition, this.length, processUnsigned));
        }
        else
        {
            // Signed nulls map to -2^64, and unsigned or time nulls to 2^64 - 1, whatever the
            // stored width.
            switch (getType())
            {
                case CHAR:
                case INT8:
                case INT16:
                case INT32:
                case INT64:
                {
                    return SMALLEST_BIGINTEGER_NULL_VALUE;
                }
                case UINT8:
                case UINT16:
                case UINT32:
                case UINT64:
                case DATE:
                case TIME:
                case DATETIME:
                {
                    return LARGEST_BIGINTEGER_NULL_VALUE;
                }
                default:
                {
                    throw new InvalidDataConversionException("Error reading field value as type for field is " + getRawType());
                }
            }
        }
    }
    
    /**
     * Returns double value of this element.
     *
     * @return
     *          double value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not DOUBLE 
     */
    @Override
    public double getValueAsDouble()
            throws InvalidDataConversionException
    {
        // isNull is not consulted, so an all-0xFF null double decodes as a NaN under IEEE 754.
        if (getType().equals(FlexData.DATATYPE.DOUBLE) && FlexData.DATATYPE.DOUBLE.getLength() == this.length)
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            return payload.getDouble();
        }
        else
        {
            throw new InvalidDataConversionException("Error reading field value as double for TYPE of " + getType().toString());
        }
    }

    /**
     * get a short from the byte array.
     * 
     * @param processUnsigned
     *            Are you trying to read in as
     *            {@link FlexData.DATATYPE}.UINT8?
     * @return
     *            short
     * @throws InvalidDataConversionException
     *            if length of element is not equal data type length.
     */
    private short getByteFromMessage(boolean processUnsigned)
        throws InvalidDataConversionException
    {
        // The element's length must match the one-byte width, or the read is refused.
        if (FlexData.DATATYPE.INT8.getLength() == this.length)
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            if (!processUnsigned)
            {
                return payload.get();
            }
            else
            {
                // Example: FF reads as -1 signed and 255 here; the short return type holds the
                // full 0 to 255 range.
                return (short)(payload.get() & (short)0xFF);
            }
        }
        else
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }
    }

    /**
     * get/build a int from the byte array.
     * 
     * @param processUnsigned
     *            Are you trying to read in as
     *            {@link FlexData.DATATYPE}.UINT16?
     * @return
     *            int
     * @throws InvalidDataConversionException
     *            if length of element is not equal data type length.
     */
    private int getShortFromMessage(boolean processUnsigned)
        throws InvalidDataConversionException
    {
        if (FlexData.DATATYPE.INT16.getLength() == this.length)
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            if (!processUnsigned)
            {
                return payload.getShort();
            }
            else
            {
                // Example: FF FF reads as -1 signed and 65535 here; the int return type lets the
                // full unsigned range fit.
                return payload.getShort() & 0xFFFF;
            }
        }
        else
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }
    }

    /**
     * get/build a long from byte array.
     * 
     * @param processUnsigned
     *            Are you trying to read in as
     *            {@link FlexData.DATATYPE}.UINT32?
     * @return
     *            long
     * @throws InvalidDataConversionException
     *            if length of element is not equal data type length.
     */
    private long getIntegerFromMessage(boolean processUnsigned)
        throws InvalidDataConversionException
    {
        if (FlexData.DATATYPE.INT32.getLength() == this.length)
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            if (!processUnsigned)
            {
                return (long)payload.getInt();
            }
            else
            {
                // The L suffix matters: an int mask would sign-extend and leave the value
                // negative. Example: FF FF FF FF gives 4294967295 rather than -1.
                return payload.getInt() & 0xFFFFFFFFL;
            }
        }
        else
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }
    }

    /**
     * get a long from the byte array. Unsigned reads are not supported.
     * 
     * @param processUnsigned
     *            Are you trying to read in as
     *            {@link FlexData.DATATYPE}.UINT64?
     * @return
     *            long
     * @throws InvalidDataConversionException
     *            if length of element is not equal data type length, or
     *            if processUnsigned is true.
     */
    private long getLongFromMessage(boolean processUnsigned)
        throws InvalidDataConversionException
    {
        if (FlexData.DATATYPE.INT64.getLength() == this.length)
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            if (!processUnsigned)
            {
                return payload.getLong();
            }
            else
            {
                // No wider primitive can hold an unsigned 64-bit value, so UINT64 goes through
                // getValueAsBigInteger instead.
                throw new InvalidDataConversionException("Error reading field value as unsigned long for TYPE of " + getType().toString());
            }
        }
        else
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }
    }

    /**
     * Returns String value of this element, read up to the first NULL byte.
     * UTF-8 is used when no charset is given.
     * 
     * @param charset
     *          Character encoding of the String
     *
     * @return
     *          String value
     *  
     * @throws InvalidDataConversionException
     *          if {@link FlexData.DATATYPE} is not STRING 
     * 
     * @see Charset
     */
    public String getValueAsString(Charset charset)
        throws InvalidDataConversionException
    {
        // Only the type is checked here; any length is accepted.
        if (getType().equals(FlexData.DATATYPE.STRING))
        {
            payload.limit(currentPosition + length);
            payload.position(currentPosition);
            
            // A null charset falls back to UTF-8.
            if (charset == null)
            {
                charset = Charset.forName(DbcFlexDataField.UTF_8);
            }

            // scan for 0x00 from the element start through length
            int x;
            byte[] arr = new byte[length];
            for (x = 0; x < length; x++)
            {
                byte c = payload.get(currentPosition + x);
                if (c == NULL)
                {
                    break;
                }
                arr[x] = c;
            }
            byte[] arrWithoutNulls = Arrays.copyOfRange(arr, 0, x);

            return new String(arrWithoutNulls, charset);
        }
        else
        {
            throw new InvalidDataConversionException(
                "Error reading field value as String for TYPE of " + getType().toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FlexData.TimeMicro getValueAsTimeMicro()
        throws InvalidDataConversionException
    {
        // Type mismatches and length mismatches both raise the same message.
        if (!getType().equals(FlexData.DATATYPE.TIMEMICRO) || FlexData.DATATYPE.TIMEMICRO.getLength() != this.length)
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }

        payload.limit(currentPosition + length);
        payload.position(currentPosition);
        // Each four-byte half is read as an unsigned 32-bit value in the payload's byte order: the
        // time first, then the microseconds.
        long time = this.payload.getInt() & 0xFFFFFFFFL;
        long microseconds = this.payload.getInt() & 0xFFFFFFFFL;
        return new FlexData.TimeMicro(time, microseconds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FlexData.TimeNano getValueAsTimeNano()
        throws InvalidDataConversionException
    {
        if (!getType().equals(FlexData.DATATYPE.TIMENANO) || FlexData.DATATYPE.TIMENANO.getLength() != this.length)
        {
            throw new InvalidDataConversionException("Error reading field value, length mismatch.");
        }

        payload.limit(currentPosition + length);
        payload.position(currentPosition);
        // Same layout as getValueAsTimeMicro, with nanoseconds in the second four bytes.
        long time = this.payload.getInt() & 0xFFFFFFFFL;
        long nanoseconds = this.payload.getInt() & 0xFFFFFFFFL;
        return new FlexData.TimeNano(time, nanoseconds);
    }


    /**
     * Reads bytes from data message used by this element's get methods. bytes
     * read regardless of signed/unsigned represented data types. For unsigned
     * data types, zero padding of bytes is added to retain 'unsigned'
     * characteristics of value being read.
     * 
     * @param dataPosition
     *            Starting position of requested read.
     * @param numOfBytes
     *            Number of bytes to read.
     * @param padForUnsigned
     *            Do you want zero bytes added to beginning of byte[] for
     *            unsigned character of returning integer value?
     * @return
     *            byte[] containing requested number of bytes.
     */
    byte[] getBytes(int dataPosition, int numOfBytes, boolean padForUnsigned)
        throws InvalidDataConversionException
    {
        // Each of these starts as null on every call, so every call returns a newly allocated
        // array.
        byte[] oneByte = null;
        byte[] twoBytes = null;
        byte[] threeBytes = null;
        byte[] fourBytes = null;
        byte[] fiveBytes = null;
        byte[] eightBytes = null;
        byte[] nineBytes = null;

        // BigInteger's byte-array constructor reads big-endian two's complement. So little-endian
        // bytes are copied in reverse, and unsigned values get a leading zero byte to keep the
        // sign bit clear. Example: stored FF FF as UINT16 becomes 00 FF FF, which is 65535;
        // without the pad it would be -1.
        switch (numOfBytes)
        {
            case 1 :
                if (padForUnsigned)
                {
                    if (twoBytes == null)
                    {
                        twoBytes = new byte[2];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        twoBytes[0] = 0;
                        twoBytes[1] = payload.get(dataPosition);
                    }
                    else
                    {
                        twoBytes[1] = payload.get(dataPosition);
                        twoBytes[0] = 0;
                    }
                    return twoBytes;
                }
                else
                {
                    if (oneByte == null)
                    {
                        oneByte = new byte[1];
                    }
                    oneByte[0] = payload.get(dataPosition);
                    return oneByte;
                }
            case 2 :
                if (padForUnsigned)
                {
                    if (threeBytes == null)
                    {
                        threeBytes = new byte[3];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        threeBytes[0] = 0;
                        // This relative bulk get needs the caller's limit to leave numOfBytes
                        // remaining from dataPosition, or it throws BufferUnderflowException.
                        payload.position(dataPosition);
                        payload.get(threeBytes, 1, 2);
                    }
                    else
                    {
                        // Absolute gets leave the buffer position alone; the increment only moves
                        // the local index. Example: 34 12 stored little-endian becomes 00 12 34,
                        // which is 4660.
                        threeBytes[2] = payload.get(dataPosition++);
                        threeBytes[1] = payload.get(dataPosition);
                        threeBytes[0] = 0;
                    }
                    return threeBytes;
                }
                else
                {
                    if (twoBytes == null)
                    {
                        twoBytes = new byte[2];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        payload.position(dataPosition);
                        payload.get(twoBytes, 0, 2);
                    }
                    else
                    {
                        twoBytes[1] = payload.get(dataPosition++);
                        twoBytes[0] = payload.get(dataPosition);
                    }
                    return twoBytes;
                }
            case 4 :
                if (padForUnsigned)
                {
                    if (fiveBytes == null)
                    {
                        fiveBytes = new byte[5];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        fiveBytes[0] = 0;
                        payload.position(dataPosition);
                        payload.get(fiveBytes, 1, 4);
                    }
                    else
                    {
                        fiveBytes[4] = payload.get(dataPosition++);
                        fiveBytes[3] = payload.get(dataPosition++);
                        fiveBytes[2] = payload.get(dataPosition++);
                        fiveBytes[1] = payload.get(dataPosition);
                        fiveBytes[0] = 0;
                    }
                    return fiveBytes;
                }
                else
                {
                    if (fourBytes == null)
                    {
                        fourBytes = new byte[4];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        payload.position(dataPosition);
                        payload.get(fourBytes, 0, 4);
                    }
                    else
                    {
                        fourBytes[3] = payload.get(dataPosition++);
                        fourBytes[2] = payload.get(dataPosition++);
                        fourBytes[1] = payload.get(dataPosition++);
                        fourBytes[0] = payload.get(dataPosition);
                    }
                    return fourBytes;
                }
            case 8 :
                if (padForUnsigned)
                {
                    if (nineBytes == null)
                    {
                        nineBytes = new byte[9];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        nineBytes[0] = 0;
                        payload.position(dataPosition);
                        payload.get(nineBytes, 1, 8);
                    }
                    else
                    {
                        nineBytes[8] = payload.get(dataPosition++);
                        nineBytes[7] = payload.get(dataPosition++);
                        nineBytes[6] = payload.get(dataPosition++);
                        nineBytes[5] = payload.get(dataPosition++);
                        nineBytes[4] = payload.get(dataPosition++);
                        nineBytes[3] = payload.get(dataPosition++);
                        nineBytes[2] = payload.get(dataPosition++);
                        nineBytes[1] = payload.get(dataPosition);
                        nineBytes[0] = 0;
                    }
                    return nineBytes;
                }
                else
                {
                    if (eightBytes == null)
                    {
                        eightBytes = new byte[8];
                    }
                    if (payload.order() == ByteOrder.BIG_ENDIAN)
                    {
                        payload.position(dataPosition);
                        payload.get(eightBytes, 0, 8);
                    }
                    else
                    {
                        eightBytes[7] = payload.get(dataPosition++);
                        eightBytes[6] = payload.get(dataPosition++);
                        eightBytes[5] = payload.get(dataPosition++);
                        eightBytes[4] = payload.get(dataPosition++);
                        eightBytes[3] = payload.get(dataPosition++);
                        eightBytes[2] = payload.get(dataPosition++);
                        eightBytes[1] = payload.get(dataPosition++);
                        eightBytes[0] = payload.get(dataPosition);
                    }
                    return eightBytes;
                }
            // Only 1, 2, 4 and 8 byte widths are handled; any other length is rejected here.
            default :
                throw new InvalidDataConversionException("unexpected length of " + numOfBytes);
        }
    }
}
