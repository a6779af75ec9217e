/*
 * Holds one discrete dividend as three values fixed in the constructor: the days to maturity at
 * which it falls, its amount and an interest value, each readable only through its getter.
 */
package com.caltarex.jstandard.utils;

/**
 * One discrete dividend of the binomial calculation of {@link GreeksUtil}.
 */
public class DividendData {

	private final int daysToMaturity;
	private final double dividend;
	private final double interest;

	public DividendData(int daysToMaturity, double dividend, double interest) {
		this.daysToMaturity = daysToMaturity;
		this.dividend = dividend;
		this.interest = interest;
	}

	public int getDaysToMaturity() {
		return daysToMaturity;
	}

	public double getDividend() {
		return dividend;
	}

	public double getInterest() {
		return interest;
	}
}
