package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

/**
 * JNA structure holding the inputs for an option analytics call. Each field maps to the native
 * struct in fieldOrder order.
 */
public class DbcOptAnalyticsDataStructure extends Structure {
	
	/**
	 * Shared by all instances and returned from getFieldOrder. Names must match the public fields,
	 * and any change here alters the native layout of every instance.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	  
	static {
		fieldOrder.add("dStockBid");
		fieldOrder.add("dStockAsk");
		fieldOrder.add("dStockLast");
		fieldOrder.add("dOptionBid");
		fieldOrder.add("dOptionAsk");
		fieldOrder.add("dRiskInterest");
		fieldOrder.add("dCarry");
		fieldOrder.add("dStrike");
		fieldOrder.add("dVolatility");
		fieldOrder.add("iDaysToMaturity");
		fieldOrder.add("cPutCallIndicator");
		fieldOrder.add("iFlags");
	}

	public double dStockBid;
	public double dStockAsk;  
	public double dStockLast; 
	public double dOptionBid; 
	public double dOptionAsk; 

	// EITHER dRiskInterest OR dCarry OR both must be valid.

	public double dRiskInterest;	// Zero or valid decimal value in DECIMAL format (Either zero or a valid decimal value greater than zero).
	public double dCarry;			// Zero or valid decimal value in DECIMAL format (Zero or valid decimal value in decimal format).
	public double dStrike;			// Valid decimal value in DECIMAL format.
	public double dVolatility;		// This value may be zero or a valid decimal value greater than zero.
	public int iDaysToMaturity;	// Positive number of whole days until maturity.
	
	/**
	 * A single byte: pass (byte) 'P' or (byte) 'C'.
	 */
	public byte cPutCallIndicator;	//  .P. for Put. or .C. for Call
	/**
	 * Per the constructor documentation, the values 1, 2 and 4 each carry a distinct meaning.
	 */
	public int iFlags;
	
	/**
	 * Default constructor
	 */
	public DbcOptAnalyticsDataStructure() {
	}
	
	/**
	 * Creates a DbcOptAnalyticsDataStructure with the provided data.
	 * 
	 * @param dStockBid     stock bid price
	 * @param dStockAsk	stock ask price
	 * @param dStockLast stock last price
	 * @param dOptionBid option bid price
	 * @param dOptionAsk option ask price
	 * @param dRiskInterest risk free interest rate
	 * @param dCarry carry interest rate
	 * @param dStrike price the option contract will be exercised at
	 * @param dVolatility standard deviation of underlying asset
	 * @param iDaysToMaturity days until the option contract expires
	 * @param cPutCallIndicator reveals if the option contract is calls or put (P for put and C for call)
	 * @param iFlags flags the option by its last special entered, 1 = high/low time last, 2 = high/low time of day, 4 = time of day and no stock or option bid/ask
	 */
	public DbcOptAnalyticsDataStructure(double dStockBid, double dStockAsk, double dStockLast, double dOptionBid,
			double dOptionAsk, double dRiskInterest, double dCarry, double dStrike, double dVolatility,
			int iDaysToMaturity, byte cPutCallIndicator, int iFlags) {
		// Values are stored as given. Nothing here checks signs, ranges or the rule on
		// dRiskInterest and dCarry.
		this.dStockBid = dStockBid;
		this.dStockAsk = dStockAsk;
		this.dStockLast = dStockLast;
		this.dOptionBid = dOptionBid;
		this.dOptionAsk = dOptionAsk;
		this.dRiskInterest = dRiskInterest;
		this.dCarry = dCarry;
		this.dStrike = dStrike;
		this.dVolatility = dVolatility;
		this.iDaysToMaturity = iDaysToMaturity;
		this.cPutCallIndicator = cPutCallIndicator;
		this.iFlags = iFlags;
	}

	/**
	 * @return the stock bid price
	 */
	public double getdStockBid() {
		return dStockBid;
	}

	/**
	 * @param dStockBid stock bid price to set
	 */
	public void setdStockBid(double dStockBid) {
		this.dStockBid = dStockBid;
	}

	/**
	 * @return the stock ask price
	 */
	public double getdStockAsk() {
		return dStockAsk;
	}

	/**
	 * @param dStockAsk stock ask price to set
	 */
	public void setdStockAsk(double dStockAsk) {
		this.dStockAsk = dStockAsk;
	}

	/**
	 * @return the stock last price
	 */
	public double getdStockLast() {
		return dStockLast;
	}

	/**
	 * @param dStockLast stock last price to set
	 */
	public void setdStockLast(double dStockLast) {
		this.dStockLast = dStockLast;
	}

	/**
	 * @return the option bid price
	 */
	public double getdOptionBid() {
		return dOptionBid;
	}

	/**
	 * @param dOptionBid option bid price to set
	 */
	public void setdOptionBid(double dOptionBid) {
		this.dOptionBid = dOptionBid;
	}

	/**
	 * @return the option ask price
	 */
	public double getdOptionAsk() {
		return dOptionAsk;
	}

	/**
	 * @param dOptionAsk option ask price to set
	 */
	public void setdOptionAsk(double dOptionAsk) {
		this.dOptionAsk = dOptionAsk;
	}

	/**
	 * dRiskInterest or dCarry must be zero, not both.
	 * @return the risk-free interest rate
	 */
	public double getdRiskInterest() {
		return dRiskInterest;
	}

	/**
	 * dRiskInterest or dCarry must be zero, not both.
	 * @param dRiskInterest risk-free interest rate to set
	 */
	public void setdRiskInterest(double dRiskInterest) {
		this.dRiskInterest = dRiskInterest;
	}

	/**
	 * dRiskInterest or dCarry must be zero, not both.
	 * @return the carry interest rate
	 */
	public double getdCarry() {
		return dCarry;
	}

	/**
	 * dRiskInterest or dCarry must be zero, not both.
	 * @param dCarry the carry interest rate to set
	 */
	public void setdCarry(double dCarry) {
		this.dCarry = dCarry;
	}

	/**
	 * @return the strike price
	 */
	public double getdStrike() {
		return dStrike;
	}

	/**
	 * @param dStrike strike price to set
	 */
	public void setdStrike(double dStrike) {
		this.dStrike = dStrike;
	}

	/**
	 * @return the standard deviation of the underlying asset
	 */
	public double getdVolatility() {
		return dVolatility;
	}

	/**
	 * @param dVolatility standard deviation of underlying asset
	 */
	public void setdVolatility(double dVolatility) {
		this.dVolatility = dVolatility;
	}

	/**
	 * @return days until expiration
	 */
	public int getiDaysToMaturity() {
		return iDaysToMaturity;
	}

	/**
	 * @param iDaysToMaturity days until expiration
	 */
	public void setiDaysToMaturity(int iDaysToMaturity) {
		this.iDaysToMaturity = iDaysToMaturity;
	}
	
	/**
	 * @return 'P' if put, 'C' if call
	 */
	public byte getcPutCallIndicator() {
		return cPutCallIndicator;
	}

	/**
	 * @param cPutCallIndicator 'P' if put, 'C' if call
	 */
	public void setcPutCallIndicator(byte cPutCallIndicator) {
		this.cPutCallIndicator = cPutCallIndicator;
	}
	
	/**
	 * @return the flag, defines if option is flagged by its last special entered, high/low time of day, or has time of day and no stock or option bid/ask
	 */
	public int getiFlags() {
		return iFlags;
	}

	/**
	 * @param iFlags 1 = high/low time last, 2 = high/low time of day, 4 = time of day and no stock or option bid/ask
	 */
	public void setiFlags(int iFlags) {
		this.iFlags = iFlags;
	}

	/**
	 * JNA reads this list when computing the structure's size and field offsets.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}
	
	@Override
	public String toString() {
		// cPutCallIndicator prints as its numeric value, so 'P' shows as 80 and 'C' as 67.
		return "DbcOptAnalyticsDataStructure [dStockBid=" + dStockBid + ", dStockAsk=" + dStockAsk + ", dStockLast="
				+ dStockLast + ", dOptionBid=" + dOptionBid + ", dOptionAsk=" + dOptionAsk + ", dRiskInterest="
				+ dRiskInterest + ", dCarry=" + dCarry + ", dStrike=" + dStrike + ", dVolatility=" + dVolatility
				+ ", iDaysToMaturity=" + iDaysToMaturity + ", cPutCallIndicator=" + cPutCallIndicator + ", iFlags="
				+ iFlags + "]";
	}
	
}
