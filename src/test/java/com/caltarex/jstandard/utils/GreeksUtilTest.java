package com.caltarex.jstandard.utils;

import com.caltarex.jstandard.exception.ErrorCodes.GREEKS_ERROR_CODES;
import com.caltarex.jstandard.exception.GreeksException;
import com.caltarex.jstandard.utils.GreeksUtil.OPTION_STYLE;
import com.caltarex.jstandard.utils.GreeksUtil.OPT_ANALYTICS_REQUEST_TYPE;
import com.caltarex.jstandard.utils.GreeksUtil.PUT_CALL_INDICATOR;

import org.junit.Test;

import static com.caltarex.jstandard.utils.GreeksUtil.OPT_ANALYTICS_REQUEST_TYPE.*;
import static com.caltarex.jstandard.utils.GreeksUtil.PUT_CALL_INDICATOR.CALL;
import static com.caltarex.jstandard.utils.GreeksUtil.PUT_CALL_INDICATOR.PUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The option analytics against values worked out by hand: S = K = 100, r = 5 %, one year
 * (365 days). Black-Scholes at 20 % volatility: call 10.450584, put 5.573526; at 30 %: call
 * 14.231255.
 */
public class GreeksUtilTest {

    private static final double CALL_20 = 10.450583572185565, PUT_20 = 5.573526022256971, CALL_30 = 14.231254785985819;

    /** Black-Scholes on the last price 100 (flags 0), the option quoted at bid/ask. */
    private static double bs(OPT_ANALYTICS_REQUEST_TYPE type, PUT_CALL_INDICATOR pc, double carry, double bid, double ask) throws GreeksException {
        return GreeksUtil.calculateOptionBlackScholes(type, 0, 0, 100, bid, ask, 0.05, carry, 100, 0.2, 365, pc, 0);
    }

    private static double binomial(OPT_ANALYTICS_REQUEST_TYPE type, PUT_CALL_INDICATOR pc, OPTION_STYLE style, double vol, int steps, DividendData... dividends) throws GreeksException {
        return GreeksUtil.calculateOptionBinomial(type, 100, 100, 0.05, 100, vol, 365, steps, pc, style, dividends.length, dividends);
    }

    @Test
    public void blackScholesGivesTheTextbookValueAndGreeks() throws Exception {
        assertEquals(CALL_20, bs(THEORETICAL_VALUE, CALL, 0, 0, 0), 1e-9);
        assertEquals(0.636831, bs(DELTA, CALL, 0, 0, 0), 1e-6);
        assertEquals(0.018762, bs(GAMMA, CALL, 0, 0, 0), 1e-6);
        assertEquals(-6.414028, bs(THETA, CALL, 0, 0, 0), 1e-6);
        assertEquals(37.524035, bs(VEGA, PUT, 0, 0, 0), 1e-6);
        assertEquals(53.232482, bs(RHO, CALL, 0, 0, 0), 1e-6);
        assertEquals(PUT_20, bs(THEORETICAL_VALUE, PUT, 0, 0, 0), 1e-9);
        assertEquals(-0.363169, bs(DELTA, PUT, 0, 0, 0), 1e-6);
        assertEquals(-1.657880, bs(THETA, PUT, 0, 0, 0), 1e-6);
        assertEquals(-41.890461, bs(RHO, PUT, 0, 0, 0), 1e-6);
        // The carry is a continuous yield: put-call parity C - P = S e^-qT - K e^-rT.
        assertEquals(100 * Math.exp(-0.03) - 100 * Math.exp(-0.05), bs(THEORETICAL_VALUE, CALL, 0.03, 0, 0) - bs(THEORETICAL_VALUE, PUT, 0.03, 0, 0), 1e-9);
    }

    @Test
    public void theFlagsChooseBidAskMiddleOrLast() throws Exception {
        double[] intrinsic = new double[4];
        for (int flags = 0; flags < 4; flags++)
            intrinsic[flags] = GreeksUtil.calculateOptionBlackScholes(INTRINSIC_VALUE, 99, 101, 105, 0, 0, 0.05, 0, 100, 0.2, 365, CALL, flags);
        assertEquals("last, bid, ask, middle", "[5.0, 0.0, 1.0, 0.0]", java.util.Arrays.toString(intrinsic));
        // The option at the middle of 10.30/10.60: premium over intrinsic value, edge of the theoretical value.
        assertEquals(10.45, GreeksUtil.calculateOptionBlackScholes(PREMIUM, 100, 100, 0, 10.3, 10.6, 0.05, 0, 100, 0.2, 365, CALL, 3), 1e-9);
        assertEquals(CALL_20 - 10.6, GreeksUtil.calculateOptionBlackScholes(EDGE, 100, 100, 0, 10.3, 10.6, 0.05, 0, 100, 0.2, 365, CALL, 2), 1e-9);
    }

    @Test
    public void impliedVolatilitiesAndTheirAverages() throws Exception {
        assertEquals(0.2, bs(IMPLIED_VOLATILITY, CALL, 0, CALL_20, CALL_20), 1e-9);
        assertEquals(0.2, GreeksUtil.calculateInterpolatedWeightedAverageVolatility(100, 100, 0, CALL_20, CALL_30, 0.05, 0, 100, 0.5, 365, CALL, 1), 1e-9);
        // Bid at 20 %, ask at 30 %: the average weighted by the vegas S n(d1) sqrt(T).
        double vega20 = 100 * pdf(0.35), vega30 = 100 * pdf(0.05 / 0.3 + 0.15);
        assertEquals((0.2 * vega20 + 0.3 * vega30) / (vega20 + vega30),
                GreeksUtil.calculateInterpolatedWeightedAverageVolatility(100, 100, 0, CALL_20, CALL_30, 0.05, 0, 100, 0.5, 365, CALL, 3), 1e-9);
        // The rolling average: the mean of each option's implied volatility, at the middle of its quotes.
        VolatilityOptionData[] options = { new VolatilityOptionData(CALL, CALL_20 - 0.1, CALL_20 + 0.1, 100),
                new VolatilityOptionData(PUT, PUT_20, PUT_20, 100), null, new VolatilityOptionData(CALL, CALL_30, CALL_30, 100) };
        assertEquals((0.2 + 0.2 + 0.3) / 3, GreeksUtil.calculateRollingAverageVolatility(99.5, 100.5, 0.05, 365, options), 1e-9);
    }

    private static double pdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    @Test
    public void binomialTree() throws Exception {
        // Two steps by hand, 30 %: the American put is exercised at the lower node of step 1.
        double dt = 0.5, u = Math.exp(0.3 * Math.sqrt(dt)), p = (Math.exp(0.05 * dt) - 1 / u) / (u - 1 / u), disc = Math.exp(-0.05 * dt);
        double down = Math.max(disc * (1 - p) * (100 - 100 / (u * u)), 100 - 100 / u);
        assertEquals(disc * (1 - p) * down, binomial(THEORETICAL_VALUE, PUT, OPTION_STYLE.AMERICAN, 0.3, 2), 1e-9);
        // Many steps: the European values approach Black-Scholes, the American put is worth more,
        // the American call on a stock without dividends is not.
        double european = binomial(THEORETICAL_VALUE, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000);
        assertEquals(PUT_20, european, 0.005);
        // No dividend array at all goes out as the native layout's empty slots.
        assertEquals(european, GreeksUtil.calculateOptionBinomial(THEORETICAL_VALUE, 100, 100, 0.05, 100, 0.2, 365, 1000, PUT, OPTION_STYLE.EUROPEAN, 0, null), 1e-12);
        assertTrue(binomial(THEORETICAL_VALUE, PUT, OPTION_STYLE.AMERICAN, 0.2, 1000) > european + 0.4);
        assertEquals(binomial(THEORETICAL_VALUE, CALL, OPTION_STYLE.EUROPEAN, 0.2, 300), binomial(THEORETICAL_VALUE, CALL, OPTION_STYLE.AMERICAN, 0.2, 300), 1e-9);
        assertEquals(-0.363169, binomial(DELTA, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000), 0.001);
        assertEquals(0.018762, binomial(GAMMA, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000), 0.0002);
        assertEquals(-1.657880, binomial(THETA, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000), 0.02);
        assertEquals(37.524035, binomial(VEGA, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000), 0.1);
        assertEquals(-41.890461, binomial(RHO, PUT, OPTION_STYLE.EUROPEAN, 0.2, 1000), 0.05);
        // A dividend of 2 in 91 days, discounted at 5 %: Black-Scholes on 100 - 2 e^(-0.05 * 91/365) gives 9.229945.
        assertEquals(9.229945, binomial(THEORETICAL_VALUE, CALL, OPTION_STYLE.EUROPEAN, 0.2, 1000, new DividendData(91, 2, 0.05)), 0.005);
    }

    @Test
    public void binomialRefusesFourRequestTypes() {
        for (OPT_ANALYTICS_REQUEST_TYPE type : new OPT_ANALYTICS_REQUEST_TYPE[] { EDGE, IMPLIED_VOLATILITY, INTRINSIC_VALUE, PREMIUM })
            refused(GREEKS_ERROR_CODES.UNSUPPORTED_REQUEST_TYPE, () -> binomial(type, PUT, OPTION_STYLE.AMERICAN, 0.2, 10));
    }

    @Test
    public void inputChecks() {
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE, () -> bs(null, CALL, 0, 0, 0));
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_REQUEST_TYPE, () -> binomial(null, CALL, OPTION_STYLE.AMERICAN, 0.2, 10));
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR, () -> bs(GAMMA, null, 0, 0, 0));
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR, () -> binomial(VEGA, null, OPTION_STYLE.AMERICAN, 0.2, 10));
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_PUT_CALL_INDICATOR,
                () -> GreeksUtil.calculateInterpolatedWeightedAverageVolatility(100, 100, 0, 10, 11, 0.05, 0, 100, 0.2, 365, null, 3));
        refused(GREEKS_ERROR_CODES.INVALID_OR_NULL_OPTION_STYLE, () -> binomial(DELTA, CALL, null, 0.2, 10));
        refused(GREEKS_ERROR_CODES.INVALID_FLAG_VALUE,
                () -> GreeksUtil.calculateInterpolatedWeightedAverageVolatility(100, 100, 0, 10, 11, 0.05, 0, 100, 0.2, 365, CALL, 0));
        // What the native library can't compute: no days left, a price under the intrinsic value,
        // a gamma from a one-step tree, no bid or ask named, an option worth more than the stock, no options.
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> GreeksUtil.calculateOptionBlackScholes(DELTA, 0, 0, 100, 0, 0, 0.05, 0, 100, 0.2, 0, CALL, 0));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> GreeksUtil.calculateOptionBlackScholes(IMPLIED_VOLATILITY, 0, 0, 120, 10, 10, 0.05, 0, 100, 0.2, 365, CALL, 0));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> binomial(GAMMA, CALL, OPTION_STYLE.AMERICAN, 0.2, 1));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT,
                () -> GreeksUtil.calculateInterpolatedWeightedAverageVolatility(100, 100, 0, 10, 11, 0.05, 0, 100, 0.2, 365, CALL, 4));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> GreeksUtil.calculateRollingAverageVolatility(100, 100, 0.05, 365,
                new VolatilityOptionData[] { new VolatilityOptionData(CALL, 101, 102, 100) }));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> GreeksUtil.calculateRollingAverageVolatility(100, 100, 0.05, 365, new VolatilityOptionData[1]));
        refused(GREEKS_ERROR_CODES.INVALID_INPUT, () -> GreeksUtil.calculateRollingAverageVolatility(100, 100, 0.05, 365, null));
    }

    interface Calculation {
        double get() throws GreeksException;
    }

    private static void refused(GREEKS_ERROR_CODES code, Calculation calculation) {
        try {
            calculation.get();
            fail("no GreeksException " + code);
        } catch (GreeksException e) {
            assertEquals(code, e.getCode());
        }
    }
}
