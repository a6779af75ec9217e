package com.caltarex.jstandard.example;

import com.caltarex.jstandard.exception.GreeksException;
import com.caltarex.jstandard.utils.DividendData;
import com.caltarex.jstandard.utils.GreeksUtil;
import com.caltarex.jstandard.utils.GreeksUtil.OPTION_STYLE;
import com.caltarex.jstandard.utils.GreeksUtil.OPT_ANALYTICS_REQUEST_TYPE;
import com.caltarex.jstandard.utils.GreeksUtil.PUT_CALL_INDICATOR;
import com.caltarex.jstandard.utils.VolatilityOptionData;

/**
 * The example's jobs of this area (see README.md): the option analytics of GreeksUtil, computed
 * by the native library, with the arguments in the order of the method's parameters. TYPES is
 * "all" or a comma list of OPT_ANALYTICS_REQUEST_TYPE names; rates and volatilities are decimal
 * fractions (0.05 = 5 %), maturities in days.
 */
class GreeksJobs {

    static void run(String job, String[] a) throws Exception {
        switch (job) {
            // greeks-blackscholes TYPES stockBid stockAsk stockLast optionBid optionAsk riskInterest carry strike volatility days CALL|PUT flags
            case "greeks-blackscholes":
                for (OPT_ANALYTICS_REQUEST_TYPE type : types(a[0])) {
                    print("calculateOptionBlackScholes " + type, () -> GreeksUtil.calculateOptionBlackScholes(type, d(a[1]), d(a[2]), d(a[3]),
                            d(a[4]), d(a[5]), d(a[6]), d(a[7]), d(a[8]), d(a[9]), i(a[10]), putCall(a[11]), i(a[12])));
                }
                break;
            // greeks-binomial TYPES stockBid stockAsk riskFreeInterest strike volatility days steps CALL|PUT EUROPEAN|AMERICAN [days:dividend:interest...]
            case "greeks-binomial":
                DividendData[] dividends = new DividendData[a.length - 10];
                for (int n = 0; n < dividends.length; n++) {
                    String[] v = a[10 + n].split(":");
                    dividends[n] = new DividendData(i(v[0]), d(v[1]), d(v[2]));
                }
                for (OPT_ANALYTICS_REQUEST_TYPE type : types(a[0])) {
                    print("calculateOptionBinomial " + type, () -> GreeksUtil.calculateOptionBinomial(type, d(a[1]), d(a[2]), d(a[3]), d(a[4]),
                            d(a[5]), i(a[6]), i(a[7]), putCall(a[8]), OPTION_STYLE.valueOf(a[9].toUpperCase()), dividends.length, dividends));
                }
                break;
            // greeks-ivwav stockBid stockAsk stockLast optionBid optionAsk riskInterest carry strike volatility days CALL|PUT flags
            case "greeks-ivwav":
                print("calculateInterpolatedWeightedAverageVolatility", () -> GreeksUtil.calculateInterpolatedWeightedAverageVolatility(d(a[0]),
                        d(a[1]), d(a[2]), d(a[3]), d(a[4]), d(a[5]), d(a[6]), d(a[7]), d(a[8]), i(a[9]), putCall(a[10]), i(a[11])));
                break;
            // greeks-rolling stockBid stockAsk riskInterest days CALL|PUT:optionBid:optionAsk:strike...
            case "greeks-rolling":
                VolatilityOptionData[] options = new VolatilityOptionData[a.length - 4];
                for (int n = 0; n < options.length; n++) {
                    String[] v = a[4 + n].split(":");
                    options[n] = new VolatilityOptionData(putCall(v[0]), d(v[1]), d(v[2]), d(v[3]));
                }
                print("calculateRollingAverageVolatility", () -> GreeksUtil.calculateRollingAverageVolatility(d(a[0]), d(a[1]), d(a[2]), i(a[3]), options));
                break;
            default:
                throw new IllegalArgumentException("unknown job: " + job);
        }
    }

    interface Calculation {
        double get() throws GreeksException;
    }

    static void print(String what, Calculation calculation) {
        try {
            System.out.println(what + ": " + calculation.get());
        } catch (GreeksException e) {
            System.out.println(what + ": GreeksException " + e.getCode() + " (" + e.getMessage() + ")");
        }
    }

    static OPT_ANALYTICS_REQUEST_TYPE[] types(String names) {
        if (names.equalsIgnoreCase("all")) return OPT_ANALYTICS_REQUEST_TYPE.values();
        String[] split = names.split(",");
        OPT_ANALYTICS_REQUEST_TYPE[] types = new OPT_ANALYTICS_REQUEST_TYPE[split.length];
        for (int n = 0; n < split.length; n++) types[n] = OPT_ANALYTICS_REQUEST_TYPE.valueOf(split[n].toUpperCase());
        return types;
    }

    static PUT_CALL_INDICATOR putCall(String name) {
        return PUT_CALL_INDICATOR.valueOf(name.toUpperCase());
    }

    static double d(String value) {
        return Double.parseDouble(value);
    }

    static int i(String value) {
        return Integer.parseInt(value);
    }
}
