/*
 * Describes a market depth request as a symbol, integer source, type and filter codes, and a
 * use-default flag. It also supplies three enums that translate between those integer codes and
 * named constants. Each enum keeps its code in a private field and builds a static HashMap from
 * code to constant once, when the enum class initializes, so each static lookup method is a single
 * map read. Callers can pass getCode() of a chosen constant to the setters and turn a stored int
 * back into a constant with the enum's lookup. Any code missing from the map comes back as null.
 */
package com.caltarex.jstandard.beans.marketdepth;

import com.caltarex.jstandard.beans.TurnAroundAware;

import java.util.HashMap;
import java.util.Map;

public interface MarketDepthRequest extends TurnAroundAware {

    String getSymbol();

    void setSymbol(String symbol);

    int getSource();

    void setSource(int source);

    int getType();

    void setType(int type);

    int getFilter();

    void setFilter(int filter);

    boolean isUseDefault();

    void setUseDefault(boolean useDefault);

    /**
     * Each constant carries an explicit code rather than relying on its ordinal. DEFAULT is -1 and
     * the rest run from 1 to 5 with no 0, and reordering the constants does not change any code.
     */
    public enum eDEPTH_TYPE {
        DEFAULT(-1),
        ORDER_BOOK(1),
        BOOK_BY_PRICE(2),
        BOOK_BY_MARKET_PARTICIPANT(3),
        BOOK_BY_LEVEL(4),
        BOOK_BY_MARKET_PARTICIPANT_EXTENDED(5);

        private int code;
        private static final Map<Integer, eDEPTH_TYPE> mapping;

        static {
            mapping = new HashMap<Integer, eDEPTH_TYPE>();
            for (eDEPTH_TYPE type : eDEPTH_TYPE.values()) {
                mapping.put(type.code, type);
            }
        }

        public int getCode() {
            return code;
        }

        private eDEPTH_TYPE(int code) {
            this.code = code;
        }

        /**
         * The int is autoboxed to an Integer key. getType(0) or getType(6) finds no entry and
         * returns null, so callers must check the result before using it.
         */
        public static eDEPTH_TYPE getType(int type) {
            return mapping.get(type);
        }
    }

    public enum eDEPTH_FILTER {
        DEFAULT(-1),
        BOARDLOT_ONLY(1),
        ODDLOT_ONLY(2);

        private int code;
        private static final Map<Integer, eDEPTH_FILTER> mapping;

        static {
            mapping = new HashMap<Integer, eDEPTH_FILTER>();
            for (eDEPTH_FILTER type : eDEPTH_FILTER.values()) {
                mapping.put(type.code, type);
            }
        }

        public int getCode() {
            return code;
        }

        private eDEPTH_FILTER(int code) {
            this.code = code;
        }

        /**
         * Only -1, 1 and 2 resolve; any other value, such as 0, returns null.
         */
        public static eDEPTH_FILTER getFilter(int filter) {
            return mapping.get(filter);
        }
    }

    /**
     * Codes are contiguous from -1 to 135 with UNKNOWN at 0, so unlike the other two enums a
     * source of 0 resolves to a constant.
     */
    public enum eDEPTH_SOURCE {
        DEFAULT(-1),
        UNKNOWN(0),
        NASDAQ(1),
        NYSE(2),
        ARCA(3),
        PINKSHEET(4),
        BULLETIN_BOARD(5),
        CME(6),
        CBOT(7),
        NYMEX(8),
        COMEX(9),
        TSX(10),
        CL2(11),
        ATS_ALPHA(12),
        ATS_CHIX(13),
        ATS_PURE(14),
        ATS_OMEGA(15),
        TSX_CONSOLIDATED(16),
        ICE_US(17),
        ICE_INDICES(18),
        ICE_EUREX(19),
        EURONEXT_EQUITY(20),
        ENC(21),
        EIR(22),
        EEI(23),
        LON(24),
        BRA(25),
        LUX(26),
        ASF(27),
        SFE(28),
        KOR(29),
        KOQ(30),
        OSE(31),
        SHE(32),
        BOM(33),
        HNX(34),
        JAQ(35),
        DCE(36),
        LMM(37),
        LME(38),
        LMS(39),
        MIE(40),
        MIX(41),
        CYS(42),
        BUD(43),
        IDM(44),
        MIL(45),
        BIM(46),
        RTS(47),
        BVB(48),
        PRA(49),
        SWX(50),
        MIC(51),
        NAE(52),
        MAC(53),
        UKR(54),
        TAE(55),
        TAF(56),
        XET(57),
        XES(58),
        XIM(59),
        XUS(60),
        OSF(61),
        OMB(62),
        OMX(63),
        OMF(64),
        OFI(65),
        OMC(66),
        MEF(67),
        MRV(68),
        VIE(69),
        VFO(70),
        MIS(71),
        ATH(72),
        AHX(73),
        WAR(74),
        MTS(75),
        RTF(76),
        DUB(77),
        DT(78),
        BSP(79),
        SMA(80),
        MEX(81),
        BMF(82),
        NYL(83),
        MX(84),
        MXO(85),
        BT(86),
        ASX(87),
        ASO(88),
        NZX(89),
        TCM(90),
        TPX(91),
        TSE(92),
        TFX(93),
        OSM(94),
        OSO(95),
        SGX(96),
        SES(97),
        HKF(98),
        HKG(99),
        GTB(100),
        GTS(101),
        TAI(102),
        SHG(103),
        SET(104),
        BMD(105),
        KLS(106),
        PHS(107),
        NSF(108),
        NSE(109),
        BOA(110),
        BUR(111),
        BTE(112),
        JSE(113),
        TUR(114),
        OSL(115),
        OFX(116),
        CHX(117),
        LSIN(118),
        JKT(119),
        NAG(120),
        BOF(121),
        NSO(122),
        EDGA(123),
        EDGX(124),
        KSP(125),
        KSC(126),
        EQI(127),
        EQM(128),
        EGX(129),
        TIX(130),
        TLX(131),
        ESG(132),
        MSE(133),
        TSO(134),
        CN(135);


        private int code;
        private static final Map<Integer, eDEPTH_SOURCE> mapping;

        static {
            mapping = new HashMap<Integer, eDEPTH_SOURCE>();
            for (eDEPTH_SOURCE source : eDEPTH_SOURCE.values()) {
                mapping.put(source.code, source);
            }
        }

        public int getCode() {
            return code;
        }

        private eDEPTH_SOURCE(int code) {
            this.code = code;
        }

        /**
         * Returns null for any code outside -1..135, for example 136.
         */
        public static eDEPTH_SOURCE getSource(int source) {
            return mapping.get(source);
        }
    }
}
