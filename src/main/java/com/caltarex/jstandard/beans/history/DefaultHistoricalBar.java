package com.caltarex.jstandard.beans.history;

import com.caltarex.jstandard.beans.ResponseOption;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Default Implementation for {@link HistoricalBar}
 * Implementation only support daily historical data.
 */
public class DefaultHistoricalBar implements HistoricalBar {

	/**
	 * Symbol
	 */
	private String symbol;
	
	/**
	 * Time-stamp value of the HistoricalBar.
	 */
	private Date date;

	/**
	 * Close value of the HistoricalBar.
	 */
	private Double close;

	/**
	 * High value of the HistoricalBar.
	 */
	private Double high;

	/**
	 * Low value of the HistoricalBar.
	 */
	private Double low;

	/**
	 * Open value of the HistoricalBar.
	 */
	private Double open;

	/**
	 * Open Interest value of the HistoricalBar.
	 */
	private Double openInterest;

	/**
	 * Volume value of the HistoricalBar.
	 */
	private Double volume;
	
	/**
	 * Settlement Date.
	 */
	private Date settlementDate;
	
	/**
	 * Settlement Price.
	 */
	private Double settlementPrice;

	/**
	 * A Map of {@code RESPONSE_METADATA_OPTION} and {@code ResponseOption<?> option} pair.
	 */
	private Map<RESPONSE_METADATA_OPTION, ResponseOption<?>> responseMetaDataOptionsMap = new HashMap<RESPONSE_METADATA_OPTION, ResponseOption<?>>();

	
	@Override
	public Date getDate() {
		return date;
	}
	
	@Override
	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public Double getClose() {
		return close;
	}

	@Override
	public void setClose(Double close) {
		this.close = close;

	}

	@Override
	public Double getHigh() {
		return high;
	}

	@Override
	public void setHigh(Double high) {
		this.high = high;

	}

	@Override
	public Double getLow() {
		return low;
	}

	@Override
	public void setLow(Double low) {
		this.low = low;

	}

	@Override
	public Double getOpen() {
		return open;
	}

	@Override
	public void setOpen(Double open) {
		this.open = open;

	}

	@Override
	public Double getOpenInterest() {
		return openInterest;
	}

	@Override
	public void setOpenInterest(Double openInterest) {
		this.openInterest = openInterest;

	}

	@Override
	public Double getVolume() {
		return volume;
	}

	@Override
	public void setVolume(Double volume) {
		this.volume = volume;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSymbol(String symbol) {
		this.symbol = symbol;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSymbol() {

		return symbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getBarLength() {
		// This class holds daily bars only, so it has no bar length. Calling this always throws.
		throw new UnsupportedOperationException("Use Intraday implementation to make intraday request.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setBarLength(int length) {
		// Setting a length is refused as well, so this bar can never carry an intraday length.
		throw new UnsupportedOperationException("Use Intraday implementation to make intraday request.");

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PartialHistoricalTickRecordCID<?> getPartialLastTick() {
		// Always throws, even when a LASTTIC entry has been added to the metadata map. That entry
		// is still readable through getMetaDataResponse.
		throw new UnsupportedOperationException("This implementation does not support partial last tick.");
	}

	@Override
	public String toString() {
		// Multi-line output with one labelled field per line. Null fields are still printed, shown
		// as <null>.
		ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
		tsb.append("symbol", this.getSymbol());
		tsb.append("date",this.getDate());
		tsb.append("open",this.getOpen());
		tsb.append("high",this.getHigh());
		tsb.append("low",this.getLow());
		tsb.append("close",this.getClose());
		tsb.append("openint",this.getOpenInterest());
		tsb.append("volume",this.getVolume());
		tsb.append("settlementdate",this.getSettlementDate());
		tsb.append("settlementprice",this.getSettlementPrice());
		// The backadjust line appears only when a BACK_ADJUST entry exists. Bars without one omit
		// the label entirely instead of printing <null>.
		if(this.getMetaDataResponse(RESPONSE_METADATA_OPTION.BACK_ADJUST) != null)
			tsb.append("backadjust",this.getMetaDataResponse(RESPONSE_METADATA_OPTION.BACK_ADJUST).getValue());
		return tsb.toString();
	}

	@Override
	public Date getSettlementDate() {
		return this.settlementDate;
	}

	@Override
	public void setSettlementDate(Date settlementDate) {
		this.settlementDate = settlementDate;
	}

	@Override
	public Double getSettlementPrice() {
		return this.settlementPrice;
	}

	@Override
	public void setSettlementPrice(Double settlementPrice) {
		this.settlementPrice = settlementPrice;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResponseOption<?> getMetaDataResponse(RESPONSE_METADATA_OPTION responseMetadataOption) {
		// Returns null when nothing was added under this key. The backing HashMap also accepts a
		// null key.
		return this.responseMetaDataOptionsMap.get(responseMetadataOption);
	}
	
	/**
	 * Method to add a HistoricalBar options.
	 * 
	 * @param responseMetadataOption {@link RESPONSE_METADATA_OPTION} attribute of option.
	 * @param option {@link ResponseOption} object to store the options.
	 */
	public void addReponseMetaDataResponse(RESPONSE_METADATA_OPTION responseMetadataOption, ResponseOption<?> option) {
		// A second add under the same key replaces the earlier option. The option's value type is
		// not checked against the key's getClassName.
		this.responseMetaDataOptionsMap.put(responseMetadataOption, option);
	}
}
