package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains volatility data for up to
 * 6 valid Options on a single stock.
 *
 */
public class DbcVolatilityDataStructure extends Structure {
	
	/**
	 * JNA lays out fields in this order. Names must match the public fields, and sOptData comes
	 * last, so its inline array forms the tail of the native struct.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	  
	static {
		fieldOrder.add("dStockBid");
		fieldOrder.add("dStockAsk");
		fieldOrder.add("dRiskInterest");
		fieldOrder.add("iDaysToMaturity");
		fieldOrder.add("sOptData");
	}
	
	/**
	 * Default number of inline VolOptDataStructure entries, matching the documented limit of six
	 * options.
	 */
	public static final int VOLOPT_DATA_MAX_SIZE = 6;

	/**
	 * Stock bid price (DECIMAL format).
	 */
	public double dStockBid;
	
	/**
	 * Stock ask price (DECIMAL format).
	 */
	public double dStockAsk;
	
	/**
	 * Zero or a valid risk-free interest rate in DECIMAL format.
	 */
	public double dRiskInterest;
	
	/**
	 * positive number of whole days until expiration.
	 */
	public int iDaysToMaturity;
	
	/**
	 * maximum array size is 6.
	 * Contains Option data to run Volatility analysis. Up to 6 valid
	 * Options on a single stock.
	 */
	public VolOptDataStructure[] sOptData;
	
	/**
	 * Creates a DbcVolatilityDataStructure sized for
	 * Option Data.
	 */
	public DbcVolatilityDataStructure() {
		// Only the length is fixed here; the elements start as null references.
		sOptData = new VolOptDataStructure[VOLOPT_DATA_MAX_SIZE];
	}
	
	/**
	 * Creates a new DbcVolatilityDataStructure with the provided data.
	 * 
	 * @param dStockBid Stock bid price (DECIMAL format).
	 * @param dStockAsk Stock ask price (DECIMAL format).
	 * @param dRiskInterest Zero or a valid risk-free interest rate in DECIMAL format.
	 * @param iDaysToMaturity positive number of whole days until expiration.
	 * @param sOptData array of Option Data.
	 */
	public DbcVolatilityDataStructure(double dStockBid, double dStockAsk,
			double dRiskInterest, int iDaysToMaturity,
			VolOptDataStructure[] sOptData) {
		this.dStockBid = dStockBid;
		this.dStockAsk = dStockAsk;
		this.dRiskInterest = dRiskInterest;
		this.iDaysToMaturity = iDaysToMaturity;
		// The array reference is kept, not copied. JNA sizes an array field by its length, so an
		// array with other than six entries changes the layout.
		this.sOptData = sOptData;
	}

	/**
	 * @return Stock bid price (DECIMAL format).
	 */
	public double getdStockBid() {
		return dStockBid;
	}

	/**
	 * @param dStockBid Stock bid price (DECIMAL format).
	 */
	public void setdStockBid(double dStockBid) {
		this.dStockBid = dStockBid;
	}

	/**
	 * @return Stock ask price (DECIMAL format).
	 */
	public double getdStockAsk() {
		return dStockAsk;
	}

	/**
	 * @param dStockAsk Stock ask price (DECIMAL format).
	 */
	public void setdStockAsk(double dStockAsk) {
		this.dStockAsk = dStockAsk;
	}

	/**
	 * @return Zero or a valid risk-free interest rate in DECIMAL format.
	 */
	public double getdRiskInterest() {
		return dRiskInterest;
	}

	/**
	 * @param dRiskInterest Zero or a valid risk-free interest rate in DECIMAL format.
	 */
	public void setdRiskInterest(double dRiskInterest) {
		this.dRiskInterest = dRiskInterest;
	}

	/**
	 * @return positive number of whole days until expiration.
	 */
	public int getiDaysToMaturity() {
		return iDaysToMaturity;
	}

	/**
	 * @param iDaysToMaturity positive number of whole days until expiration.
	 */
	public void setiDaysToMaturity(int iDaysToMaturity) {
		this.iDaysToMaturity = iDaysToMaturity;
	}

	/**
	 * @return Contains Option data to run Volatility analysis. Up to 6 valid
	 * Options on a single stock.
	 */
	public VolOptDataStructure[] getsOptData() {
		return sOptData;
	}

	/**
	 * @param sOptData Contains Option data to run Volatility analysis. Up to 6 valid
	 * Options on a single stock.
	 */
	public void setsOptData(VolOptDataStructure[] sOptData) {
		// The constructor's length rule applies to the new array too.
		this.sOptData = sOptData;
	}

	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints null for any slot that was never filled.
		return "DbcVolatilityDataStructure [dStockBid=" + dStockBid
				+ ", dStockAsk=" + dStockAsk + ", dRiskInterest="
				+ dRiskInterest + ", iDaysToMaturity=" + iDaysToMaturity
				+ ", sOptData=" + Arrays.toString(sOptData) + "]";
	}
	
}
