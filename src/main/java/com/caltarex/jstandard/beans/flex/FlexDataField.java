/*
 * Describes one field of a FlexData record: its name, DATATYPE, byte length and raw type name,
 * whether it holds child fields to iterate, a null check, and accessors that return the value as a
 * chosen Java type, most of them declared to throw InvalidDataConversionException.
 */
package com.caltarex.jstandard.beans.flex;

import com.caltarex.jstandard.exception.InvalidDataConversionException;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

public interface FlexDataField extends Iterable<FlexDataField> {

  String getName();

  FlexData.DATATYPE getType();

  int getLength();

  String getRawType();

  boolean isIterable();
  
  boolean getValueAsBoolean() throws InvalidDataConversionException;

  byte[] getValueAsByteArray();

  ByteBuffer getValueAsByteBuffer();

  boolean isNull();

  <T> T getValue() throws InvalidDataConversionException;

  byte getValueAsByte() throws InvalidDataConversionException;

  short getValueAsShort() throws InvalidDataConversionException;

  int getValueAsInteger() throws InvalidDataConversionException;

  long getValueAsLong() throws InvalidDataConversionException;

  BigInteger getValueAsBigInteger() throws InvalidDataConversionException;

  double getValueAsDouble() throws InvalidDataConversionException;

  String getValueAsString(Charset charset) throws InvalidDataConversionException;

  /**
   * Returns the FlexData.TimeMicro pair, the Java class that DATATYPE.TIMEMICRO names for its
   * values.
   */
  FlexData.TimeMicro getValueAsTimeMicro() throws InvalidDataConversionException;

  FlexData.TimeNano getValueAsTimeNano() throws InvalidDataConversionException;

  Date getValueAsDate() throws InvalidDataConversionException;
}
