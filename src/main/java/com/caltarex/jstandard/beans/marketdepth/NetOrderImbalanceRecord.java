/*
 * Read-only view of a net order imbalance entry: a symbol, an imbalance side, several reference
 * and clearing prices, paired and imbalance share counts, a time and three enum-typed indicators.
 * The nested enums turn raw int or char values into constants with explicit if-else chains rather
 * than maps. Each returns null for any input it does not list.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.util.Date;

public interface NetOrderImbalanceRecord {

    eIMABALNCE_SIDE getImbalanceSide();

    String getSymbol();

    double getCurrRefPrice();

    double getFarIndClearPrice();

    double getNearIndClearPrice();

    double getShortSaleRestrictFillPrice();

    int getNumSharesPaired();

    int getNumSharesImb();

    public enum eIMABALNCE_SIDE {
        eIMBALANCE_SIDE_BID,
        eIMBALANCE_SIDE_ASK,
        eIMBALANCE_SIDE_NOIMB,
        eIMBALANCE_SIDE_NOCLOSE_ORDER;

        /**
         * Maps 0 to BID, 1 to ASK, 2 to NOIMB and 3 to NOCLOSE_ORDER, which matches declaration
         * order today. The chain is fixed, though, and would not follow a reordering of the
         * constants; -1 or 4 returns null.
         */
        public static eIMABALNCE_SIDE getSide(int type) {
            if (type == 0)
                return eIMBALANCE_SIDE_BID;
            else if (type == 1)
                return eIMBALANCE_SIDE_ASK;
            else if (type == 2)
                return eIMBALANCE_SIDE_NOIMB;
            else if (type == 3)
                return eIMBALANCE_SIDE_NOCLOSE_ORDER;
            return null;
        }
    }

    NO_IND_CLEAR_PRICE getNoIndClearPrice();

    public enum NO_IND_CLEAR_PRICE {
        A, B, SPACE;

        /**
         * Comparison is case-sensitive, so 'a' returns null, while a space character maps to
         * SPACE.
         */
        public static NO_IND_CLEAR_PRICE getNoIndClearPrice(char noIndClearPrice) {
            if (noIndClearPrice == 'A')
                return A;
            else if (noIndClearPrice == 'B')
                return B;
            else if (noIndClearPrice == ' ')
                return SPACE;

            return null;
        }
    }

    PRICE_VAR_INDICATOR getPriceVarIndicator();

    public enum PRICE_VAR_INDICATOR {
        L, ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, A, B, C, SPACE;

        /**
         * The digits '1' to '9' map to ONE through NINE; '0', lower-case letters and any other
         * character return null.
         */
        public static PRICE_VAR_INDICATOR getPriceVarIndicator(char priceVarIndicator) {
            if (priceVarIndicator == 'L')
                return L;
            else if (priceVarIndicator == '1')
                return ONE;
            else if (priceVarIndicator == '2')
                return TWO;
            else if (priceVarIndicator == '3')
                return THREE;
            else if (priceVarIndicator == '4')
                return FOUR;
            else if (priceVarIndicator == '5')
                return FIVE;
            else if (priceVarIndicator == '6')
                return SIX;
            else if (priceVarIndicator == '7')
                return SEVEN;
            else if (priceVarIndicator == '8')
                return EIGHT;
            else if (priceVarIndicator == '9')
                return NINE;
            else if (priceVarIndicator == 'A')
                return A;
            else if (priceVarIndicator == 'B')
                return B;
            else if (priceVarIndicator == 'C')
                return C;
            else if (priceVarIndicator == ' ')
                return SPACE;

            return null;
        }
    }

    Date getTime();

    double getReservedPrice();
}
