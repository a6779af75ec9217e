package com.caltarex.jstandard.utils;

import com.caltarex.jstandard.exception.ErrorCodes;
import com.caltarex.jstandard.exception.GreeksException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.structures.DbcOptAnalyticsDataStructure;
import com.caltarex.jstandard.jna.structures.DbcOptBinomialDataStructure;
import com.caltarex.jstandard.jna.structures.DbcVolatilityDataStructure;
import com.caltarex.jstandard.jna.structures.DividendDataStructure;
import com.caltarex.jstandard.jna.structures.VolOptDataStructure;
import com.sun.jna.ptr.DoubleByReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for performing modeling and operations on Options-specific data.
 *
 */
public final class GreeksUtil {
	/**
	 * Variable for logging error and debug messages.
	 */
	private static final Log log = LogFactory.getLog(GreeksUtil.class);
	/**
	 * Defines the type of option pricing models available.
	 *
	 */
	public enum ANALYTICS_PRICING_MODEL {
		 /**
		  * Assumes no dividends.
		  */
		 BLACK_SCHOLES,
		 /**
		  * Supports dividends.
		  */
		 BINOMIAL;
	}
	/**
	 * Flags for additional bit flags sent in calculations.
	 *
	 */
	public enum BID_ASK_FLAGS {
		 /**
		  * Don't use the flag.
		  */
		 NO_FLAG(0),
		 /**
		  * Use the bid price.
		  */
		 USE_BID_FLAG(1),
		 /**
		  * Use the ask price.
		  */
		 USE_ASK_FLAG(2);
	     /**
	      * Internal code used to derive the flags.
	      */
        private int code;

        /**
         * Returns the flag code.
         *
         * @return the flag code
         */
        public int getCode() {
            return code;
        }

        /**
         * The codes are distinct bits, so USE_BID_FLAG and USE_ASK_FLAG can be OR-ed into 3 for a
         * flags argument.
         */
        private BID_ASK_FLAGS(int code) {
            this.code = code;
        }
    }

	/**
	 * Defines values that determine whether an option is a call or a put.
	 *
	 */
	public enum PUT_CALL_INDICATOR {
		/**
		 * Indicates this option is a call option.
		 */
		CALL('c'),
		/**
		 * Indicates this option is a put option.
		 */
		PUT('p');

        /**
        * Internal code used to derive value.
        */
        private char code;

        /**
         * Returns the indicator code.
         *
         * @return the indicator code
         */
        public char getCode() {
            return code;
        }

        /**
         * The codes are ASCII letters, so the byte casts in the calculation methods keep them
         * unchanged, e.g. 'c' stays 99.
         */
        private PUT_CALL_INDICATOR(char code) {
            this.code = code;
        }
    }
	/**
	 * Defines what types of option styles are supported in the system for the calculation of options data.
	 *
	 */
	public enum OPTION_STYLE {
		 /**
		  * European options can only be exercised on the last day.
		  */
		 EUROPEAN('E'),
		 /**
		  * American options can be exercised at any point until the expiration date.
		  */
		 AMERICAN('A');
		/**
		 * Internal code used to derive value.
		 */
        private char code;

        /**
         * Returns the style code.
         *
         * @return the style code
         */
        public char getCode() {
            return code;
        }

        /**
         * Like the put/call codes, these are ASCII letters that survive the byte cast, e.g. 'E'
         * stays 69.
         */
        private OPTION_STYLE(char code) {
            this.code = code;
        }
    }
/**
 * Defines what types of option request types are supported in the system for the calculation of options data.
 *
 */
	public enum OPT_ANALYTICS_REQUEST_TYPE {
		/**
		 * A theoretical value.
		 */
		THEORETICAL_VALUE(1),
		/**
		 * Calculate the implied volatility.
		 */
		IMPLIED_VOLATILITY(2),
		/**
		 * Calculate the Delta.
		 */
		DELTA(3),
		/**
		 * Calculate the Gamma.
		 */
		GAMMA(4),
		/**
		 * Calculate the Theta.
		 */
		THETA(5),
		/**
		 * Calculate the Vega.
		 */
		VEGA(6),
		/**
		 * Calculate the Rho.
		 */
		RHO(7),
		/**
		 * Calculate the intrinsic value of the option(call).
		 */
		INTRINSIC_VALUE(8),
		/**
		 * Calculate the premium.
		 */
		PREMIUM(9),
		/**
		 * Calculate the edge.
		 */
		EDGE(10);
		/**
		 * Internal code used to derive value.
		 */
		private int code;

        /**
         * Returns the request type code.
         *
         * @return the request type code
         */
        public int getCode() {
            return code;
        }

        /**
         * The code is passed unchanged to the native analyze calls as the request selector.
         */
        private OPT_ANALYTICS_REQUEST_TYPE(int code) {
            this.code = code;
        }
    }

    /**
     * Takes in the given arguments to calculate the theoretical option data using the Black- Scholes model.
     *
     * @param type              requested analytics to be returned(example:Delta,gamma etc)
     * @param stockBid          bid price of the stock.
     * @param stockAsk          ask price of the stock.
     * @param stockLast         previous close price of the stock.
     * @param optionBid         bid price of the option.
     * @param optionAsk         ask price of the option.
     * @param riskInterest      near term U.S. Treasury rate.
     * @param carry             cost to carry position, continuous compounding(can be dividend rate)
     * @param strike            strike price of the option
     * @param volatility        assumed volatility of the underlying security
     * @param daysToMaturity    number of days of the option contract to expiration
     * @param putCallIndicator  option type(a call or put option)
     * @param flags             market data flags(bit encoded as used in useable flag in quotes)
     * @throws GreeksException throws GreeksException
     * @return double option data
     */
    public static double calculateOptionBlackScholes(OPT_ANALYTICS_REQUEST_TYPE type, double stockBid, double stockAsk, double stockLast, double optionBid, double optionAsk, double riskInterest, double carry, double strike, double volatility, int daysToMaturity, PUT_CALL_INDICATOR putCallIndicator, int flags) throws GreeksException {
        if (GreeksUtil.log.isDebugEnabled()) {
            GreeksUtil.log.debug("Enter calculateOptionBlackScholes");
        }
        // Checked first so a null type gets its own error code instead of failing later at
        // type.getCode().
        if (type == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE);
        }
        if ((putCallIndicator == null) && ((type != OPT_ANALYTICS_REQUEST_TYPE.GAMMA) || (type != OPT_ANALYTICS_REQUEST_TYPE.VEGA) || (type != OPT_ANALYTICS_REQUEST_TYPE.IMPLIED_VOLATILITY) || (type != OPT_ANALYTICS_REQUEST_TYPE.EDGE))) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);
        }
        // The indicator's char code is narrowed to one byte to fit the native structure field; the
        // letters are ASCII, so the value is unchanged.
        DbcOptAnalyticsDataStructure optAnalyticsDataStructure = new DbcOptAnalyticsDataStructure(stockBid, stockAsk, stockLast, optionBid, optionAsk, riskInterest, carry, strike, volatility, daysToMaturity, (byte) putCallIndicator.getCode(), flags);
        DoubleByReference dOutput = new DoubleByReference();
        // The native call writes its result into dOutput and returns 0 on success; any other
        // status is reported as INVALID_INPUT.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptBlackScholes(type.getCode(), optAnalyticsDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            // A NaN result is returned as 0.0, so callers cannot tell it apart from a computed
            // zero.
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
            if (GreeksUtil.log.isDebugEnabled()) {
                GreeksUtil.log.debug("Exit calculateOptionBlackScholes with return value:" + ret);
            }
            return ret;
        }
        throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
    }

    /**
     * Takes in the given arguments to calculate the theoretical option data using the Binomial model.
     *
     * @param type               requested analytics to be returned(example:Delta,gamma etc)
     * @param stockBid           bid price of the stock
     * @param stockAsk           ask price of the stock
     * @param riskFreeInterest   risk-free rate
     * @param strike             strike price of the option
     * @param volatility         volatility of the option
     * @param daysToMaturity     time to expiration in days
     * @param steps              number of steps in the option tree
     * @param putCallIndicator   option type (a call or put option)
     * @param optionStyle        option style(EUROPEAN or AMERICAN)
     * @param numDividends       number of dividends
     * @param divData            array of DividendData with days to maturity, interest and dividend
     * @throws GreeksException throws GreeksException
     * @return double option data
     */
    public static double calculateOptionBinomial(OPT_ANALYTICS_REQUEST_TYPE type, double stockBid, double stockAsk, double riskFreeInterest, double strike, double volatility, int daysToMaturity, int steps, PUT_CALL_INDICATOR putCallIndicator, OPTION_STYLE optionStyle, int numDividends, DividendData[] divData) throws GreeksException {
        if (GreeksUtil.log.isDebugEnabled()) {
            GreeksUtil.log.debug("Enter calculateOptionBinomial");
        }
        if (type == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE);
        }
        // These four request types are refused for the binomial model before any native structure
        // is built.
        if ((type == OPT_ANALYTICS_REQUEST_TYPE.EDGE) || (type == OPT_ANALYTICS_REQUEST_TYPE.IMPLIED_VOLATILITY) || (type == OPT_ANALYTICS_REQUEST_TYPE.INTRINSIC_VALUE) || (type == OPT_ANALYTICS_REQUEST_TYPE.PREMIUM)) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.UNSUPPORTED_REQUEST_TYPE);
        }
        if ((putCallIndicator == null) && ((type != OPT_ANALYTICS_REQUEST_TYPE.GAMMA) || (type != OPT_ANALYTICS_REQUEST_TYPE.VEGA))) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);
        }
        // The style is required because its code is written into the native structure below.
        if (optionStyle == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_OPTION_STYLE);
        }
        DividendDataStructure[] divStructArr = new DividendDataStructure[DbcOptBinomialDataStructure.DIVIDEND_DATA_MAX_SIZE];

        // The array has the native layout's 12 slots. A null array, or one longer than 12 entries,
        // sends them empty; entries are never truncated. Null elements stay empty at the same
        // index, e.g. three inputs with the middle one null give {s0, empty, s2, empty...}.
        if ((divData != null) && (divData.length <= 12)) {
            for (int i = 0; i < divData.length; i++) {
                if (divData[i] != null) {
                    DividendDataStructure struct = new DividendDataStructure();
                    struct.setdDividend(divData[i].getDividend());
                    struct.setdInterest(divData[i].getInterest());
                    struct.setiDaysToMaturity(divData[i].getDaysToMaturity());
                    divStructArr[i] = struct;
                }
            }
        }

        // numDividends is passed as given and is not compared with the length of divStructArr.
        DbcOptBinomialDataStructure theBinomial = new DbcOptBinomialDataStructure(stockBid, stockAsk, riskFreeInterest, strike, volatility, daysToMaturity, steps, (byte) putCallIndicator.getCode(), (byte) optionStyle.getCode(), numDividends, divStructArr);

        DoubleByReference dOutput = new DoubleByReference();
        double ret = 0.0;
        // Same contract as the Black-Scholes call: status 0 means dOutput holds the result.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptBinomial(type.getCode(), theBinomial, dOutput);
        if (nRet == 0) {
            // NaN is mapped to 0.0 here too.
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
            if (GreeksUtil.log.isDebugEnabled()) {
                GreeksUtil.log.debug("Exit calculateOptionBinomial with ret value: " + ret);
            }
            return ret;
        }
        throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
    }

    /**
     * Takes in the following parameters for a weighted volatility calculation.
     *
     * @param stockBid          bid price of the stock.
     * @param stockAsk          ask price of the stock.
     * @param stockLast         previous close price of the stock.
     * @param optionBid         bid price of the option.
     * @param optionAsk         ask price of the option.
     * @param riskInterest      near term U.S. Treasury rate.
     * @param carry             cost to carry position, continuous compounding(can be dividend rate)
     * @param strike            strike price of the option
     * @param volatility        assumed volatility of the underlying security
     * @param daysToMaturity    number of days of the option contract to expiration
     * @param putCallIndicator  option type(a call or put option)
     * @param flags             market data flags(bit encoded as used in useable flag in quotes)
     * @throws GreeksException throws GreeksException
     * @return double volatility
     */
    public static double calculateInterpolatedWeightedAverageVolatility(double stockBid, double stockAsk, double stockLast, double optionBid, double optionAsk, double riskInterest, double carry, double strike, double volatility, int daysToMaturity, PUT_CALL_INDICATOR putCallIndicator, int flags) throws GreeksException {
        if (GreeksUtil.log.isDebugEnabled()) {
            GreeksUtil.log.debug("Enter calculateInterpolatedWeightedAverageVolatility");
        }
        if (putCallIndicator == null) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR);
        }
        // Flags must be positive, so NO_FLAG (0) is refused here, while
        // calculateOptionBlackScholes accepts any flags value.
        if (flags <= 0) {
            throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_FLAG_VALUE);
        }
        DbcOptAnalyticsDataStructure optAnalyticsDataStructure = new DbcOptAnalyticsDataStructure(stockBid, stockAsk, stockLast, optionBid, optionAsk, riskInterest, carry, strike, volatility, daysToMaturity, (byte) putCallIndicator.getCode(), flags);
        DoubleByReference dOutput = new DoubleByReference();
        // Status 0 means dOutput holds the volatility; any other status becomes INVALID_INPUT.
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptVolatilityInt(optAnalyticsDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            // NaN is mapped to 0.0 here too.
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
            if (GreeksUtil.log.isDebugEnabled()) {
                GreeksUtil.log.debug("Exit calculateInterpolatedWeightedAverageVolatility with return value:" + ret);
            }
            return ret;
        }
        throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
    }

    /**
     * Takes in data for calculating the rolling average of volatility.
     *
     * @param stockBid        bid price of the stock.
     * @param stockAsk        ask price of the stock.
     * @param riskInterest    near term U.S. Treasury rate.
     * @param daysToMaturity  number of days of the option contract to expiration
     * @param optData         the individual option data used to make the calculation.
     * @return double
     * @throws GreeksException throws GreeksException
     */
    public static double calculateRollingAverageVolatility(double stockBid, double stockAsk, double riskInterest, int daysToMaturity, VolatilityOptionData[] optData) throws GreeksException {
        if (GreeksUtil.log.isDebugEnabled()) {
            GreeksUtil.log.debug("Enter calculateRollingAverageVolatility");
        }
        VolOptDataStructure[] optStructArr = new VolOptDataStructure[DbcVolatilityDataStructure.VOLOPT_DATA_MAX_SIZE];
        // Same rule as the dividends, in the native layout's 6 slots: a null array, or more than 6
        // entries, sends them empty; null elements stay empty at their index.
        if ((optData != null) && (optData.length <= 6)) {
            for (int i = 0; i < optData.length; i++) {
                if (optData[i] != null) {
                    VolOptDataStructure struct = new VolOptDataStructure();
                    // The element's indicator is dereferenced here, so every non-null element
                    // needs one set.
                    struct.setcPutCallIndicator((byte) optData[i].getPutCallIndicator().getCode());
                    struct.setdOptionAsk(optData[i].getOptionAsk());
                    struct.setdOptionBid(optData[i].getOptionBid());
                    struct.setdStrike(optData[i].getStrike());
                    optStructArr[i] = struct;
                }
            }
        }

        DbcVolatilityDataStructure dbcVolatilityDataStructure = new DbcVolatilityDataStructure(stockBid, stockAsk, riskInterest, daysToMaturity, optStructArr);
        DoubleByReference dOutput = new DoubleByReference();
        int nRet = DbcAPI.dbcapi.DbcAnalyzeOptVolatility(dbcVolatilityDataStructure, dOutput);
        double ret = 0.0;
        if (nRet == 0) {
            // NaN is mapped to 0.0 here too.
            ret = Double.isNaN(dOutput.getValue()) ? 0.0 : dOutput.getValue();
            if (GreeksUtil.log.isDebugEnabled()) {
                GreeksUtil.log.debug("Exit calculateRollingAverageVolatility with return value:" + ret);
            }
            return ret;
        }
        throw new GreeksException(ErrorCodes.GREEKS_ERROR_CODES.INVALID_INPUT);
    }
}
