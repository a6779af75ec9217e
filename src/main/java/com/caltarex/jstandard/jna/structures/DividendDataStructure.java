package com.caltarex.jstandard.jna.structures;

import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

/**
 * The DividendDataStructure provides access to dividend data for
 * a DbcOptBinomialDataStructure
 */
public class DividendDataStructure extends Structure {
	/**
	 * JNA lays out fields in this order with the platform's default alignment. Padding may
	 * therefore follow the 4-byte int before the first double, and the native struct must agree.
	 */
	private static List<String> fieldOrder = new ArrayList<String>();
	  
	static {
		fieldOrder.add("iDaysToMaturity");
		fieldOrder.add("dDividend");
		fieldOrder.add("dInterest");
	}
	
	/**
	 * JNA reads these public fields directly when writing native memory. The getters and setters
	 * only read and assign them.
	 */
	public int iDaysToMaturity;
	public double dDividend;
	public double dInterest;

	/**
	 * @return Days until dividend is paid.
	 */
	public int getiDaysToMaturity() {
		return iDaysToMaturity;
	}

	/**
	 * @param iDaysToMaturity Days until dividend is paid.
	 */
	public void setiDaysToMaturity(int iDaysToMaturity) {
		this.iDaysToMaturity = iDaysToMaturity;
	}

	/**
	 * @return Dividend amount received in DECIMAL format (greater and equal to 0, if 0 set amount to cash or discrete).
	 */
	public double getdDividend() {
		return dDividend;
	}

	/**
	 * @param dDividend Dividend amount received in DECIMAL format (greater and equal to 0, if 0 set amount to cash or discrete).
	 */
	public void setdDividend(double dDividend) {
		this.dDividend = dDividend;
	}

	/**
	 * @return Expected interest rate on the reinvested dividend in DECIMAL format (greater and equal to 0, if 0 set amount to cash or discrete).
	 */
	public double getdInterest() {
		return dInterest;
	}

	/**
	 * @param dInterest Expected interest rate on the reinvested dividend in DECIMAL format (greater and equal to 0, if 0 set amount to cash or discrete).
	 */
	public void setdInterest(double dInterest) {
		this.dInterest = dInterest;
	}

	@Override
	protected List<String> getFieldOrder() {
		return fieldOrder;
	}
	
	@Override
	public String toString() {
		return "DividendDataStructure [iDaysToMaturity=" + iDaysToMaturity
				+ ", dDividend=" + dDividend + ", dInterest=" + dInterest + "]";
	}
}
