package com.caltarex.jstandard.jna.structures;

import com.caltarex.jstandard.jna.util.Arrays;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of rsp_tdatareal_t_platform
 * 
 */
public class TickRecordStructure {
	/**
	 * 40 bytes: 4 for tTime, 4 for uFlags and 32 for the union, sized by its larger member, the
	 * 32-byte quote.
	 */
	public static final int SIZE = 4 + 4 + 32;
	
	/*
	 	typedef struct {
			time_t				tTime;
			uint32_t			uFlags;
			union {
				iq_tag_trade_t_platform sTrade;
				iq_tag_quote_t_platform sQuote;
			};
		} rsp_tdatareal_t_platform;
	 */
	
	public int tTime;
	public long uFlags;
	public TickDataUnion data;
	
	public TickRecordStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;
		
		this.tTime = bb.getInt(offset); offset += 4;
		this.uFlags = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		
		data = new TickDataUnion();
		
		// Bit 0x01 marks a trade, otherwise the union bytes are decoded as a quote; only the
		// chosen member is set and the other stays null.
		if((uFlags & 0x01) == 0x01) {
			data.sTrade = new TickTradeStructure(Arrays.copyOfRange(b, offset, offset+TickTradeStructure.SIZE));
		} else {
			data.sQuote = new TickQuoteStructure(Arrays.copyOfRange(b, offset, offset+TickQuoteStructure.SIZE));
		}
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("tTime", getDate());
		tsb.append("uFlags", uFlags);
		// Must test the same bit as the constructor, or the null member would be printed.
		if ((uFlags & 0x01) == 0x01)
			tsb.append("data.sTrade", data.sTrade);
		else
			tsb.append("data.sQuote", data.sQuote);
		return tsb.toString();
	}

	/**
	 * Return a Date object based on the tTime member for this instance.
	 * 
	 * @return Date tTime as a Date object
	 */
	public Date getDate(){
		try {
		return new Date(tTime * 1000L);
		} catch (NumberFormatException nfe)  {
			return null;
		}
	}

}
