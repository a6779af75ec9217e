/*
 * Wraps one binary quote message and exposes its items (an id, a format and a byte span each)
 * through three readers that share one private copy of the bytes. find walks the buffer only as
 * far as the requested id and caches every item it passes in a concurrent map, so later lookups
 * resume or hit the cache. getFields walks the whole buffer once and turns known ids into
 * QUOTEFIELDS entries on the parent's fields map; that pass also sets the display key and
 * turnaround read by getDeprecatedKeyInfo. The iterator keeps its own position. The inner item
 * class decodes bytes after checking format and length against SIZEOF.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.CidData;
import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.CidPriceFieldData;
import com.caltarex.jstandard.beans.quote.FIELDFORMAT;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.Quote;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class DbcQuote extends Quote 
{
	/**
	 * Used by FieldItemImpl.toString to choose whether to add position and length, and by
	 * populateQuoteFieldFromFieldItem to report items that could not be decoded.
	 */
	private static final Log log = LogFactory.getLog(DbcQuote.class);
    
    /**
     * Parser over data; stays null for a quote built only from a symbol, which hasNext and
     * getFields check before touching it.
     */
    private LRTQuoteMessage message;
    /**
     * Private copy filled by setMessage and read by clone, so the caller's array can change
     * afterwards without reaching this quote.
     */
    private byte[] data;
    /**
     * Total byte count including the 8-byte header; find subtracts the header from it to get the
     * end position of its walk.
     */
    private int dataLength;
   
    /**
     * Filled by find with every item it reads, keyed by id; the concurrent map lets the lock-free
     * reads at the top of find run while another thread holds find_lock and adds entries.
     */
    private final Map<Short, FieldItem> dynamicFields = new ConcurrentHashMap<Short, FieldItem>();

    /**
     * Volatile so that a thread seeing true can skip the lock and trust that the map already holds
     * every item written before the flag was set.
     */
    private volatile boolean find_bufferProcessed = false;
    /**
     * Package-private so clone can copy it; kept apart from find's flag because getFields fills
     * the parent's fields map, not dynamicFields.
     */
    volatile boolean getFields_bufferProcessed = false;
    /**
     * Static, so it is shared by all instances: the first completed getFields pass in any DbcQuote
     * sets it, and nothing here clears it.
     */
    static boolean clientIsUsingDeprecatedGetFields = false;
     
    /**
     * find and getFields each use their own lock and their own position, so a full getFields parse
     * does not block a find on the same quote.
     */
    private final Lock find_lock = new ReentrantLock();    
    private final Lock getFields_lock = new ReentrantLock();
    
    /**
     * Set only while getFields parses id 397, then copied into keyInfo by getDeprecatedKeyInfo.
     */
    private String displayKey;
    /**
     * Set only while getFields parses id 141; stays null until then.
     */
    private Long turnAround;
    
    /**
     * One instance reused by both key info methods, so a caller holding the result sees it
     * overwritten by the next call on this quote.
     */
    private final KeyInfo keyInfo = new KeyInfo();
    /**
     * Offset where find's last walk stopped; it persists across calls so a later lookup continues
     * from here instead of rereading items already cached.
     */
    private int findPosition = 0;

	
	/********************************************************************
	 * Constructor
	 *******************************************************************/
    public DbcQuote(String symbol)
    {
        // Leaves message null and dataLength 0; find then returns null at once because its end
        // position is 0 - 8 = -8 and findPosition 0 is already past it.
        super(symbol);
    }

    DbcQuote(byte[] data, int length)
    {
        // The symbol stays empty until getFields reads id 13 and calls setSymbol.
        this("");
        setMessage(data, length);
    }
    
    protected void setMessage(byte[] data, int length)
    {
        // The copy is sized by length, not by data.length; when data is null the message is built
        // over a zero-filled array of that length.
        this.data = new byte[length];
        this.dataLength = length;

        if (data != null) 
        {
            System.arraycopy(data, 0, this.data, 0, this.dataLength);
        }

        // The parser is built over the private copy, so every later read sees the bytes as they
        // were at construction.
        setMessage(new LRTQuoteMessage(this.data, this.dataLength));
    }
    
    protected void setMessage(LRTQuoteMessage message) 
    {
        // Only the parser is replaced; data and dataLength keep their values, and find still
        // computes its end position from dataLength.
        this.message = message;
    }

    @Override
    public boolean isFieldItemNull(short fieldId)
    {
        // True both when the id is absent from the message and when the quote has no message at
        // all.
        FieldItem fieldItem = find(fieldId);
                
        if (fieldItem == null)
        {
            return true;
        }
        
        return false;
    }
    
    @Override
    public FieldItem getFieldItem(short fieldId)
    {
        // May advance find's walk; the returned object is the one cached in dynamicFields for this
        // id, so repeated calls return the same instance.
        return find(fieldId);
    }

    /**
     * Each iterator starts at offset 0 with its own Position, independent of findPosition and of
     * the offsets used by getFields.
     */
    public Iterator<FieldItem> iterator()
    {
    	// NOTE: FieldItemImpl is not multi-threading safe since we re-use it for the iterator.
        return new DbcQuoteFieldItemIterator<FieldItem>(this, new Position(), new FieldItemImpl());
    }

    boolean hasNext(int iterPosition)
    {
        if (this.message == null)
        {
            return false;
        }

        // The message decides from the iterator's current offset whether another item follows.
        return this.message.hasNext(iterPosition);
    }

    FieldItem next(Position iterPosition, FieldItemImpl fieldItem)
            throws NoSuchElementException
    {
        // The iterator's offset before this read; readFieldItem returns the offset of the
        // following item, which is stored back so the next call continues there.
        int pos = iterPosition.get();

        try 
        {
            iterPosition.set(this.message.readFieldItem(pos, fieldItem));
            // The same FieldItemImpl is refilled and returned on every call, so a caller must read
            // a value before advancing.
            return fieldItem;
        } 
        catch (Exception e) 
        {
            // Any failure while reading, including stepping past the last item, is reported as
            // NoSuchElementException without the original exception attached.
            throw new NoSuchElementException("Iteration has no more elements");
        }
    }
       
	/**
	 * Uses double-checked locking: a lock-free map read first, then under find_lock a second map
	 * read and a resumed walk from findPosition that caches each item until the requested id turns
	 * up or the buffer ends.
	 */
	private FieldItem find(short fieldId)
	{
        FieldItem fieldItem = null;
        
        // Boxed once so the same Short key serves every map access below.
        final Short fieldIdShort = fieldId;
	
        // Once processed, just return.
        if (this.find_bufferProcessed)
        {
        	// After a full walk the map holds every id seen, so a miss here means the id is not in
        	// the message and no lock is taken.
        	return this.dynamicFields.get(fieldIdShort);
        }
        
        // Try the map.
        if ((fieldItem = this.dynamicFields.get(fieldIdShort)) != null)
            return fieldItem;
    	
        // Since we have to do some reading from the data, lock now.
	    this.find_lock.lock();
           
        try 
        {
            // Check the map once again since we waited for the lock.
            if ((fieldItem = this.dynamicFields.get(fieldIdShort)) != null)
                return fieldItem;
                                               
            // Check if we've processed all the items after acquiring the lock.
            if (this.find_bufferProcessed)
            {
            	// Another thread finished the walk while this one waited, and the map check just
            	// above already failed, so the id is absent.
            	return null;
            }
	    
            // Start walking the buffer to populate the dynamic fields map (message length excludes the 8-byte header).
            final int messageLength = this.dataLength - 8;                
            // An empty or header-only message has nothing to walk; for example, dataLength 8 gives
            // messageLength 0 and returns null without setting find_bufferProcessed.
            if (this.findPosition >= messageLength)
                return null;           
                    
            do
            {
                // NOTE: we are unique here so we must create a new object or else they all have the same value.                
                FieldItemImpl fieldItemImpl = new FieldItemImpl();
                // readFieldItem fills the new item and returns the next item's offset, which
                // becomes the resume point for the next call.
                this.findPosition = this.message.readFieldItem(this.findPosition, fieldItemImpl);

                // On a match the walk stops here and the items after it stay unread until a later
                // lookup needs them.
                if (fieldItemImpl.getId() == fieldId)
                {
                	// Cache the requested item and return it.
                	this.dynamicFields.put(fieldIdShort, fieldItemImpl);            	
                    // If the same id appears twice, the map keeps whichever copy was read last,
                    // while this return hands out the first one reached.
                    return fieldItemImpl;
                }

            	// If we're here, just cache the overhead and move on.
            	this.dynamicFields.put(fieldItemImpl.getId(), fieldItemImpl);
            } 
            while (this.findPosition != messageLength);

            // The whole buffer has been read.
            this.find_bufferProcessed = true;
        } 
        finally 
        {
            this.find_lock.unlock();
        }

        // Reached only after the walk consumed the whole buffer without meeting the id.
        return null;
    }	
	
	/**
	 * Describes one item as an id, a format, an offset and a byte length within the outer quote's
	 * message; every reader decodes through DbcQuote.this.message, so values come from the
	 * enclosing quote's current parser.
	 */
	class FieldItemImpl implements FieldItem 
    {
      	private short id;
        /**
         * Byte length of this item's value, checked against SIZEOF before numeric reads; separate
         * from the outer quote's dataLength.
         */
        private int dataLength;
        private int dataPosition;
        private FIELDFORMAT format;

        /**
         * Private, so only DbcQuote creates items: one per item in find, one reused one in
         * getFields and in each iterator.
         */
        private FieldItemImpl()
        {
        }
        
        /**
         * Replaces all four values at once, which is what lets getFields and the iterator reuse
         * one object for successive items.
         */
        protected void setValues(short id, int length, int dataPosition, FIELDFORMAT format)
        {
            this.id = id;

            this.dataLength = length;
            this.dataPosition = dataPosition;
            this.format = format;
        }

        public short getId() 
        {
            return this.id;
        }

        public FIELDFORMAT getFormat() 
        {
            return this.format;
        }
 
       	@SuppressWarnings("unchecked")
		public <T> T getValue()
        {        	
            // Picks the boxed type from the format: UINT32 widens to Long through an unsigned
            // read, so the four bytes FF FF FF FF give 4294967295 rather than -1, and UINT64 goes
            // to BigInteger.
            switch (this.format)
            {
                case BYTE:
                    return (T) Byte.valueOf(getValueAsByte());

                case SHORT:
                    return (T) Short.valueOf(getValueAsShort(false));

                case INT32:
                    return (T) Integer.valueOf(getValueAsInteger(false));

                case UINT32:
                    return (T) Long.valueOf(getValueAsLong(true));

                case UINT64:
                    return (T) getValueAsBigInteger(true);

                case DOUBLE:
                    return (T) Double.valueOf(getValueAsDouble());

                case DATE:
                	// Special case.
                    return (T) DbcUtil.convertDate(getValueAsInteger(false));

                case STRING:
                    return (T) getValueAsString();
                
                case CIDDATA:
                    return (T) getValueAsCidData();

                case CIDFIELDDATA:
                    return (T) getValueAsCidFieldData();

                case CIDPRICEFIELDDATA:
                    return (T) getValueAsCidPriceFieldData();
                
                case BYTEARRAY:
                	return (T) getValueAsByteArray();
                	
                case STRINGARRAY:
                	return (T) getValueAsStringArray();
                	
                default:
                    // Formats not listed above return null rather than throwing.
                    break;
            }

            return null;
        }

        public byte getValueAsByte()
        {            
            // Always a signed read; length must be exactly 1 byte.
            if (this.format.equals(FIELDFORMAT.BYTE)) 
            {
                return (byte) getByteFromMessage(false, false);
            }
                        
            throw new UnsupportedOperationException("Error reading field value as byte for FIELDFORMAT of " + this.format.toString());
        }

        public char getValueAsChar()
        {
            if (this.format.equals(FIELDFORMAT.BYTE)) 
            {        	
                return (char) getByteFromMessage(true, true);
            }

            throw new UnsupportedOperationException("Error  reading field value as char for FIELDFORMAT of " + this.format.toString());

        }

        public short getValueAsShort(boolean readAsUnsigned)
        {
            // A BYTE widens with or without sign; a SHORT is only read signed, because an unsigned
            // 2-byte value such as 65535 does not fit in a short, so processUnsigned is false and
            // an unsigned request throws.
            switch (this.format) 
            {
                case BYTE:
                    return getByteFromMessage(readAsUnsigned, true);

                case SHORT:
                    return (short)getShortFromMessage(readAsUnsigned, false);

                default:
                    throw new UnsupportedOperationException("Error reading field value as short for FIELDFORMAT of " + this.format.toString());
            }
        }

        public int getValueAsInteger(boolean readAsUnsigned)
        {
            // BYTE and SHORT widen with or without sign; the 4-byte formats are read signed only,
            // since an unsigned value up to 4294967295 does not fit in an int.
            switch (this.format) 
            {
                case BYTE:
                    return getByteFromMessage(readAsUnsigned, true);

                case SHORT:
                    return getShortFromMessage(readAsUnsigned, true);

                case INT32:
                case UINT32:
                case DATE:
                    return (int)getIntegerFromMessage(readAsUnsigned, false);

                default:
                    throw new UnsupportedOperationException("Error reading field value as int for FIELDFORMAT of " + this.format.toString());
            }
        }

        public long getValueAsLong(boolean readAsUnsigned)
        {            
            // Every format up to 4 bytes can be read unsigned into a long; UINT64 can only be read
            // signed, because getLongFromMessage has no unsigned branch.
            switch (this.format) 
            {
                case BYTE:
                    return getByteFromMessage(readAsUnsigned, true);

                case SHORT:
                    return getShortFromMessage(readAsUnsigned, true);

                case INT32:
                case UINT32:
                case DATE:
                    return getIntegerFromMessage(readAsUnsigned, true);

                case UINT64:
                    return getLongFromMessage(readAsUnsigned);

                default:
                    throw new UnsupportedOperationException("Error reading field value as long for FIELDFORMAT of " + this.format.toString());
            }
        }

        /**
         * The length must be exactly 1; readAsUnsigned chooses the unsigned read only when the
         * caller allows it through processUnsigned, and the short return type holds the unsigned
         * range 0 to 255.
         */
        private short getByteFromMessage(boolean readAsUnsigned, boolean processUnsigned)
        {            	
            if (SIZEOF.BYTE.equals(this.dataLength)) 
            {
                if (!readAsUnsigned)
                {
                    return DbcQuote.this.message.getByte(this.dataPosition);
                }
                else if (processUnsigned)
                {
                	return DbcQuote.this.message.getUnsignedByte(this.dataPosition);                		
                }                
                else
                {
                	throw new UnsupportedOperationException("Error reading field value as unsigned byte for FIELDFORMAT of " + this.format.toString());
                }
            }
            
           	throw new UnsupportedOperationException("Error reading field value, length mismatch.");
        }
        
        /**
         * Same rules as the byte reader for a 2-byte length; the int return type holds the
         * unsigned range 0 to 65535.
         */
        private int getShortFromMessage(boolean readAsUnsigned, boolean processUnsigned)
        {            	
            if (SIZEOF.SHORT.equals(this.dataLength))
            {
                if (!readAsUnsigned)
                {
                    return DbcQuote.this.message.getShort(this.dataPosition);
                }
                else if (processUnsigned)
                {
                	return DbcQuote.this.message.getUnsignedShort(this.dataPosition);                		
                }                
                else
                {
                	throw new UnsupportedOperationException("Error reading field value as unsigned short for FIELDFORMAT of " + this.format.toString());
                }
            }

            throw new UnsupportedOperationException("Error reading field value, length mismatch.");
        }
        
        /**
         * Same rules for a 4-byte length; the long return type holds the unsigned range up to
         * 4294967295.
         */
        private long getIntegerFromMessage(boolean readAsUnsigned, boolean processUnsigned)
        {            	
        	if (SIZEOF.INT32.equals(this.dataLength))
        	{
        		if (!readAsUnsigned)
        		{
        			return DbcQuote.this.message.getInt(this.dataPosition);
        		}
        		else if (processUnsigned)
        		{
        			return DbcQuote.this.message.getUnsignedInt(this.dataPosition);                		
        		}
        		else
        		{
                    throw new UnsupportedOperationException("Error reading field value as unsigned int for FIELDFORMAT of " + this.format.toString());
        		}
        	}
        	
        	throw new UnsupportedOperationException("Error reading field value, length mismatch.");
        }
        
        /**
         * Needs an 8-byte length and has no unsigned form, so readAsUnsigned true always throws.
         */
        private long getLongFromMessage(boolean readAsUnsigned)
        {            	
        	if (SIZEOF.UINT64.equals(this.dataLength)) 
        	{
        		if (!readAsUnsigned)
        		{
        			return DbcQuote.this.message.getLong(this.dataPosition);
        		}
        		else
        		{
        			throw new UnsupportedOperationException("Error reading field value as unsigned long for FIELDFORMAT of " + this.format.toString());
        		}
        	}
        	
           	throw new UnsupportedOperationException("Error reading field value, length mismatch.");
        }      
        
        public double getValueAsDouble() 
        {
            // A DOUBLE item may be a 5-byte BASELONG or an 8-byte double; the length alone selects
            // the decoder, and any other length throws.
            if (this.format.equals(FIELDFORMAT.DOUBLE))
            {
            	if (SIZEOF.BASELONG.equals(this.dataLength))
            	{
            		return DbcQuote.this.message.getBaseLong(this.dataPosition);
            	}
            	else if (SIZEOF.DOUBLE.equals(this.dataLength))
            	{
            		return DbcQuote.this.message.getDouble(this.dataPosition);
            	}
            	
            	throw new UnsupportedOperationException("Error reading field value, length mismatch.");
            }

            throw new UnsupportedOperationException("Error reading field value as double for FIELDFORMAT of " + this.format.toString());
        }

        public String getValueAsString() 
        {
            if (this.format.equals(FIELDFORMAT.STRING))
            {
                // Reads exactly dataLength bytes from the item's offset.
                return DbcQuote.this.message.getString(this.dataPosition, this.dataLength);           	
            }

            throw new UnsupportedOperationException("Error reading field value as String for FIELDFORMAT of " + this.format.toString());
        }

        public void getValueAsString(StringBuilder builder) 
        {
            if (this.format.equals(FIELDFORMAT.STRING))
            {
            	// Appends to the caller's builder instead of allocating a new String.
            	DbcQuote.this.message.appendToStringBuilder(this.dataPosition, this.dataLength, builder);           	
            }
            else
            { 
                throw new UnsupportedOperationException("Error reading field value as String for FIELDFORMAT of " + this.format.toString());
            }
        }

        public String[] getValueAsStringArray()
        {
            if (this.format.equals(FIELDFORMAT.STRINGARRAY)) 
            {
            	// The 4-byte header is always present: a length of exactly 4 gives an empty array,
            	// a length below 4 throws, and only a longer item is decoded from the message.
            	if (this.dataLength == SIZEOF.STRINGARRAY_HEADER.getSize())
                {
            		// We have the header presented with no data.
                    return new String[0];
                }
                
                if (this.dataLength > SIZEOF.STRINGARRAY_HEADER.getSize())
                {
                    String[] data = DbcQuote.this.message.getStringArray(this.dataPosition);
                    // A null result from the decoder becomes an exception, so this method never
                    // returns null.
                    if (data != null)
                    {
                        return data;
                    }
                }
            }

            throw new UnsupportedOperationException("Error reading field value as String array for FIELDFORMAT of " + this.format.toString());
        }

        public CidData getValueAsCidData() 
        {
            // The length must be exactly 20 bytes, and a null result from the decoder is turned
            // into an exception, so callers never receive null.
            if (this.format.equals(FIELDFORMAT.CIDDATA) && SIZEOF.CIDDATA.equals(this.dataLength))
            {
                CidData data = DbcQuote.this.message.getCidData(this.dataPosition);
                if (data != null)
                {
                    return data;
                }
            }

            throw new UnsupportedOperationException("Error reading field value as CIDDATA for FIELDFORMAT of " + this.format.toString());
        }

        public CidFieldData getValueAsCidFieldData() 
        {
            // Exactly 36 bytes are required; as above, a null decode result throws instead of
            // being returned.
            if (this.format.equals(FIELDFORMAT.CIDFIELDDATA) && SIZEOF.CIDFIELDDATA.equals(this.dataLength))
            {
                CidFieldData data = DbcQuote.this.message.getCidFieldData(this.dataPosition);
                if (data != null)
                {
                    return data;
                }
            }

            throw new UnsupportedOperationException("Error reading field value as CIDFIELDDATA for FIELDFORMAT of " + this.format.toString());
        }

        public CidPriceFieldData getValueAsCidPriceFieldData() 
        {
            // Exactly 24 bytes are required; as above, a null decode result throws instead of
            // being returned.
            if (this.format.equals(FIELDFORMAT.CIDPRICEFIELDDATA) && SIZEOF.CIDPRICEFIELDDATA.equals(this.dataLength))
            {
                CidPriceFieldData data = DbcQuote.this.message.getCidPriceFieldData(this.dataPosition);
                if (data != null)
                {
                    return data;
                }
            }

            throw new UnsupportedOperationException("Error reading field value as CIDPRICEFIELDDATA for FIELDFORMAT of " + this.format.toString());
        }

		public BigInteger getValueAsBigInteger(boolean readAsUnsigned) 
		{
			// Checks only that the length matches the format, then hands the raw bytes to
			// BigInteger, whose byte-array constructor reads them as big-endian two's complement;
			// readAsUnsigned is passed on to getBytes unchanged.
			switch (getFormat())
	    	{
				case BYTE:
				{
					if (SIZEOF.BYTE.notEquals(this.dataLength))
					{
	                	throw new UnsupportedOperationException("Error reading field value, length mismatch.");						
					}
					
					break;
				}
	
				case SHORT:
				{
					if (SIZEOF.SHORT.notEquals(this.dataLength))
					{
	                	throw new UnsupportedOperationException("Error reading field value, length mismatch.");						
					}
					
					break;
				}
	
				case INT32:
				case UINT32:
				{
					if (SIZEOF.INT32.notEquals(this.dataLength))
					{
	                	throw new UnsupportedOperationException("Error reading field value, length mismatch.");						
					}
					
					break;
				}
	
				case UINT64:
				{
					if (SIZEOF.UINT64.notEquals(this.dataLength))
					{
						throw new UnsupportedOperationException("Error reading field value, length mismatch.");						
					}
					
					break;
				}

				default:
				{
					throw new UnsupportedOperationException("Error reading field value as format for field is " + getFormat());
				}
			}

	    	// Retrieve it and report.
			return new BigInteger(DbcQuote.this.message.getBytes(this.dataPosition, this.dataLength, readAsUnsigned));
		}

		public byte[] getValueAsByteArray() 
		{
			// Any positive length is accepted; a zero-length BYTEARRAY throws.
			if (this.format.equals(FIELDFORMAT.BYTEARRAY) && this.dataLength > 0)
            {
                return DbcQuote.this.message.getByteArray(this.dataPosition, this.dataLength);
           	}

           	throw new UnsupportedOperationException("Error reading field value as byte array for FIELDFORMAT of " + this.format.toString());
		}
		
	    public char[] getValueAsCharArray()
	    {
	    	// A zero length throws whatever the format; with a positive length only STRING and
	    	// BYTEARRAY are read.
	    	if (this.dataLength > 0)
	    	{
	    		switch (this.format)
	    		{
	    			case STRING:
	    			case BYTEARRAY:
	                {
	                    return DbcQuote.this.message.getCharArray(this.dataPosition, this.dataLength);	                    
	                }
	
		    		default:
		    		{			
	                    throw new UnsupportedOperationException("Error reading field value as format for field is " + getFormat());
	                }
	    		}
	    	}

		    throw new UnsupportedOperationException("Error reading field value as char array for FIELDFORMAT of " + this.format.toString());
	    }
        
        public short[] getValueAsShortArray()
        {
            // Only BYTEARRAY items with a positive length can be read as shorts.
            if (this.format.equals(FIELDFORMAT.BYTEARRAY) && this.dataLength > 0)
            {
                return DbcQuote.this.message.getShortArray(this.dataPosition, this.dataLength);
            }

            throw new UnsupportedOperationException("Error reading field value as short array for FIELDFORMAT of " + this.format.toString());
        }

        @Override
        public String toString() 
        {
            StringBuilder builder = new StringBuilder();

            builder.append("Field id:");
            builder.append(this.id);
            builder.append(",format:");
            builder.append(this.format);

            // Offset and length are added only when debug logging is enabled, keeping the default
            // text to id and format.
            if (log.isDebugEnabled())  
            {
                builder.append(",data position:");
                builder.append(this.dataPosition);
                builder.append(",data length:");
                builder.append(this.dataLength);
            }
            
            return builder.toString();
        }
    }
    
    KeyInfo getDeprecatedKeyInfo()
    {
        // Called first because displayKey and turnAround are only filled while getFields parses
        // ids 397 and 141.
        Map<QUOTEFIELDS, Object> quoteFields = getFields();
         
        this.keyInfo.displayKey = this.displayKey;
        // The key comes from id 13, which getFields stores as a String, so the cast holds whenever
        // the key is present.
        this.keyInfo.key = (String) quoteFields.get(QUOTEFIELDS.KEY_QUOTE_FIELD);
        this.keyInfo.turnaround = this.turnAround;
        
        return this.keyInfo;
    }
    
    KeyInfo getKeyInfo()
    {
        // Clearing first means any value the message does not supply stays null instead of keeping
        // what an earlier getDeprecatedKeyInfo call stored.
        this.keyInfo.reset();
        return this.message.getKeyInfo(this.keyInfo);
    }
    
    @Override
    public Map<QUOTEFIELDS, Object> getFields() 
    {
        // The unlocked check lets repeated calls return the map without locking; a quote with no
        // message returns the map without parsing.
        if (!this.getFields_bufferProcessed && (this.message != null))
        {
        	FieldItemImpl fieldItem;
        	
            this.getFields_lock.lock();
            
            try 
            {
                if (this.getFields_bufferProcessed)
                {
                	// Check again since we waited for the lock to process this once.
                    return super.fields;
                }

                // Create one object and reuse it.
            	fieldItem = new FieldItemImpl();

            	// Message length excludes the 8-byte header.
            	final int messageLength = this.message.getLength() - 8;
            	// The walk always starts at the first item, independent of how far find has read.
            	int pos = 0;
            	do
                {
                    // One object is enough because populateQuoteFieldFromFieldItem copies every
                    // value out before the next read refills it.
                    pos = this.message.readFieldItem(pos, fieldItem);
                    populateQuoteFieldFromFieldItem(fieldItem);
                } 
                while (pos != messageLength);
            	
                // Set only after the loop ends, so an exception thrown during the walk leaves the
                // flag false.
                this.getFields_bufferProcessed = true;
                clientIsUsingDeprecatedGetFields = true;
            } 
            finally 
            {
                getFields_lock.unlock();
            }
        }

        return super.fields;
    }

    /**
     * Maps each known id to one or more QUOTEFIELDS entries; ids without a case are skipped, and a
     * value that cannot be decoded in the requested form is logged and skipped by the catch at the
     * end.
     */
    private void populateQuoteFieldFromFieldItem(FieldItem item) 
    {
        try 
        {
        	if (item == null)
        	{
                log.error("Null value for FieldItem received while trying to populate QUOTEFIELDS.");
        		
        		return;
        	}
        	
            short fieldId = item.getId();
            CidFieldData qualifiedTradeFieldData;

            // Some cases depend on the order items appear in the buffer: 274 needs id 1 already
            // stored, and the volume cases keep the first non-zero value.
            switch (fieldId) 
            {
	            case 13:
	            {
	                String symbol = item.getValueAsString();

	                if (symbol != null) 
	                {
	                    setSymbol(symbol);
	                    // The symbol is written both to the quote and to the map under
	                    // KEY_QUOTE_FIELD.
	                    super.fields.put(QUOTEFIELDS.KEY_QUOTE_FIELD, symbol);
	                }
	                break;
	            }
	
	            case 17:
	            {
	                char[] statusBitMapChar = item.getValueAsCharArray();

	                if (statusBitMapChar != null)
	                {
	                    // At most six status entries are kept.
	                    short[] statusBitMapShort = null;
	                    // For example, 9 status chars keep the first 6, while 4 chars keep all 4.
	                    if (statusBitMapChar.length > 6)
	                    {
	                        statusBitMapShort = new short[6];
	                    }
	                    else
	                    {
	                        statusBitMapShort = new short[statusBitMapChar.length];
	                    }

	                    for (int i = 0; i < statusBitMapShort.length; i++)
	                    {
	                        statusBitMapShort[i] = (short) statusBitMapChar[i];
	                    }

	                    super.fields.put(QUOTEFIELDS.STATUS_QUOTE_FIELD, statusBitMapShort);
	                }
	                break;
	            }
	
	            case 330: 
	            {
	                CidData cidData = item.getValueAsCidData();
	
	                // An entry is written only when the decoded record carries security
	                // qualifiers.
	                if ((cidData != null) && (cidData.getSecurityQualifiers() != null))
	                {
	                    super.fields.put(QUOTEFIELDS.SECQUALIFIERS_QUOTE_FIELD, cidData.getSecurityQualifiers());	                    
	                }
	                break;
	            }
	
	            case 22:
	            {
	                // getValueAsCidFieldData throws rather than returning null, so a wrong format
	                // or length ends up in the catch below.
	                super.fields.put(QUOTEFIELDS.HIGH_QUOTE_FIELD, item.getValueAsCidFieldData().getValue());
	                break;
	            }
	
	            case 19: 
	            {            
	            	CidFieldData lastFieldData = item.getValueAsCidFieldData();
                
	            	if (lastFieldData != null)
	            	{
		                super.fields.put(QUOTEFIELDS.LAST_QUOTE_FIELD, lastFieldData.getValue());
		                // The size is widened to long before boxing, so the map holds a Long.
		                super.fields.put(QUOTEFIELDS.LASTSIZE_QUOTE_FIELD, (long) lastFieldData.getSize());
		                super.fields.put(QUOTEFIELDS.LASTSEQNUM_QUOTE_FIELD, lastFieldData.getSequenceNumber());
		                super.fields.put(QUOTEFIELDS.LASTEXCHANGE_QUOTE_FIELD, lastFieldData.getExchange());
		                
		                // A zero exchange time writes no date key at all.
		                if (lastFieldData.getExchangeTime() != 0) 
		                {
		                    super.fields.put(QUOTEFIELDS.DATETIMELAST_QUOTE_FIELD, DbcUtil.convertDate(lastFieldData.getExchangeTime()));
		                }
		                
		                super.fields.put(QUOTEFIELDS.LASTQUALIFIERS_QUOTE_FIELD,  lastFieldData.getQualifiers());
	            	}
	                break;
	            }
	
	            case 23:
	            {
	                super.fields.put(QUOTEFIELDS.LOW_QUOTE_FIELD, item.getValueAsCidFieldData().getValue());
	                break;
	            }
	
	            case 273: 
	            {
	                CidPriceFieldData priceFieldDataStruct = item.getValueAsCidPriceFieldData();
                
	                if (priceFieldDataStruct != null)
	                {
		                super.fields.put(QUOTEFIELDS.SETTLEMENT_QUOTE_FIELD, priceFieldDataStruct.getValue());	                	
	                }
	                break;
	            }
	
	            case 277:
	            {
	                super.fields.put(QUOTEFIELDS.DATETIMESETTLEMENT_QUOTE_FIELD, item.getValue());
	                break;
	            }
	
	            case 278:
	            {
	                super.fields.put(QUOTEFIELDS.DATETIMEOPENINTEREST_QUOTE_FIELD, item.getValue());
	                break;
	            }
	
	            case 20: 
	            {
	                CidFieldData bidFieldDataStructure = item.getValueAsCidFieldData();
                
	                if (bidFieldDataStructure != null)
	                {
		                super.fields.put(QUOTEFIELDS.BID_QUOTE_FIELD, bidFieldDataStructure.getValue());
		                super.fields.put(QUOTEFIELDS.BIDSIZE_QUOTE_FIELD, (long) bidFieldDataStructure.getSize());
		                super.fields.put(QUOTEFIELDS.BIDSEQNUM_QUOTE_FIELD, bidFieldDataStructure.getSequenceNumber());
		                super.fields.put(QUOTEFIELDS.BIDEXCHANGE_QUOTE_FIELD, bidFieldDataStructure.getExchange());
                
		                if (bidFieldDataStructure.getExchangeTime() != 0) 
		                {
		                    super.fields.put(QUOTEFIELDS.DATETIMEBID_QUOTE_FIELD, DbcUtil.convertDate(bidFieldDataStructure.getExchangeTime()));
		                }
	
		                super.fields.put(QUOTEFIELDS.BIDQUALIFIERS_QUOTE_FIELD, bidFieldDataStructure.getQualifiers());
	                }
	                break;
	            }
	
	            case 21: 
	            {
	                CidFieldData askFieldDataStructure = item.getValueAsCidFieldData();
                
	                if (askFieldDataStructure != null)
	                {
		                super.fields.put(QUOTEFIELDS.ASK_QUOTE_FIELD, askFieldDataStructure.getValue());
		                super.fields.put(QUOTEFIELDS.ASKSIZE_QUOTE_FIELD, (long) askFieldDataStructure.getSize());
		                super.fields.put(QUOTEFIELDS.ASKSEQNUM_QUOTE_FIELD, askFieldDataStructure.getSequenceNumber());
		                super.fields.put(QUOTEFIELDS.ASKEXCHANGE_QUOTE_FIELD, askFieldDataStructure.getExchange());
                
		                if (askFieldDataStructure.getExchangeTime() != 0) 
		                {
		                    super.fields.put(QUOTEFIELDS.DATETIMEASK_QUOTE_FIELD, DbcUtil.convertDate(askFieldDataStructure.getExchangeTime()));
		                }
	
		                super.fields.put(QUOTEFIELDS.ASKQUALIFIERS_QUOTE_FIELD, askFieldDataStructure.getQualifiers());
	                }
	                break;
	            }
	
	            case 24: 
	            {
	                super.fields.put(QUOTEFIELDS.OPEN_QUOTE_FIELD, item.getValueAsCidFieldData().getValue());
	                break;
	            }
	
	            case 25: 
	            {
	                 CidFieldData prevFieldData = item.getValueAsCidFieldData();
                
	                 if (prevFieldData != null)
	                 {
		                 super.fields.put(QUOTEFIELDS.PREV_QUOTE_FIELD, prevFieldData.getValue());	                	 
	                 }
	                 break;
	            }
	
	            case 29: 
	            {
	                // The first volume id with a non-zero value wins: if 266 gives 0.0 and 270
	                // later gives 5000.0, the map ends at 5000.0; if 266 gives 1200.0, later
	                // volume ids are ignored.
	                if (!super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) || (super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) && ((Double) fields.get(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)) == 0)) 
	                {
	                    // The int is widened to double so this entry has the same Double type that
	                    // the cast in the conditions above expects.
	                    super.fields.put(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, (double) item.getValueAsInteger(false));
	                }
	                break;
	            }
	
	            case 266:
	            {
	                double accVol = item.getValueAsDouble();
	                if (!super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) || (super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) && ((Double) fields.get(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)) == 0)) 
	                {
	                    super.fields.put(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, accVol);
	                }
	                break;
	            }
	
	            case 267:
	            {
	                super.fields.put(QUOTEFIELDS.VWAP_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	
	            case 270:
	            {
	                double volPrior = item.getValueAsDouble();
	                if (!super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) || (super.fields.containsKey(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD) && ((Double) fields.get(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD)) == 0)) 
	                {
	                    super.fields.put(QUOTEFIELDS.TOTALVOL_QUOTE_FIELD, volPrior);
	                }
	                break;
	            }
	
	            case 35:
	            {
	                String exchangeListed = item.getValueAsString();
	                if (exchangeListed != null)
	                {
	                    // Trimmed before storing, so padded strings lose their surrounding spaces.
	                    super.fields.put(QUOTEFIELDS.LISTEXG_QUOTE_FIELD, exchangeListed.trim());
	                }
	                break;
	            }
	
	            case 36:
	            {
	                // Stored as a boxed Character decoded from a 1-byte item.
	                super.fields.put(QUOTEFIELDS.BASE_QUOTE_FIELD, item.getValueAsChar());
	                break;
	            }
	
	            case 47:
	            {
	                super.fields.put(QUOTEFIELDS.MINUTESDELAYED_QUOTE_FIELD, item.getValueAsLong(false));
	                break;
	            }
	
	            case 1:
	            {
	                char c = item.getValueAsChar();
	                // The category is converted through DbcUtil; case 274 later reads this entry
	                // back as a CATEGORY.
	                super.fields.put(QUOTEFIELDS.CATEGORY_QUOTE_FIELD, DbcUtil.convertCategory(c));
	                break;
	            }
	
	            case 48:
	            {
	                char s = item.getValueAsChar();
	                super.fields.put(QUOTEFIELDS.SUBCATEGORY_QUOTE_FIELD, DbcUtil.convertSubCategory(s));
	                break;
	            }
	
	            case 52:
	            {
	                super.fields.put(QUOTEFIELDS.EPS_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	
	            case 54:
	            {
	                super.fields.put(QUOTEFIELDS.XDIVDATE_QUOTE_FIELD, item.getValue());
	                break;
	            }
	
	            case 57:
	            {
	                super.fields.put(QUOTEFIELDS.PERATIO_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	            
	            case 58:
	            {
	                String companyString = item.getValueAsString();
	
	                if (companyString != null)
	                {
	                    super.fields.put(QUOTEFIELDS.COMPANY_QUOTE_FIELD, companyString.trim());
	                }
	                break;
	            }
	
	            case 88:
	            {
	                super.fields.put(QUOTEFIELDS.SHARES_QUOTE_FIELD, item.getValueAsLong(false));
	                break;
	            }
	
	            case 109:
	            {
	                super.fields.put(QUOTEFIELDS.OPENINTEREST_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	
	            case 119:
	            {
	                String underlyingType = item.getValueAsString();
	
	                if (underlyingType != null)
	                {
	                    super.fields.put(QUOTEFIELDS.UNDERLYING_QUOTE_FIELD, underlyingType);
	                }
	                break;
	            }
	
	            case 122:
	            {
	                String expDate = item.getValueAsString();
	                if (expDate != null)
	                {
	                    super.fields.put(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, expDate);
	                }
	                break;
	            }
	
	            case 123:
	            {
	                super.fields.put(QUOTEFIELDS.STRIKE_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	            
	            case 141:
	            {
	            	// Read unsigned and kept on the quote rather than in the map;
	            	// getDeprecatedKeyInfo copies it out.
	            	this.turnAround = new Long(item.getValueAsLong(true));
	                break;
	            }
	
	            case 132:
	            {
	                String cusipString = item.getValueAsString();
	
	                if (cusipString != null)
	                {
	                    super.fields.put(QUOTEFIELDS.CUSIP_QUOTE_FIELD, cusipString);
	                }
	                break;
	            }
	
	            case 134: 
	            {
	                qualifiedTradeFieldData = item.getValueAsCidFieldData();
                
	                if (qualifiedTradeFieldData != null)
	                {	
	                    super.fields.put(QUOTEFIELDS.FORMT_QUOTE_FIELD, qualifiedTradeFieldData.getValue());
	                    super.fields.put(QUOTEFIELDS.FORMTSIZE_QUOTE_FIELD, (long) qualifiedTradeFieldData.getSize());
	                    super.fields.put(QUOTEFIELDS.FORMTSEQNUM_QUOTE_FIELD, qualifiedTradeFieldData.getSequenceNumber());
	                    super.fields.put(QUOTEFIELDS.FORMTEXCHANGE_QUOTE_FIELD, qualifiedTradeFieldData.getExchange());
	                    
	                    if (qualifiedTradeFieldData.getExchangeTime() != 0) 
	                    { 
	                        super.fields.put(QUOTEFIELDS.DATETIMEFORMT_QUOTE_FIELD, DbcUtil.convertDate(qualifiedTradeFieldData.getExchangeTime()));
	                    }
	
	                    super.fields.put(QUOTEFIELDS.FORMTQUALIFIERS_QUOTE_FIELD, qualifiedTradeFieldData.getQualifiers());
	                }
	                break;
	            }

	            case 135:
	            {
	                long marketStatus = item.getValueAsLong(true);

	                super.fields.put(QUOTEFIELDS.MSTATUS, marketStatus);
	                break;
	            }

	            case 346: 
	            {
	                qualifiedTradeFieldData = item.getValueAsCidFieldData();
                
	                if (qualifiedTradeFieldData != null)
	                {	
	                    super.fields.put(QUOTEFIELDS.QUALIFIEDTRADE_QUOTE_FIELD, qualifiedTradeFieldData.getValue());
	                    super.fields.put(QUOTEFIELDS.QUALIFIEDTRADESIZE_QUOTE_FIELD, (long) qualifiedTradeFieldData.getSize());
	                    super.fields.put(QUOTEFIELDS.QUALIFIEDTRADESEQNUM_QUOTE_FIELD, qualifiedTradeFieldData.getSequenceNumber());
	                    super.fields.put(QUOTEFIELDS.QUALIFIEDTRADEEXCHANGE_QUOTE_FIELD, qualifiedTradeFieldData.getExchange());
	                    
	                    if (qualifiedTradeFieldData.getExchangeTime() != 0) 
	                    { 
	                        super.fields.put(QUOTEFIELDS.DATETIMEQUALIFIEDTRADE_QUOTE_FIELD, DbcUtil.convertDate(qualifiedTradeFieldData.getExchangeTime()));
	                    }
	
	                    super.fields.put(QUOTEFIELDS.QUALIFIEDTRADEQUALIFIERS_QUOTE_FIELD, qualifiedTradeFieldData.getQualifiers());
	                }
	                break;
	            }

	            case 274:
	            {
	                // Works only if id 1 appeared earlier in the buffer; otherwise nothing is
	                // written for this item.
	                if (fields.containsKey(QUOTEFIELDS.CATEGORY_QUOTE_FIELD) && (fields.get(QUOTEFIELDS.CATEGORY_QUOTE_FIELD) != null))
	                {
	                    CATEGORY categoryField = (CATEGORY) fields.get(QUOTEFIELDS.CATEGORY_QUOTE_FIELD);
	                    
	                    if (categoryField.equals(CATEGORY.FUTUREOPTION) || categoryField.equals(CATEGORY.FUTURE)) 
	                    {
	                        int date = item.getValueAsInteger(false); 
	                        String futuresExpirationDate = String.valueOf(date);
	                        // The integer date is turned into text and then normalised by DbcUtil
	                        // before it replaces any expiration date stored by id 122.
	                        futuresExpirationDate = DbcUtil.fixIncorrectFutureDateFormat(futuresExpirationDate);
	                        fields.put(QUOTEFIELDS.EXPIRATIONDATE_QUOTE_FIELD, futuresExpirationDate);
	                    }
	                }
	                break;
	            }
	            
	            case 397: 
	            {
	                // Kept on the quote, not in the map, for getDeprecatedKeyInfo.
	                this.displayKey = item.getValueAsString();
	                break;
	            }
	
	            case 224:
	            {
	                super.fields.put(QUOTEFIELDS.VOL10DAVG_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	
	            case 209:
	            {
	               String sedolString = item.getValueAsString();
	
	               if(sedolString != null)
	               {
	                    super.fields.put(QUOTEFIELDS.SEDOL_QUOTE_FIELD, sedolString);
	               }
	               break;
	            }
	
	            case 212:
	            {
	                String isinString = item.getValueAsString();
	                if (isinString != null) 
	                {
	                    super.fields.put(QUOTEFIELDS.ISIN_QUOTE_FIELD, isinString);
	                }
	                break;
	            }
	
	            case 215:
	            {
	                super.fields.put(QUOTEFIELDS.DATETIMETRADE_QUOTE_FIELD, item.getValue());
	                break;
	            }
	
	            case 238:
	            {
	                super.fields.put(QUOTEFIELDS.DIVANN_QUOTE_FIELD, item.getValueAsDouble());
	                break;
	            }
	
	            case 353: 
	            {
	                // A DOUBLE item is stored as read; any other format is read as a signed long
	                // and boxed, so a SHORT holding 15 becomes 15.0.
	                if (item.getFormat() == FIELDFORMAT.DOUBLE)
	                {
	                    super.fields.put(QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD, item.getValueAsDouble());
	                } 
	                else 
	                {
	                    super.fields.put(QUOTEFIELDS.PERCENT_CHANGE_QUOTE_FIELD, new Double(item.getValueAsLong(false)));
	                }
	                break;
	            }
	            case 506:
	            {
	            	String osiSymbol = item.getValueAsString();
	   
	                if (osiSymbol != null) 
	                {
	                    super.fields.put(QUOTEFIELDS.OSI21_QUOTE_FIELD, osiSymbol);	                    
	                }
	                break;
	            }
	            case 507:
	            {
	            	String idcoSymbol = item.getValueAsString();
	   
	                if (idcoSymbol != null) 
	                {
	                    super.fields.put(QUOTEFIELDS.IDCO22_QUOTE_FIELD, idcoSymbol);	                    
	                }
	                break;
	            }
	            case 568:
	            {
	                // Only a BYTEARRAY item can be read this way; the others throw and are logged
	                // by the catch.
	                short[] mPhase = item.getValueAsShortArray();

	                if (mPhase != null)
	                {
	                    super.fields.put(QUOTEFIELDS.MPHASE_QUOTE_FIELD, mPhase);
	                }

	                break;
	            }
	            
	            case 570:
	            {
	                String brokerBuyer = item.getValueAsString();
	                
	                if (brokerBuyer != null)
	                {
	                	// Each broker string is trimmed before it is stored.
	                	super.fields.put(QUOTEFIELDS.BROKER_BUYER_QUOTE_FIELD, brokerBuyer.trim());
	                }

	                break;
	            }
	            
	            case 571:
	            {
	                String brokerSeller = item.getValueAsString();
	                
	                if (brokerSeller != null)
	                {
	                	super.fields.put(QUOTEFIELDS.BROKER_SELLER_QUOTE_FIELD, brokerSeller.trim());
	                }

	                break;
	            }
	            
	            case 572:
	            {
	                String brokerSpecialBuyer = item.getValueAsString();
	                
	                if (brokerSpecialBuyer != null)
	                {
	                	super.fields.put(QUOTEFIELDS.BROKER_SPECIAL_BUYER_QUOTE_FIELD, brokerSpecialBuyer.trim());
	                }

	                break;
	            }
	            
	            case 573:
	            {
	                String brokerSpecialSeller = item.getValueAsString();
	                
	                if (brokerSpecialSeller != null)
	                {
	                	super.fields.put(QUOTEFIELDS.BROKER_SPECIAL_SELLER_QUOTE_FIELD, brokerSpecialSeller.trim());
	                }

	                break;
	            }
	            
	            case 581:
	            {
	                super.fields.put(QUOTEFIELDS.IMPLIED_BID_SIZE_QUOTE_FIELD, item.getValueAsDouble());
	                
	                break;
	            }
	            
	            case 582:
	            {
	                super.fields.put(QUOTEFIELDS.IMPLIED_ASK_SIZE_QUOTE_FIELD, item.getValueAsDouble());
	                
	                break;
	            }
	            
	            case 497:
	            {
	                String optionType = item.getValueAsString();
	                if (optionType != null)
	                {
	                	// True only when the second character is 'P'; id 350 also writes ISPUT, so
	                	// whichever item comes later in the buffer decides the final value.
	                	if(optionType.charAt(1) == 'P')
	                	{
		                	super.fields.put(QUOTEFIELDS.ISPUT_QUOTE_FIELD, true);
	                	}
	                	else
	                		super.fields.put(QUOTEFIELDS.ISPUT_QUOTE_FIELD, false);
	                }
	                break;
	            }
	            
	            case 348:
	            {
	                super.fields.put(QUOTEFIELDS.DTE_QUOTE_FIELD, item.getValueAsLong(false));
    
	                break;
	            }
	
	            case 350:
	            {
		            int option = item.getValueAsInteger(false);
		            // Tests the 0x40 mask, that is the value 64, so an option value of 65 gives
		            // true and 1 gives false.
		            if((option & 0x40) == 64)//<- bit 7 set
		            {
	            		super.fields.put(QUOTEFIELDS.ISPUT_QUOTE_FIELD, true);
		            }
		            else
		            {
	            		super.fields.put(QUOTEFIELDS.ISPUT_QUOTE_FIELD, false);
		            }
	                break;
	            }
            
	            case 886:
	            {
	            	// Stored as a decimal string rather than a number.
	            	super.fields.put(QUOTEFIELDS.OPENINTEREST_TRADING_DAY_QUOTE_FIELD, String.valueOf(item.getValueAsInteger(false)));
	                break;
	            }
	            
	            case 455:
	            {
	                long instrument_type = item.getValueAsLong(false);

	                super.fields.put(QUOTEFIELDS.RTS_INSTRUMENT_TYPE, instrument_type);
	                break;
	            }
	            
	            case 198: 
	            {
	                String currencyString = item.getValueAsString();
	                if (currencyString != null)
	                {
	                    super.fields.put(QUOTEFIELDS.CURRENCYCODEASCII_QUOTE_FIELD, currencyString);
	                }
	                break;
	            }
	
                case 259:
                {
	                CidFieldData navPrice = item.getValueAsCidFieldData();
                
	                if (navPrice != null)
	                {
	                	super.fields.put(QUOTEFIELDS.NAV_QUOTE_FIELD, navPrice.getValue());
	                }
	                break;
                }

            }
        }
        catch (UnsupportedOperationException e)
        {
            // Reports the failing id and format; the map keeps whatever was stored for earlier
            // items.
            StringBuilder builder = new StringBuilder();

            builder.append("Exception thrown for getting value for ");
            builder.append(item.getId());
            builder.append(" as (");
            builder.append(item.getFormat());
            builder.append(")");

            log.error(builder.toString());
        }
    }
    
	/**
	 * Plain holder returned by both key info methods; its fields are package-private and are set
	 * directly by this class and by the message's getKeyInfo.
	 */
	class KeyInfo 
    {
        String key = null;
        String displayKey = null;
        Long turnaround = null;
        
        public void reset()
        {
        	this.key = null;
        	this.displayKey = null;
        	this.turnaround = null;
        }        
    }

	/**
	 * Mutable offset shared between one iterator and next, so next can advance the iterator's
	 * place in the buffer.
	 */
	static class Position
	{
        private int position = 0;

        public int get()
        {
            return this.position;
        }

        public void set(int newPosition)
        {
            this.position = newPosition;
        }
    }

	/**
	 * Expected byte lengths of item values; the decoders throw whenever an item's length differs
	 * from the entry they check.
	 */
	enum SIZEOF
	{
        BYTE((short)1),

        SHORT((short)2),

        INT32((short)4),

        UINT32((short)4),
        
        UINT64((short)8),

        DOUBLE((short)8),

        BASELONG((short)5),

        CIDDATA((short)20),

        CIDFIELDDATA((short)36),

        CIDPRICEFIELDDATA((short)24),
        
        STRINGARRAY_HEADER((short)4);
        
        private final short size;

        public short getSize() 
        {
        	return this.size;
        }

        /**
         * Overloads rather than overrides Object.equals; an int argument widens to long, and Java
         * prefers that overload because calling equals(Object) would need boxing.
         */
        public boolean equals(long size) 
        {
        	return (size == this.size);
        }

        public boolean notEquals(long size) 
        {
        	return (size != this.size);
        }
        
        SIZEOF(short size) 
        {
            this.size = size;
        }
    }

	@Override
	public Quote clone() 
	{
		// The bytes are copied again, so the clone's message does not share an array with this
		// quote.
		byte[] cloneData = new byte[this.dataLength];
		
		if(this.data != null)
			System.arraycopy(this.data, 0, cloneData, 0, this.dataLength);

		// The clone starts with an empty dynamicFields map and find state, so its first lookup
		// walks from offset 0.
		DbcQuote clone = new DbcQuote(cloneData, this.dataLength);
		
		clone.symbol = this.symbol;

		// Share the already populated fields map with the clone.
		if (fields != null)
		{
			// The same map object is shared, so fields added later through either quote are
			// visible through both.
			clone.fields = fields;
			clone.getFields_bufferProcessed = getFields_bufferProcessed;
			clone.displayKey = displayKey;
			clone.turnAround = turnAround;
		}
		
		return clone;
	}
}
