/*
 * Holds the numeric, character and string constants used to read and write the binary data
 * protocol: header and buffer sizes, record type and category codes, field lengths, bit masks for
 * short-format bytes, change flags for cid fields, message field flags, command names and the
 * symbol coder characters. There is no behaviour here; callers compare raw values against these
 * constants, or build flag words with bitwise OR and test them with AND. Several groups reuse the
 * same numbers, so a value only has meaning together with the field it was read from.
 */
package com.caltarex.jstandard.jna.constants;

public abstract class DbcbinAPICodes {

    public static final int MAXSERVERSYMBOLLENGTH = 256;

    //Binary protocol
    public static final int DBCHEADER = 0x5555;
    public static final String CF_DBC_BINARY = "DBCBINARY";
    public static final int MAXBUF_LRT = 32768;

    //delivery qualifiers
    public static final int QUAL_EXPIRED = 7;
    public static final int QUAL_DELETE = 21;

    //additional field lengths
    public static final int EXG_LEN = 4;
    public static final int STATUS_LEN = 6;
    public static final int SERVICE_LEN = 2;
    public static final int TICK_LEN = 4;
    public static final int MSTATUS_LEN = 8;
    public static final int MAX_CUSIP = 12;
    public static final int MAX_UNDERLYING = 6;  //used in category data record

    //additional data records
    public static final int TYPE_GENERALLONG = 1;
    public static final int TYPE_GENERALFLOAT = 2;
    public static final int TYPE_FUNDLONG = 3;
    public static final int TYPE_FUNDFLOAT = 4;
    public static final int TYPE_GAINERLONG = 5;
    public static final int TYPE_GAINERFLOAT = 6;
    public static final int TYPE_MESSAGE = 7;
    public static final int TYPE_HEADLINELONG = 8;
    public static final int TYPE_NALERTLONG = 9;
    public static final int TYPE_INTERNATIONALLONG = 10;
    public static final int TYPE_INTERNATIONALFLOAT = 11;
    /**
     * The daily, tick, pulse and pass record types start new blocks at 20, 30, 51 and 100, so the
     * type codes are not contiguous. A lookup table indexed by type would need 103 slots, most of
     * them empty, and a range test such as 1 to 11 covers only the first block.
     */
    public static final int TYPE_DAILYGENERALLONG = 20;
    public static final int TYPE_DAILYGENERALFLOAT = 21;
    public static final int TYPE_DAILYFUNDLONG = 22;
    public static final int TYPE_DAILYFUNDFLOAT = 23;
    public static final int TYPE_TICKGENERALLONG = 30;
    public static final int TYPE_TICKGENERALFLOAT = 31;
    public static final int TYPE_TICKFUNDLONG = 32;
    public static final int TYPE_TICKFUNDFLOAT = 33;
    public static final int TYPE_GENERALLONGPULSE = 51;
    public static final int TYPE_FUNDLONGPULSE = 52;
    public static final int TYPE_INTERNATIONALLONGPULSE = 53;
    public static final int TYPE_PASS = 100; //used to support user initiated sending of categories
    public static final int TYPE_THELAST = 101;
    public static final int TYPE_THELASTPULSE = 102;

    //data category codes
    public static final int CATEGORY_STOCK = 66;
    public static final int CATEGORY_FUTURE = 72;
    public static final int CATEGORY_FUTUREOPTION = 73;
    public static final int CATEGORY_CURRENCYOPTION = 74;
    public static final int CATEGORY_STOCKOPTION = 71;
    public static final int CATEGORY_INDICE = 65;
    public static final int CATEGORY_MUTUALFUND = 75;
    public static final int CATEGORY_MONEYFUND = 76;
    public static final int CATEGORY_GAINER = 85;
    public static final int CATEGORY_HEADLINE = 86;
    public static final int CATEGORY_MESSAGE = 49;
    public static final int CATEGORY_NALERT = 77;
    public static final int CATEGORY_DAILY = 50;
    public static final int CATEGORY_DAILYFUND = 51;
    /**
     * Three pairs of category codes share a value: TICK and BINHEADER are both 52, TICKFUND and
     * DELIVERY are both 53, and PASS and ASCIIROS are both 54. A Java switch over these constants
     * cannot list both members of a pair as cases, so which meaning applies depends on where the
     * byte was read.
     */
    public static final int CATEGORY_TICK = 52;
    public static final int CATEGORY_TICKFUND = 53;
    public static final int CATEGORY_QUESTION = 63;
    public static final int CATEGORY_PASS = 54;
    public static final int CATEGORY_NSTOCK = 56;
    public static final int CATEGORY_NINE = 57;
    public static final int CATEGORY_FILE = 70;
    public static final int CATEGORY_FORWARD = 87;
    public static final int CATEGORY_CIDR = 88;
    public static final int CATEGORY_SPREAD = 89;
    public static final int CATEGORY_INFO = 90;
    public static final int CATEGORY_ASCIIROS = 54;
    public static final int CATEGORY_BINARYROS = 55;
    public static final int CATEGORY_DELIVERY = 53;
    public static final int CATEGORY_WRAPPER = 42;
    public static final int CATEGORY_BINHEADER = 52;
    public static final int CATEGORY_STAT = 94;
    public static final int CATEGORY_ACTION = 95;
    public static final int CATEGORY_PING = 80;
    public static final int CATEGORY_MAGICNUM = 35;
    public static final int CATEGORY_DATASET = 68;

    //priority codesC(H+(category-SPEC-X))
    public static final int SUBCATEGORY_CASHENERGY = 67;
    /**
     * Every subcategory value except CASHENERGY also appears among the CATEGORY codes. For
     * example, 72 is both CATEGORY_FUTURE and SUBCATEGORY_FUTURE, and 70 is both CATEGORY_FILE and
     * SUBCATEGORY_FX, so a byte reads as a priority code only from its own position.
     */
    public static final int SUBCATEGORY_FX = 70;
    public static final int SUBCATEGORY_GB = 71;
    public static final int SUBCATEGORY_FUTURE = 72;
    public static final int SUBCATEGORY_FUTUREOPTION = 73;
    public static final int SUBCATEGORY_CURRENCYOPTION = 74;
    public static final int SUBCATEGORY_HK = 75;
    public static final int SUBCATEGORY_BOND = 89;

    public static final int SUBCATEGORY_FUNDAMENTAL = 88; //'X'
    public static final int SUBCATEGORY_INTERNATIONAL = 90; //'Z'

    // ros nodata codes
    public static final int NODATA_NODATA = 0;
    /**
     * The no-data reasons run from 0 to 4 without gaps, so any value above NODATA_UNKERROR lies
     * outside the set defined here.
     */
    public static final int NODATA_NOSERVERDATA = 1;
    public static final int NODATA_NOTENT = 2;
    public static final int NODATA_ERROR = 3;
    public static final int NODATA_UNKERROR = 4;

    // masks for the first two bits  in long format
    public static final int BINSHORT_EXG_MASK = 128 | 64;
    /**
     * NASDAQ equals BINSHORT_EXG_MASK (192), so after masking: both top bits set means NASDAQ,
     * only 128 means NYSE, only 64 means AMEX, and neither bit matches none of these. For example,
     * 0xC5 & 192 gives 192.
     */
    public static final int BINSHORT_EXG_NASDAQ = 128 | 64;
    public static final int BINSHORT_EXG_NYSE = 128;
    public static final int BINSHORT_EXG_AMEX = 64;
    /**
     * OPRA uses the same value 192 as NASDAQ, so these two bits alone cannot tell the two apart.
     */
    public static final int BINSHORT_EXG_OPRA = 128 | 64;
    /**
     * The invalidate flags reuse the NYSE and AMEX bit values 128 and 64, so the reading depends
     * on which format the byte is decoded as.
     */
    public static final int BINSHORT_INVALIDATE_TRADE = 128;
    public static final int BINSHORT_INVALIDATE_BIDASK = 64;

    // general purpose masks
    public static final int BINSHORT_BASE_MASK = 63;
    /**
     * The top three bits (224) mark which of trade, bid and ask follow, and the low five bits (31)
     * hold a length. For byte 0xA5 (165), 165 & 224 is 160, which is TRADE | ASK, and 165 & 31 is
     * 5. BINSHORT_BASE_MASK keeps the low six bits, so it includes the ask bit 32.
     */
    public static final int BINSHORT_BITMAP_MASK = 128 | 64 | 32;
    public static final int BINSHORT_LENGTH_MASK = 32 - 1;
    public static final int BINSHORT_BITMAP_TRADE = 128;
    public static final int BINSHORT_BITMAP_BID = 64;
    public static final int BINSHORT_BITMAP_ASK = 32;

    public static final int CIDPRICEFIELD_MAX_QUAL = 2;
    public static final int SDFIELDDATA_MAX_QUAL = 4;
    public static final int VDFIELDDATA_MAX_QUAL = 2;
    public static final int CIDFIELD_MAX_QUAL = 4;
    public static final int CIDFIELD_MAX_EXG = 4;
    public static final int CIDFIELD_MAX_SECQUAL = 4;
    public static final int CIDFIELD_MAX_VOLQUAL = 2;

    //flags to indicate which field [value] has changed
    public static final int CIDFIELD_VALUE = 0x0001;
    public static final int CIDFIELD_SIZE = 0x0002;
    /**
     * The field and UPD change-flag groups reuse the same low bits with different meanings. 0x0004
     * is CIDFIELD_CID here but CIDFIELD_UPD_QUAL there, and 0x0008 is CIDFIELD_QUAL here but
     * CIDFIELD_UPD_VOLQUAL there, so a mask must be tested only against its own group.
     */
    public static final int CIDFIELD_CID = 0x0004;
    public static final int CIDFIELD_QUAL = 0x0008;
    public static final int CIDFIELD_EXG = 0x0010;					//exchange has changed. 

    //flags to indicate which field [value] has changed
    public static final int CIDFIELD_UPD_VALUE = 0x0001;
    /**
     * The UPD flags take one bit each from 0x0001 to 0x0200, ten bits in all. For example, a value
     * change plus a time change gives 0x0101.
     */
    public static final int CIDFIELD_UPD_SIZE = 0x0002;
    public static final int CIDFIELD_UPD_QUAL = 0x0004;
    public static final int CIDFIELD_UPD_VOLQUAL = 0x0008;
    public static final int CIDFIELD_UPD_EXG = 0x0010;					//exchange has changed. 
    public static final int CIDFIELD_UPD_RT = 0x0020;
    public static final int CIDFIELD_UPD_IV = 0x0040;		//Implied volatility field.
    public static final int CIDFIELD_UPD_UNPRICED = 0x0080;		//UNPRICED field is different.
    public static final int CIDFIELD_UPD_TIME = 0x0100;		//Time field is different.
    public static final int CIDFIELD_UPD_CID = 0x0200;		//we have a new cid for the exchange

    /**
     * These record-state flags take the low five bits and form a group separate from the field
     * change flags, even though the values repeat.
     */
    public static final int CIDDATA_FLAGS_CIDCURRENT = 0x0001;			//if the value was sent after initial snapshot
    public static final int CIDDATA_FLAGS_SECQUAL = 0x0002;			//secondary qualifier has been set
    public static final int CIDDATA_FLAGS_RT = 0x0004;			//we have a RT message. 
    public static final int CIDDATA_FLAGS_SHORT = 0x0008;			//Short format has been sent.
    public static final int CIDDATA_FLAGS_UNKSEQUENCE = 0x0010;			//data group has a unknown sequence number.

    //updates for cidrecords for Database access
    public static final int CIDFIELD_DB_PRICE = 0x0001;									//MAY NOT NEED
    public static final int CIDFIELD_DB_SIZE = 0x0002;									//MAY NOT NEED
    public static final int CIDFIELD_DB_EXG = 0x0004;									//MAY NOT NEED
    public static final int CIDFIELD_DB_TIME = 0x0008;									//MAY NOT NEED
    /**
     * The database flags are another group on the same low bits, with QUAL at 0x0010, the bit
     * CIDFIELD_EXG uses.
     */
    public static final int CIDFIELD_DB_QUAL = 0x0010;
    public static final int CIDFIELD_DB_CID = 0x0020;
    public static final int CIDFIELD_DB_BEACON = 0x0040;		//Only a server beacon update has happened
    public static final int CIDFIELD_DB_OR = 0x0080;

    /**
     * The message flags are single bits from 31 down to 25, so any combination can be OR'd into
     * one int without overlap. As a Java int, 0x80000000 is negative (Integer.MIN_VALUE), so test
     * it as (flags & MESSAGE_TYPE) != 0, never with a greater-than-zero check.
     */
    public static final int MESSAGE_TYPE = 0x80000000;
    public static final int MESSAGE_ID = 0x40000000;
    public static final int MESSAGE_MESSAGE = 0x20000000;
    public static final int MESSAGE_ARG1 = 0x10000000;
    public static final int MESSAGE_ARG2 = 0x8000000;
    public static final int MESSAGE_ARG3 = 0x4000000;
    public static final int MESSAGE_ARG4 = 0x2000000;

    public static final int MESSAGE_ARG3_TIMEOFFSET = 1; /* Allowed Values for MESSAGE_ARG3 */

    public static final String ROSCOMMAND_U = "ROSCOMMAND_U";
    public static final String ROSCOMMAND_IDS = "ROSCOMMAND_IDS";
    /**
     * The stored text does not always match the field name: PERFORMANCE holds ROSCOMMAND_PERFORM,
     * REMOTEDIR holds ROSCOMMAND_REMOTE, and the profile commands use short suffixes.
     */
    public static final String ROSCOMMAND_PERFORMANCE = "ROSCOMMAND_PERFORM";
    public static final String ROSCOMMAND_GLOBALS  = "ROSCOMMAND_GLOBALS";
    public static final String ROSCOMMAND_REMOTEDIR = "ROSCOMMAND_REMOTE";
    
    public static final String ROSCOMMAND_NEWS_PROFILE = "ROSCOMMAND_NP";
    public static final String ROSCOMMAND_TICK_PROFILE = "ROSCOMMAND_TP";
    /**
     * Some command strings are prefixes of others: ROSCOMMAND_OP of ROSCOMMAND_OPU and
     * ROSCOMMAND_OPT, and ROSCOMMAND_NP of ROSCOMMAND_NPU. Matching with startsWith would
     * therefore confuse them; equals keeps them apart.
     */
    public static final String ROSCOMMAND_OTHER_PROFILE = "ROSCOMMAND_OP";
    public static final String ROSCOMMAND_NEWS_PROFILEUSER = "ROSCOMMAND_NPU";
    public static final String ROSCOMMAND_TICK_PROFILEUSER = "ROSCOMMAND_TPU";
    public static final String ROSCOMMAND_OTHER_PROFILEUSER = "ROSCOMMAND_OPU";
    public static final String ROSCOMMAND_HIST_PROFILE = "ROSCOMMAND_HP";
    public static final String ROSCOMMAND_HIST_PROFILEUSER = "ROSCOMMAND_HPU";

    public static final String ROSCOMMAND_CLOSE = "ROSCOMMAND_CLOSE";
    public static final String ROSCOMMAND_AMCLOSE = "ROSCOMMAND_AMCLOSE";
    public static final String ROSCOMMAND_INFO = "ROSCOMMAND_INFO";	
    public static final String ROSCOMMAND_DEFAULT = "ROSCOMMAND_DEFAULT";	
    public static final String ROSCOMMAND_OPT = "ROSCOMMAND_OPT";
    public static final String ROSCOMMAND_STORY = "ROSCOMMAND_STORY";	
    public static final String ROSCOMMAND_ACTION = "ROSCOMMAND_ACTION";	

    public static final String ROSCOMMAND_SNAP	= "ROSCOMMAND_SNAP";
    public static final String ROSCOMMAND_SYM = "ROSCOMMAND_SYM";	///< language dependent symbology stored in the database	
    public static final String ROSCOMMAND_SET = "ROSCOMMAND_SET";	///< capella connect setting feature. 

    public static final String DBC_NOSYMBOL = "NOSYMBOL";
    
    /**
     * ROSFORMT occupies bit 31, so when it is set the int is negative. The other ROS flags use bit
     * 30 and bits 16 down to 7.
     */
    public static final int ROSFORMT = 0x80000000;              //whether this is ROS or Handshakeformat
    public static final int ROSTRADINGHALTED = 0x40000000;      //if tradeing in this security has been halted 
    public static final int ROSPREMARKETQUOTE = (1<<16);
    public static final int ROSPREMARKET = (1<<15);                   // this is a premarket quote
    public static final int ROSUNPRICEDBID = (1<<14);
    public static final int ROSUNPRICEDASK = (1<<13);
    public static final int ROSBIDWANTED = (1<<12);                    // bid size top of book was indicated price.
    public static final int ROSASKWANTED = (1<<11);                    // ew wants a price from the big boyz 
    public static final int ROSDELETE = (1<<10);                      // general purpose delete.  symbol should expired or already deleted. 
    public static final int ROSTICKINELIGIBLE = (1<<9);
    public static final int ROSDAILYHISTINELIGIBLE = (1<<8);
    public static final int ROSQUALIFIEDTRADE = (1<<7);                // include in final trade volume
    
    
    /**
     * The WROS flags use bits 0 to 6 and 17 to 20, none of the ROS positions, so ROS and WROS
     * flags can be OR'd into one int without collision.
     */
    public static final int WROSPREMARKETLASTFORMT = (1<<0);
    public static final int WROSPREMARKETBID = (1<<1);
    public static final int WROSPREMARKETASK = (1<<2);
    public static final int WROSCLEAROPENR1     = (1<<3);
    public static final int WROSCLEAROPENR2     = (1<<4);
    public static final int WROSCLEARCLOSER1    = (1<<5);
    public static final int WROSCLEARCLOSER2    = (1<<6);
    
    public static final int WROSCLEAROPEN = (1<<17);
    public static final int WROSCLEARCLOSE = (1<<18);
    public static final int WROSCLEARBIDSIZE = (1<<19);
    public static final int WROSCLEARASKSIZE = (1<<20);
    
    
    // Binary Symbols
/* OPT Expiration Type */
    public static final char BCX10K		= 'a';  	/* 108 bits  */
    /**
     * The lowercase codes run from 'a' to 's' and then 'w' to '|', skipping 't', 'u' and 'v'. Each
     * uppercase CBC code below is its lowercase partner minus 32; for example, BC10K is 'o' (111)
     * and CBC10K is 'O' (79).
     */
    public static final char BCX1K		= 'b'; 		/* 78 bits   */
    public static final char BCX100		= 'c'; 		/* 106 bits  */
    public static final char BCX10		= 'd'; 		/* 71 bits   */
    public static final char BC1			= 'e'; 		/* 45 bits   */
    public static final char BC2			= 'f'; 		/* 100 bits  */
    public static final char BC4			= 'g'; 		/* 93 bits   */
    public static final char BC8			= 'h'; 		/* 86 bits   */
    public static final char BC10		= 'i'; 		/* 78 bits   */
    public static final char BC16		= 'j'; 		/* 71 bits   */
    public static final char BC32		= 'k'; 		/* 63 bits   */
    public static final char BC64		= 'l'; 		/* 56 bits   */
    public static final char BC100		= 'm'; 		/* 49 bits   */
    public static final char BC1K		= 'n'; 		/* 22 bits   */
    public static final char BC10K		= 'o'; 		/* 15 bits   */
    public static final char BC100K		= 'p'; 		/* 7 bits	 */
/* RC Continues */
    public static final char BC128		= 'q'; 		/* 22 bits   */
    public static final char BC256		= 'r';
    public static final char BC320		= 's';
    public static final char BC1M		= 'w'; 		/* 12 bits   */
    public static final char BC10M		= 'x';  	/* 3 bits	 */
    public static final char BC100M		= 'y'; 		/* 1 bits	 */
    public static final char BC1B		= 'z'; 		/* 1 bits	 */
    public static final char BC512		= '{'; 		/* 18 bits   */
    public static final char BC1024		= '|'; /* 8 bits	 */

/* OPT Expiration Type */
    public static final char CBCX10K		= 'A';
    public static final char CBCX1K		= 'B';
    public static final char CBCX100		= 'C';
    public static final char CBCX10		= 'D';
    public static final char CBC1		= 'E';
    public static final char CBC2		= 'F';
    public static final char CBC4		= 'G';
    public static final char CBC8		= 'H';
    public static final char CBC10		= 'I';
    public static final char CBC16		= 'J';
    public static final char CBC32		= 'K';
    public static final char CBC64		= 'L';
    public static final char CBC100		= 'M';
    public static final char CBC1K		= 'N';
    public static final char CBC10K		= 'O';
    public static final char CBC100K		= 'P';
/* past this point is the recor coder */
    public static final char CBC128		= 'Q';
    public static final char CBC256		= 'R';
    public static final char CBC320		= 'S';
    /**
     * CBC3200 ('U') and CBC640 ('V') have no lowercase partner, and BC512 ('{') and BC1024 ('|')
     * have no uppercase one, so switching case does not convert these four.
     */
    public static final char CBC3200		= 'U';	// 9 bytes
    public static final char CBC640		= 'V';	// 9 bytes
    public static final char CBC1M		= 'W';
    public static final char CBC10M		= 'X';
    public static final char CBC100M		= 'Y';
    public static final char CBC1B		= 'Z';
    
    
    
}
