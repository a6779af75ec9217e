/*
 * Describes one historical price bar: a symbol, dates, open/high/low/close prices, volume, open
 * interest, settlement values and adjustments, each with its own getter and setter. It also nests
 * two enums: one lists the aggregations that can be requested, each with a request value and a bit
 * mask. The other lists the metadata options a bar can answer through getMetaDataResponse.
 */
package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.ResponseOption;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

import java.util.Date;

public interface HistoricalBar {

	/**
	 * Each constant pairs a request value with a bit mask, and all constants share the single key
	 * returned by getKey.
	 */
	static enum AGGREGATIONS {
		
		/**
		 * Each mask has exactly one bit set, and no two constants share a bit; the L suffix keeps
		 * 0x80000000L positive (2147483648) instead of a negative int.
		 */
		SEVEN_DAY_YIELD("7DAYYIELD", 0x80000000L),
		THIRTY_DAY_YIELD("30DAYYIELD", 0x01000000L),
		SIMPLE_YIELD("SIMPLEYIELD", 0x02000000L);
		
		private static final String key = "REQUESTAGGREGATIONFIELD";
		private final String value;
		private final long bitMask;
		
		private AGGREGATIONS(String value, long bitMask) {
			this.value = value;
			this.bitMask = bitMask;
		}
		
		public String getValue() { return value; }
		public long getBitMask() { return bitMask; }
		public static String getKey() { return key; }
	};

	/**
	 * Each option records the class of value expected back for it; the Class is raw, so nothing at
	 * compile time ties it to the ResponseOption type parameter.
	 */
	static enum RESPONSE_METADATA_OPTION {		
		LASTTIC(PartialHistoricalTickRecordCID.class), 
		BASE_PRICE(Double.class),
		PRICE_ADJUST(PriceVolumeAdjustmentRecord.class),
		BACK_ADJUST(Long.class);
		
		private final Class className;	
		private RESPONSE_METADATA_OPTION(Class className) {
			this.className = className;
		}
		
		public Class getClassName() {
			return className;
		}
	}
	
	public abstract String getSymbol();
	public abstract void setSymbol(String symbol);
	public abstract Date getDate();
	public abstract void setDate(Date date);
	public abstract Double getOpen();
	public abstract void setOpen(Double open);
	public abstract Double getHigh();
	public abstract void setHigh(Double high);
	public abstract Double getLow();
	public abstract void setLow(Double low);
	public abstract Double getClose();
	public abstract void setClose(Double close);
	public abstract Double getOpenInterest();
	public abstract void setOpenInterest(Double openInterest);
	public abstract Double getVolume();
	public abstract void setVolume(Double volume);
	/**
	 * Unlike the boxed price fields, bar length is a primitive int, so it cannot be null.
	 */
	public abstract int getBarLength();
	public abstract void setBarLength(int barLength);
	
	/**
	 * The partial last tick has a getter but no setter here.
	 */
	public abstract PartialHistoricalTickRecordCID<?> getPartialLastTick();
	public abstract Date	getSettlementDate();
	public abstract void	setSettlementDate(Date settlementDate);
	public abstract Double	getSettlementPrice();
	public abstract void	setSettlementPrice(Double settlementPrice);
	public abstract Date	getTradeDate();
	public abstract void	setTradeDate(Date tradeDate);
	public abstract Double	getAdjustments();
	public abstract void	setAdjustments(Double adjustments);
	
	/**
	 * The option selects which kind of metadata is returned, e.g. BASE_PRICE pairs with Double.
	 */
	public abstract ResponseOption<?>	getMetaDataResponse(RESPONSE_METADATA_OPTION option);
	
}
