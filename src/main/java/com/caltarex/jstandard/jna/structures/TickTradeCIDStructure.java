package com.caltarex.jstandard.jna.structures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of the iq_tag_trade_cid_t_platform 
 * 
 */
public class TickTradeCIDStructure {
	/**
	 * TickRecordCIDStructure advances past the union by this 48-byte size.
	 */
	public static final int SIZE = 48;
	
	/*
	 		struct iq_tag_trade_cid_t_platform{

			double			dTradePrice;                       //Single trade price
			uint32_t		iTradeVolume;                    //Single trade volume
			uint32_t		uCumVolume;                     //Cumulative trade volume.  Will be 0 if this information is not available.
			char			cTradeExchange[4];                 //single trade exchange code
			int32_t			iReserved1;
			double			dVWAP;                              //latest VWAP.  Will be 0 if this information is not available.
			uint16_t		qualifiers[4];                     //Extended trade attributes - obtain titles from main library procedure
			uint16_t		volqualifiers[2];                  //Extended trade volume attributes - obtain titles from main library procedure

		} iq_tag_trade_cid_t_platform;
	 */

    public double dTradePrice;                       //Single trade price
    /**
     * uint32 widened to long through the 0xFFFFFFFFL mask, e.g. bytes FF FF FF FF read as
     * 4294967295.
     */
    public long iTradeVolume;                    //Single trade volume
    public long uCumVolume;                     //Cumulative trade volume.  Will be 0 if this information is not available.
    public byte[] cTradeExchange = new byte[4];       //single trade exchange code
    /**
     * Read at offset 24, after price at 0, volume at 8, cumulative volume at 12, exchange at 16
     * and the skipped reserved int at 20.
     */
    public double dVWAP;                             //latest VWAP.  Will be 0 if this information is not available.
    /**
     * Each element is read as a 16-bit value, advancing two bytes per element.
     */
    public short[] qualifiers = new short[4];                     //Extended trade attributes - obtain titles from main library procedure
    public short[] volqualifiers = new short[2];                 //Extended trade volume attributes - obtain titles from main library procedure

	/**
	 * Follows the C field order; iReserved1 is skipped rather than stored, so offset jumps 4
	 * between the exchange code and dVWAP.
	 */
	public TickTradeCIDStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;
		
		//			double			dTradePrice;                       //Single trade price
		dTradePrice = bb.getDouble(offset); offset += 8;
		
		//			uint32_t		iTradeVolume;                    //Single trade volume
		iTradeVolume = bb.getInt(offset) & 0x00000000FFFFFFFFL; offset += 4;
		
		//			uint32_t		uCumVolume;                     //Cumulative trade volume.  Will be 0 if this information is not available.
		uCumVolume = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		
		//			char			cTradeExchange[4];               //"single trade exchange code"
		for(int i=0; i< cTradeExchange.length; i++, offset++)
			cTradeExchange[i] = bb.get(offset);
		
		//			int32_t			iReserved1;
		offset += 4;
		
		//			double			dVWAP;                              //latest VWAP.  Will be 0 if this information is not available.
		dVWAP = bb.getDouble(offset); offset += 8;
		
		//			uint16_t		qualifiers[4];                     //Extended trade attributes - obtain titles from main library procedure
		for(int i=0; i< qualifiers.length; i++, offset += 2)
			qualifiers[i] = bb.getShort(offset);
		
		//			uint16_t		volqualifiers[2];                  //Extended trade volume attributes - obtain titles from main library procedure
		for(int i=0; i< volqualifiers.length; i++, offset += 2)
			volqualifiers[i] = bb.getShort(offset);
		
//		} iq_tag_trade_cid_t_platform;
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("dTradePrice", dTradePrice);
		tsb.append("iTradeVolume", iTradeVolume);
		tsb.append("uCumVolume", uCumVolume);
		tsb.append("cTradeExchange", new String(cTradeExchange).trim());
		tsb.append("dVWAP", dVWAP);
		// The short arrays are printed element by element in the multi-line style.
		tsb.append("qualifiers", qualifiers);
		tsb.append("volqualifiers", volqualifiers);	
		return tsb.toString();
	}
}
