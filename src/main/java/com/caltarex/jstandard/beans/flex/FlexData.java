/*
 * Describes a block of typed records as a schema string with its kind, a ByteBuffer of data, a
 * record count, and a nested iteration whose outer elements are iterators of FlexDataField values.
 * DATATYPE ties each raw type name to the Java class holding its values and to its byte width, and
 * findType maps a name back to a constant. TimeMicro and TimeNano pair a time with a sub-second
 * count.
 */
package com.caltarex.jstandard.beans.flex;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface FlexData extends Iterable<Iterator<FlexDataField>> {

  public enum SCHEMATYPE {
    JSON
  }
  
  /**
   * Each constant carries its raw name, its Java value class and its width in bytes; the lookup
   * map below can read them all because enum constants exist before the remaining static
   * initializers run.
   */
  public static enum DATATYPE {
    CHAR("char", Byte.class, 1), 
    INT8("int8", Byte.class, 1), 
    /**
     * Unsigned types map to the next wider signed Java class so their full range fits: uint8 255
     * exceeds Byte's maximum of 127 but fits in Short, and uint64 needs BigInteger.
     */
    UINT8("uint8", Short.class, 1), 
    INT16("int16", Short.class, 2), 
    UINT16("uint16", Integer.class, 2), 
    INT32("int32", Integer.class, 4), 
    UINT32("uint32", Long.class, 4), 
    INT64("int64", Long.class, 8), 
    UINT64("uint64", BigInteger.class, 8), 
    DOUBLE("double", Double.class, 8), 
    BOOLEAN("boolean", Byte.class, 1), 
    BYTEARRAY("bytearray", Byte[].class, 0), 
    STRING("string", String.class, 0), 
    DATE("date", Long.class, 4), 
    TIME("time", Long.class, 4), 
    DATETIME("datetime", BigInteger.class, 8), 
    TIMEMICRO("timemicro", TimeMicro.class, 8),
    TIMENANO("timenano", TimeNano.class, 8),
    UNKNOWN(null, Object.class, 0),
    COMPOSITE(null, Iterator.class, 0);

    // the string representation of this type returned by the api
    private String rawType;
    
    // the type to which this enum maps in java e.g. int8 maps to Byte
    private Class<?> type;
    
    /**
     * Sized from the constant count: 20 constants give (int)(26.0)+1 = 27, which HashMap raises to
     * 32 with a resize threshold of 24, so all 20 entries fit without rehashing.
     */
    private static Map<String,DATATYPE> rawTypeToFlexDataTypeMap = new HashMap<String,DATATYPE>((int)(DATATYPE.values().length * 1.3) + 1);

    private int length; // in bytes

    static {
      // construct the raw types mapping
      for (DATATYPE type : DATATYPE.values()) {
        // UNKNOWN and COMPOSITE both have a null raw type, so the null key is written twice and
        // keeps COMPOSITE, the later constant.
        rawTypeToFlexDataTypeMap.put(type.getRawType(), type);
      }
    }

    private DATATYPE(String rawType, Class<?> type, int length) {
      this.rawType = rawType;
      this.type = type;
      this.length = length;
    }

    public String getRawType() {
      return rawType;
    }

    public Class<?> getType() {
      return type;
    }

    /**
     * Exact, case-sensitive lookup: "int8" gives INT8, while "INT8" or any unlisted name gives
     * UNKNOWN instead of null; a null argument gives COMPOSITE through the null key.
     */
    public static DATATYPE findType(String rawType) {
      DATATYPE dataType = rawTypeToFlexDataTypeMap.get(rawType);
      if (dataType != null) {
        return dataType;
      } else {
        return UNKNOWN;
      }
    }

    public int getLength() {
      return length;
    }

  }
  /**
   * Represents a TIME_MICRO type
   */
  public class TimeMicro {
    private long time;
    private long microseconds;

    public TimeMicro(long time, long microseconds) {
      this.time = time;
      this.microseconds = microseconds;
    }
    
    public long getTime() {
      return time;
    }
    
    public long getMicroseconds() {
      return microseconds;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Folds each long into an int by XOR-ing its high and low halves, then mixes with 31: time 0
      // and microseconds 5 give 31*(31*1+5)+0 = 1116.
      result = prime * result + (int) (microseconds ^ (microseconds >>> 32));
      result = prime * result + (int) (time ^ (time >>> 32));
      return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      // Compares exact classes, so an instance of a subclass is never equal to a TimeMicro.
      if (getClass() != obj.getClass()) return false;
      TimeMicro other = (TimeMicro) obj;
      if (microseconds != other.microseconds) return false;
      if (time != other.time) return false;
      return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return "time=" + time + " microseconds=" + microseconds;
    }
  }

  /**
   * Represents a TIME_NANO type
   */
  public class TimeNano {
    private long time;
    private long nanoseconds;

    public TimeNano(long time, long nanoseconds) {
      this.time = time;
      this.nanoseconds = nanoseconds;
    }
    
    public long getTime() {
      return time;
    }
    
    public long getNanoseconds() {
      return nanoseconds;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + (int) (nanoseconds ^ (nanoseconds >>> 32));
      result = prime * result + (int) (time ^ (time >>> 32));
      return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      TimeNano other = (TimeNano) obj;
      if (nanoseconds != other.nanoseconds) return false;
      if (time != other.time) return false;
      return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return "time=" + time + " nanoseconds=" + nanoseconds;
    }
  }

  SCHEMATYPE getSchemaType();

  String getSchema();

  ByteBuffer getByteBuffer();
  
  int getRecordCount();
  
  /* (non-Javadoc)
   * @see java.lang.Iterable#iterator()
   */
  @Override
  Iterator<Iterator<FlexDataField>> iterator();
}
