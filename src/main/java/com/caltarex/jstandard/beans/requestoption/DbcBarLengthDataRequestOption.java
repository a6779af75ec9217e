/*
 * Intraday-history option that renders a bar length as "BAR_LENGTH=" followed by the count and a
 * one-letter period code. The constructor stores a BarLength built from the count and a
 * BAR_PERIOD, and getValue reads that object back each time it is called.
 */
package com.caltarex.jstandard.beans.requestoption;

import com.caltarex.jstandard.beans.AbstractTypeRequestOption;
import com.caltarex.jstandard.beans.RequestType;

@RequestType("HistoryIntraday")
public class DbcBarLengthDataRequestOption extends AbstractTypeRequestOption<DbcBarLengthDataRequestOption.BarLength> implements DbcIntradayRequestOption<String> {

    public DbcBarLengthDataRequestOption(int value, BAR_PERIOD period) {
        // BarLength is a non-static inner class, so building it needs this, which is not yet
        // available inside super(...). The parent therefore gets null and option is assigned on
        // the next line.
        super(null);
        option = new BarLength(value, period);
    }

    @Override
    public String getValue() {
        StringBuffer sb = new StringBuffer();
        if (option != null) {
            BarLength barLength = option;
            // A zero count yields an empty string. Examples: (5, DAY) gives "BAR_LENGTH=5D", (5,
            // null) gives "BAR_LENGTH=5", and (0, DAY) gives "".
            if (barLength != null && barLength.getValue() != 0) {
                String value = String.valueOf(barLength.getValue());
                sb.append("BAR_LENGTH=" + value);
                if(barLength.getPeriod() != null) {
                    sb.append(barLength.getPeriod().toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each constant overrides toString with its one-letter code, and getValue appends that code
     * directly after the count.
     */
    public enum BAR_PERIOD {
        SECOND {
            @Override
            public String toString() {
                return "S";
            }
        },
        DAY {
            @Override
            public String toString() {
                return "D";
            }
        },
        WEEK {
            @Override
            public String toString() {
                return "W";
            }
        },
        MONTH {
            @Override
            public String toString() {
                return  "M";
            }
        },
        QUARTER {
            @Override
            public String toString() {
                return "Q";
            }
        },
        YEAR {
            @Override
            public String toString() {
                return "Y";
            }
        }
    }

    @Override
    public String toString() {
        // Calls getValue, so the text shows both the stored BarLength and its rendered form.
        return "DbcBarLengthDataRequestOption [option=" + option
                + ", getValue()=" + getValue() + "]";
    }

    /**
     * Holds the count and period; the setters let both change after construction, and getValue
     * always reads the current values.
     */
    protected class BarLength {
        private int value;
        private BAR_PERIOD period;

        public BarLength(int value, BAR_PERIOD period) {
            this.value = value;
            this.period = period;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public BAR_PERIOD getPeriod() {
            return period;
        }

        public void setPeriod(BAR_PERIOD period) {
            this.period = period;
        }

        @Override
        public String toString() {
            return "BarLength [value=" + value + ", period=" + period + "]";
        }

    }
}
