package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JNA structure holding the inputs for a binomial option pricing call, including an inline array
 * of dividend entries.
 */
public class DbcOptBinomialDataStructure extends Structure {
	/**
	 * Shared by all instances. Names must match the public fields, and sDivData comes last, so its
	 * inline array forms the tail of the native struct.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	  
	static {
		fieldOrder.add("dStockBid");
		fieldOrder.add("dStockAsk");
		fieldOrder.add("dRiskFreeInterest");
		fieldOrder.add("dStrike");
		fieldOrder.add("dVolatility");
		fieldOrder.add("iDaysToMaturity");
		fieldOrder.add("iSteps");
		fieldOrder.add("cPutCallIndicator");
		fieldOrder.add("cOptionStyle");
		fieldOrder.add("iNumDividends");
		fieldOrder.add("sDivData");
	}
	
	/**
	 * Number of inline DividendDataStructure entries in the default layout.
	 */
	public static final int DIVIDEND_DATA_MAX_SIZE = 12;
	
	/**
	 * Stock bid price (DECIMAL format).
	 */
	public double dStockBid;
	
	/**
	 * Stock ask price (DECIMAL format).
	 */
	public double dStockAsk;
	
	/**
	 * risk-free interest rate (DECIMAL format, greater than zero).
	 */
	public double dRiskFreeInterest;
	
	/**
	 * a valid and positive decimal value.
	 */
	public double dStrike;
	
	/**
	 * Standard deviation of the underlying asset.
	 */
	public double dVolatility;
	
	/**
	 * Positive number of whole days until Option expiration.
	 */
	public int iDaysToMaturity;
	
	/**
	 * Number of steps to be taken in the binomial tree (positive integer).
	 */
	public int iSteps;
	
	/**
	 *  .P. for Put. or .C. for Call
	 */
	public byte cPutCallIndicator;
	
	/**
	 * Set to ‘A’ if the Option is of American Style. Set to ‘E’ if European Style.
	 */
	public byte cOptionStyle;
	
	/**
	 * Number of Dividends to be paid by the underlying stock until expiration (non-negative integer).
	 */
	public int iNumDividends;
	
	/**
	 * Contains dividend information. If the Option is European Style it is usually best to set this to zeros.
	 */
	public DividendDataStructure[] sDivData;

	/**
	 * Creates a DbcOptBinomialDataStructure sized for
	 * Dividend Data.
	 */
	public DbcOptBinomialDataStructure() {
		// Only the length is fixed here; the elements start as null references.
		sDivData = new DividendDataStructure[DIVIDEND_DATA_MAX_SIZE];
	}
	
	/**
	 * Creates a new DbcOptBinomialDataStructure with the values provided.
	 * 
	 * @param dStockBid Stock bid price (DECIMAL format).
	 * @param dStockAsk Stock ask price (DECIMAL format).
	 * @param dRiskFreeInterest risk-free interest rate (DECIMAL format, greater than zero).
	 * @param dStrike a valid and positive decimal value.
	 * @param dVolatility Standard deviation of the underlying asset.
	 * @param iDaysToMaturity Positive number of whole days until Option expiration.
	 * @param iSteps Number of steps to be taken in the binomial tree (positive integer).
	 * @param cPutCallIndicator .P. for Put. or .C. for Call
	 * @param cOptionStyle Set to ‘A’ if the Option is of American Style. Set to ‘E’ if European Style.
	 * @param iNumDividends Number of Dividends to be paid by the underlying stock until expiration (non-negative integer).
	 * @param sDivData Contains dividend information.
	 */
	public DbcOptBinomialDataStructure(double dStockBid, double dStockAsk,
			double dRiskFreeInterest, double dStrike, double dVolatility,
			int iDaysToMaturity, int iSteps, byte cPutCallIndicator,
			byte cOptionStyle, int iNumDividends,
			DividendDataStructure[] sDivData) {
		this.dStockBid = dStockBid;
		this.dStockAsk = dStockAsk;
		this.dRiskFreeInterest = dRiskFreeInterest;
		this.dStrike = dStrike;
		this.dVolatility = dVolatility;
		this.iDaysToMaturity = iDaysToMaturity;
		this.iSteps = iSteps;
		this.cPutCallIndicator = cPutCallIndicator;
		this.cOptionStyle = cOptionStyle;
		this.iNumDividends = iNumDividends;
		// The array reference is kept, not copied. JNA sizes an array field by its length, so the
		// layout follows the length of the array passed in.
		this.sDivData = sDivData;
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
	 * @return risk-free interest rate (DECIMAL format, greater than zero).
	 */
	public double getdRiskFreeInterest() {
		return dRiskFreeInterest;
	}

	/**
	 * @param dRiskFreeInterest risk-free interest rate (DECIMAL format, greater than zero).
	 */
	public void setdRiskFreeInterest(double dRiskFreeInterest) {
		this.dRiskFreeInterest = dRiskFreeInterest;
	}

	/**
	 * @return a valid and positive decimal value.
	 */
	public double getdStrike() {
		return dStrike;
	}

	/**
	 * @param dStrike a valid and positive decimal value.
	 */
	public void setdStrike(double dStrike) {
		this.dStrike = dStrike;
	}

	/**
	 * @return Standard deviation of the underlying asset.
	 */
	public double getdVolatility() {
		return dVolatility;
	}

	/**
	 * @param dVolatility Standard deviation of the underlying asset.
	 */
	public void setdVolatility(double dVolatility) {
		this.dVolatility = dVolatility;
	}

	/**
	 * @return Positive number of whole days until maturity.
	 */
	public int getiDaysToMaturity() {
		return iDaysToMaturity;
	}

	/**
	 * @param iDaysToMaturity Positive number of whole days until maturity.
	 */
	public void setiDaysToMaturity(int iDaysToMaturity) {
		this.iDaysToMaturity = iDaysToMaturity;
	}

	/**
	 * @return Number of steps to be taken in the binomial tree (positive integer).
	 */
	public int getiSteps() {
		return iSteps;
	}

	/**
	 * @param iSteps Number of steps to be taken in the binomial tree (positive integer).
	 */
	public void setiSteps(int iSteps) {
		this.iSteps = iSteps;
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
	 * @return Set to ‘A’ if the Option is of American Style. Set to ‘E’ if European Style.
	 */
	public byte getcOptionStyle() {
		return cOptionStyle;
	}

	/**
	 * @param cOptionStyle Set to ‘A’ if the Option is of American Style. Set to ‘E’ if European Style.
	 */
	public void setcOptionStyle(byte cOptionStyle) {
		this.cOptionStyle = cOptionStyle;
	}

	/**
	 * @return Number of Dividends to be paid by the underlying stock until expiration (non-negative integer).
	 */
	public int getiNumDividends() {
		return iNumDividends;
	}

	/**
	 * @param iNumDividends Number of Dividends to be paid by the underlying stock until expiration (non-negative integer).
	 */
	public void setiNumDividends(int iNumDividends) {
		this.iNumDividends = iNumDividends;
	}

	/**
	 * @return Contains dividend information.
	 */
	public DividendDataStructure[] getsDivData() {
		return sDivData;
	}

	/**
	 * @param sDivData Contains dividend information.
	 */
	public void setsDivData(DividendDataStructure[] sDivData) {
		// The constructor's length rule applies to the new array too, since the array's length
		// sets the native layout.
		this.sDivData = sDivData;
	}

	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}
	
	@Override
	public String toString() {
		// Bytes print as numbers ('A' as 65, 'E' as 69), and unset dividend slots print as null.
		return "DbcOptBinomialDataStructure [dStockBid=" + dStockBid
				+ ", dStockAsk=" + dStockAsk + ", dRiskFreeInterest="
				+ dRiskFreeInterest + ", dStrike=" + dStrike + ", dVolatility="
				+ dVolatility + ", iDaysToMaturity=" + iDaysToMaturity
				+ ", iSteps=" + iSteps + ", cPutCallIndicator="
				+ cPutCallIndicator + ", cOptionStyle=" + cOptionStyle
				+ ", iNumDividends=" + iNumDividends + ", sDivData="
				+ Arrays.toString(sDivData) + "]";
	}
}
