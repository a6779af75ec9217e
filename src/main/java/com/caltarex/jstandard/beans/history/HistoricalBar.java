package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.ResponseOption;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;

import java.util.Date;

/**
 * Basic Historical Bar.
 */
public interface HistoricalBar {

	/**
	 * Attributes Strings for {@link ResponseOption}
	 */
	public enum RESPONSE_METADATA_OPTION {
		/**
		 * Last Tick Option
		 */
		LASTTIC(PartialHistoricalTickRecordCID.class),
		
		/**
		 * Tick Scale Option
		 */
		BASE_PRICE(Double.class),
		
		/**
		 * Price Adjustment Option
		 */
		PRICE_ADJUST(PriceVolumeAdjustmentRecord.class),
		
		/**
		 * Back adjustment Option
		 */
		BACK_ADJUST(Long.class);
		
		/**
		 * Expected value type of the ResponseOption stored under this key: a
		 * PartialHistoricalTickRecordCID for LASTTIC, a Double for BASE_PRICE, a
		 * PriceVolumeAdjustmentRecord for PRICE_ADJUST and a Long for BACK_ADJUST. The field is a
		 * raw Class, so it carries no generic type.
		 */
		private final Class className;
		
		/**
		 * Each constant fixes its class once, when the enum is loaded. The field is final, so it
		 * cannot change afterwards.
		 */
		private RESPONSE_METADATA_OPTION(Class className)
		{
			this.className =  className;
		}
		
		/**
		 * Callers can compare or cast a getMetaDataResponse value with this before using it.
		 * Nothing in the enum ties a stored option to this type, so a stored option may hold
		 * another type.
		 */
		public Class getClassName(){
			return this.className;
		}
	}

	/**
	 * Method to get the Symbol.
	 * 
	 * @return Symbol String.
	 */
	String getSymbol();

	/**
	 * Set's the symbol of HistoricalBar.
	 * @param symbol : Symbol String.
	 */
	void setSymbol(String symbol);
	
	/**
	 * Get the <code>Date</code> object from <code>this</code>.
	 * 
	 * @return <code>Date</code> object.
	 */
	Date getDate();

	/**
	 * Set the <code>Date</code> object for <code>this</code>.
	 * 
	 * @param date
	 *            <code>Date</code> object to be set for this.
	 */
	void setDate(Date date);

	/**
	 * Get the open value from <code>this</code>.
	 * 
	 * @return Open value of this.
	 */
	Double getOpen();

	/**
	 * Set open value.
	 * 
	 * @param open
	 *            Open value.
	 */
	void setOpen(Double open);

	/**
	 * Get high value from <code>this</code>.
	 * 
	 * @return high value of this.
	 */
	Double getHigh();

	/**
	 * Set high value for <code>this</code>.
	 * 
	 * @param high
	 *            value of <code>this</code>.
	 */
	void setHigh(Double high);

	/**
	 * Get Low value.
	 * 
	 * @return Low value of <code>this</code>.
	 */
	Double getLow();

	/**
	 * Set low value.
	 * 
	 * @param low
	 *            value of <code>this</code>.
	 */
	void setLow(Double low);

	/**
	 * Get close value.
	 * 
	 * @return Close value of <code>this</code>.
	 */
	Double getClose();

	/**
	 * Set close value.
	 * 
	 * @param close
	 *            value of <code>this</code>.
	 */
	void setClose(Double close);

	/**
	 * Get Open Interest Value.
	 * 
	 * @return OpenInterest value of <code>this</code>.
	 */
	Double getOpenInterest();

	/**
	 * Set OpenInterest value.
	 * 
	 * @param openInterest
	 *            value of <code>this</code>
	 */
	void setOpenInterest(Double openInterest);

	/**
	 * Get Volume
	 * 
	 * @return Volume value of <code>this</code>
	 */
	Double getVolume();

	/**
	 * Set Volume value.
	 * 
	 * @param volume
	 *            for <code>this</code>.
	 */
	void setVolume(Double volume);
	
	/**
	 * Get Settlement date
	 * 
	 * @return Settlement Date
	 */
	Date getSettlementDate();

	/**
	 * Set Settlement date.
	 * 
	 * @param settlementDate
	 *            for <code>this</code>.
	 */
	void setSettlementDate(Date settlementDate);
	
	/**
	 * Get Settlement Price
	 * 
	 * @return Settlement Price
	 */
	Double getSettlementPrice();

	/**
	 * Set Settlement price.
	 * 
	 * @param settlementPrice
	 *            for <code>this</code>.
	 */
	void setSettlementPrice(Double settlementPrice);


	/**
	 * Get the Bar length value from <code>this</code>.
	 * 
	 * @return Returns the count of underlying tick records that constitue the
	 *         aggregation. Returns zero if unknown.
	 */
	int getBarLength();

	/**
	 * Set the Bar length value to <code>this</code>.
	 * 
	 * @param length
	 *            Number of tick records.
	 */
	void setBarLength(int length);

	/**
	 * Get the
	 * {@link com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID}
	 * object.
	 * 
	 * @return Partial Last Tick Record for <code>this</code>.
	 */
	PartialHistoricalTickRecordCID<?> getPartialLastTick();
	
	/**
	 * Method to get the {@link ResponseOption} for {@link HistoricalBar}
	 * 
	 * @param responseMetadataOption, string attribute for the requested option
	 * 
	 * @return instance of {@link ResponseOption}, typecasted accordingly.
	 */
	ResponseOption<?> getMetaDataResponse(RESPONSE_METADATA_OPTION responseMetadataOption);

}
