package com.caltarex.jstandard.jna.structures;

import com.caltarex.jstandard.jna.util.Arrays;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Java representation of a single iq_tag_trade_cid_t_g_platform record -
 * decodes the union member selected by uFlags and assigns it to the data
 * member of this class.  
 * 
 * 
 */
public class TickRecordCIDStructure {
	/**
	 * Fixed record length of 96 bytes: the header fills 24, the largest union member 48 and
	 * cReserved 22.
	 */
	public static final int SIZE = 96;
	
	/*
		typedef struct {
			time_t	tTime;
			uint32_t	uFlags;
			time_t	ExchangeTime;
			uint64_t	SequenceNumber;
			uint16_t	LineID;
			uint8_t		SequenceSeries;
			uint8_t		reserved;
			uint8_t		secqualifiers[4];
			//all regular data
			union
			{
				iq_tag_quote_cid_t_platform	sTickQuoteCID;
				iq_tag_trade_cid_t_platform	sTickTradeCID;
				iq_tag_trade_cid_info_t_platform sTickTradeCIDInfo;
			};
			char		cReserved[22];
		} iq_tag_trade_cid_t_g_platform;
	 */
	
	
	public int tTime;
	/**
	 * Kept in a long and masked with 0xFFFFFFFFL so the unsigned flag word never reads negative,
	 * e.g. bytes FF FF FF FF give 4294967295 rather than -1.
	 */
	public long uFlags;
	public int ExchangeTime;
	public long SequenceNumber;
	public int LineID; // unsigned 16-bit value
	public byte SequenceSeries;
	public byte[] secqualifiers = new byte[4];
	public TickDataCIDUnion data;
	public byte[] cReserved = new byte[22];
	
	/**
	 * The header is decoded first so uFlags is known before the union member is chosen; offset is
	 * 24 when the union starts.
	 */
	public TickRecordCIDStructure(byte[] b) {
		ByteBuffer bb = ByteBuffer.wrap(b);
		bb.order(ByteOrder.nativeOrder());
		int offset = 0;

		//typedef struct {
		//	time_t	tTime;
		this.tTime = bb.getInt(offset); offset += 4;
		//	uint32_t	uFlags;
		this.uFlags = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		//	time_t	ExchangeTime;
		this.ExchangeTime = bb.getInt(offset); offset += 4;
		//	uint64_t	SequenceNumber;
		this.SequenceNumber = bb.getInt(offset) & 0xFFFFFFFFL; offset += 4;
		//	uint16_t	LineID;
		this.LineID = bb.getShort(offset) & 0xffff; offset += 2;
		//	uint8_t		SequenceSeries;
		this.SequenceSeries = bb.get(offset); offset++;
		//	uint8_t		reserved;
		offset++;
		//	uint8_t		secqualifiers[4];
		for(int i=0; i< this.secqualifiers.length; i++, offset++)
			this.secqualifiers[i] = bb.get(offset);

		//	//all regular data
		//	union
		//	{
		//		iq_tag_quote_cid_t_platform	sTickQuoteCID;
		//		iq_tag_trade_cid_t_platform	sTickTradeCID;
		//		iq_tag_trade_cid_info_t_platform sTickTradeCIDInfo;
		//	};
		data = new TickDataCIDUnion();
		// Bit 0x40000 is tested before bit 0x01, so a record with both set decodes as trade info;
		// toString repeats this chain and the two must stay in step.
		if((uFlags & 0x40000) == 0x40000) {
			data.sTickTradeCIDInfo = new TickTradeCIDInfoStructure(Arrays.copyOfRange(b, offset, offset+TickTradeCIDInfoStructure.SIZE));
			offset += TickTradeCIDInfoStructure.SIZE;
		} else if((uFlags & 0x01L) == 0x01L) {
			data.sTickTradeCID = new TickTradeCIDStructure(Arrays.copyOfRange(b, offset, offset+TickTradeCIDStructure.SIZE));
			offset += TickTradeCIDStructure.SIZE;
		} else {
			// Neither bit set: 48 bytes go to the quote decoder.
			data.sTickQuoteCID = new TickQuoteCIDStructure(Arrays.copyOfRange(b, offset, offset+48));
			offset += 48;
		}
		//	char		cReserved[22];
		//} iq_tag_trade_cid_t_g_platform;

		for(int i=0; i< this.cReserved.length; i++, offset++)
			this.cReserved[i] = bb.get(offset);
	}
	
	@Override
	public String toString() {
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		
		tsb.append("tTime", getDate());
		tsb.append("uFlags", uFlags);
		tsb.append("ExchangeTime", getExchangeDate());
		// Same precedence as the constructor, so only the member that was decoded is printed; the
		// other two stay null.
		if((uFlags & 0x40000) == 0x40000)
			tsb.append("data.sTickTradeCIDInfo", data.sTickTradeCIDInfo);
		else if((uFlags & 0x01L) == 0x01L)
			tsb.append("data.sTickTradeCID", data.sTickTradeCID);
		else
			tsb.append("data.sTickQuoteCID", data.sTickQuoteCID);
		
		return tsb.toString();
	}

	/**
	 * Return a Date object based on the tTime member for this instance.
	 * 
	 * @return Date tTime as a Date object
	 */
	public Date getDate(){
		try {
			// 1000L makes the multiplication long, turning seconds into milliseconds without int
			// overflow, e.g. 1700000000 becomes 1700000000000.
			return new Date(tTime * 1000L);
		} catch (NumberFormatException nfe)  {
			return null;
		}
	}

	/**
	 * Return a Date object based on the ExchangeTime member for this instance.
	 * 
	 * @return Date ExchangeTime as a Date object
	 */
	public Date getExchangeDate(){
		try {
			return new Date(ExchangeTime * 1000L);
		} catch (NumberFormatException nfe)  {
			return null;
		}
	}

}
