/*
 * Gathers the integer codes exchanged with a native market-data library through JNA: notification
 * event numbers, connection status values, server and connect flags, error and response codes,
 * field sizes, and masks for level 2, history, tick, depth and news data. The class is abstract
 * and declares only static final int fields, so it is never instantiated and holds no state. Some
 * groups are enumerations compared with ==, others are single-bit flags combined with | and tested
 * with &. Each field is a compile-time constant that javac copies into every class reading it, so
 * those classes must be recompiled after a value changes.
 */
package com.caltarex.jstandard.jna.constants;

/**
 * DBC API codes for FFI
 */
public abstract class DbcAPICodes {

	/** Build number for the corresponding DLL */
	public static final int DBCAPI_BUILD_NUMBER								= 195;
	
	/** Request type constants */
	public static final int DBCAPI_UNKNOWN_TYPE                 		   = -1;
	
	/** Event types for notifications */
	public static final int DBCAPI_NOTIFY_CONNECT               			= 0;
	/**
	 * With CONNECT at 0, these event numbers reuse the values 0 to 4 of the login status codes
	 * below, so an int means a notification only when the code knows it came from an event-type
	 * field.
	 */
	public static final int DBCAPI_NOTIFY_DISCONNECT            			= 1;	
	public static final int DBCAPI_NOTIFY_TIC_RESPONSE          			= 2;
	public static final int DBCAPI_NOTIFY_HIST_RESPONSE         			= 3;
	public static final int DBCAPI_NOTIFY_HIST_EOL             				= 4;
	public static final int DBCAPI_NOTIFY_ENTITLEMENTS      				= 5;
	public static final int DBCAPI_NOTIFY_TIC_RESPONSE_EX      				= 6;
	public static final int DBCAPI_NOTIFY_BAR_RESPONSE          			= 7;
	public static final int DBCAPI_NOTIFY_HEADLINE_RESPONSE    			    = 8;
	public static final int DBCAPI_NOTIFY_NEWS_EOL             				= 9;	
	public static final int DBCAPI_NOTIFY_STORY             				= 10;
	public static final int DBCAPI_NOTIFY_NEWS_KT_ADD             			= 11;	
	public static final int DBCAPI_NOTIFY_NEWS_KT_STOP             			= 12;
	public static final int DBCAPI_NOTIFY_LVL2_SYM_MESSAGE         			= 13;
	public static final int DBCAPI_NOTIFY_LVL2_CLOSE_MKT           			= 14;
	public static final int DBCAPI_NOTIFY_LVL2_RELOAD_MKT           		= 15;
	public static final int DBCAPI_NOTIFY_LVL2_STATUS           			= 16;
	public static final int DBCAPI_NOTIFY_LVL2_MMIDXREF           			= 17;
	public static final int DBCAPI_NOTIFY_LVL2_OPEN_MKT           			= 18;		
	/**
	 * Values 19 to 29 carry a DM prefix instead of NOTIFY but belong to the same event numbering,
	 * so a switch on event type lists them next to the NOTIFY codes.
	 */
	public static final int DBCAPI_DM_GENERALLONG               			= 19;
	public static final int DBCAPI_DM_GENERALFLOAT               			= 20;
	public static final int DBCAPI_DM_FUNDLONG                  			= 21;
	public static final int DBCAPI_DM_FUNDFLOAT                 			= 22;
	public static final int DBCAPI_DM_INTERNATIONALLONG          			= 23;
	public static final int DBCAPI_DM_INTERNATIONALFLOAT        			= 24;
	public static final int DBCAPI_DM_GAINERLONG               				= 25;
	public static final int DBCAPI_DM_GAINERFLOAT                			= 26;
	public static final int DBCAPI_DM_HEADLINELONG                			= 27;
	public static final int DBCAPI_DM_LRT                        			= 28;
	public static final int DBCAPI_DM_MESSAGE                    			= 29;
	/**
	 * Several events come in numbered variants, such as HEADLINE_RESPONSE at 8, 31, 46 and 72;
	 * each variant has its own value, so matching one does not match the others.
	 */
	public static final int DBCAPI_NOTIFY_HEADLINE_COUNT           			= 30;
	public static final int DBCAPI_NOTIFY_HEADLINE_RESPONSE3         		= 31;
	public static final int DBCAPI_NOTIFY_NEWS_KT_ADD3             			= 32;
	public static final int DBCAPI_NOTIFY_NEWS_KT_STOP3              		= 33;
	public static final int DBCAPI_NOTIFY_NEWS_EOL3                 		= 34;
	public static final int DBCAPI_DM_HEADLINELONG3                 		= 35;
	public static final int DBCAPI_NOTIFY_LVL2_SYM_MESSAGE2         		= 36;
	public static final int DBCAPI_NOTIFY_URL_MAP                			= 37;
	public static final int DBCAPI_NOTIFY_HIST_RESPONSE3         			= 38;
	public static final int DBCAPI_NOTIFY_HIST_ADJUSTMENTS       			= 39;
	public static final int DBCAPI_NOTIFY_HIST_CORPACTIONS       			= 40;

	/**
	 * The blank line above is only layout; RETRY at 41 follows CORPACTIONS at 40 with no gap.
	 */
	public static final int DBCAPI_NOTIFY_RETRY             				= 41;	
	public static final int DBCAPI_DM_GENERALLONG_PULSE           			= 42;
	public static final int DBCAPI_DM_FUNDLONG_PULSE               			= 43;
	public static final int DBCAPI_DM_INTERNATIONALLONG_PULSE       		= 44;
	public static final int DBCAPI_DM_LRT_PULSE                   			= 45;
	public static final int DBCAPI_NOTIFY_HEADLINE_RESPONSE4        		= 46;
	public static final int DBCAPI_NOTIFY_LVL2_BB_SYM_MESSAGE2       		= 47;
	public static final int DBCAPI_NOTIFY_TIC_UPDATE_RESPONSE   			= 48;
	public static final int DBCAPI_NOTIFY_MULTIPLE_ADAP_MSG         		= 49;
	public static final int DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG         		= 50;
	public static final int DBCAPI_NOTIFY_ADAP_OPEN_MKT              		= 51;
	public static final int DBCAPI_NOTIFY_ADAP_CLOSE_MKT              		= 52;
	public static final int DBCAPI_NOTIFY_PRIME_OPEN_MKT              		= 53;
	public static final int DBCAPI_NOTIFY_PRIME_CLOSE_MKT              		= 54;
	public static final int DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE             	= 55;
	public static final int DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE       			= 56;
	public static final int DBCAPI_NOTIFY_MULTIPLE_NYOB_MSG       			= 57;
	public static final int DBCAPI_NOTIFY_MULTIPLE_BBO_UPDATE       		= 58;
	public static final int DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE       			= 59;
	/**
	 * DM_SHORT at 60 sits among NOTIFY codes and is numbered in the same sequence.
	 */
	public static final int DBCAPI_DM_SHORT                       			= 60;			
	public static final int DBCAPI_NOTIFY_CME_DEPTH_MESSAGE       			= 61;
	public static final int DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG       		= 62;
	public static final int DBCAPI_DM_DEBUGMESSAGE                       	= 63;
	public static final int DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH       	= 64;
	public static final int DBCAPI_NOTIFY_NETORDER_IMB_MSG       			= 65;
	public static final int DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE       			= 66;
	public static final int DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE       	= 67;
	public static final int DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE       		= 68;
	public static final int DBCAPI_NOTIFY_HIST_RESPONSE4       				= 69;	
	public static final int DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE       		= 70;
	public static final int DBCAPI_NOTIFY_TSX_MKTBYPRICE_MESSAGE       		= 71;
	public static final int DBCAPI_NOTIFY_HEADLINE_RESPONSE5       			= 72;
	public static final int DBCAPI_NOTIFY_ASX_DEPTH_MESSAGE       			= 73;
	public static final int DBCAPI_NOTIFY_NEWS_EOL5    			   			= 74;
	/**
	 * No constant in the class uses 75, so a switch built only from these names has no case for
	 * it; 0 to 74 are otherwise all named.
	 */
	public static final int DBCAPI_NOTIFY_TIC_CIDRESPONSE_EX    			= 76;	
	public static final int DBCAPI_NOTIFY_HIST_BAR_RESPONSE       	 		= 77;
	public static final int DBCAPI_DM_MESSAGE_EX                     		= 78;
	public static final int DBCAPI_NOTIFY_TIC_CIDTRAP               	 	= 79;
	public static final int DBCAPI_NOTIFY_TIC_GENERICMSG					= 80;	
	public static final int DBCAPI_NOTIFY_TOTALVIEW_MESSAGE   	 			= 81;
	public static final int DBCAPI_NOTIFY_TIC_CIDRESPONSE_MX      	 		= 82;
	public static final int DBCAPI_NOTIFY_BAR_CIDRESPONSE_MX     	 		= 83;	
	public static final int DBCAPI_NOTIFY_TIC_RESPONSE_EX_RAW      	 		= 84;
	public static final int DBCAPI_NOTIFY_BAR_RESPONSE_RAW              	= 85;
	public static final int DBCAPI_NOTIFY_TRYING        	 				= 86;
	/**
	 * After 87 the numbering resumes at 92, leaving 88 to 91 unnamed, and 94 is unnamed between 93
	 * and 95.
	 */
	public static final int DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW		   	= 87;

	public static final int DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE		   		= 92;
	public static final int DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE		   		= 93;
	
	public static final int DBCAPI_NOTIFY_HISTORY_BAR_RESPONSE		   		= 95;
	public static final int DBCAPI_NOTIFY_ANALYTICS_RESPONSE 		   		= 96;
	public static final int DBCAPI_NOTIFY_CONTENT_RESPONSE 			   		= 97;
	public static final int DBCAPI_NOTIFY_NEWS_RESPONSE 			   		= 98;

	/**
	 * Depth notifications start at 200, so 99 to 199 have no name and a range check that stops at
	 * 98 does not reach them.
	 */
	public static final int DBCAPI_NOTIFY_DEPTH_INFO 		           		= 200;
	public static final int DBCAPI_NOTIFY_ORDERBOOK_UPDATE 			   		= 201;
	public static final int DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE 		   		= 202;
	public static final int DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE = 203;
	public static final int DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE 		   		= 204;
	public static final int DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE = 205;
	public static final int DBCAPI_NOTIFY_NET_ORDER_UPDATE 			   		= 206;

	/** Login status codes */
	public static final int DBCAPI_STATUS_CLOSED                 			= 0;
	/**
	 * Login status values 0 to 4 form their own enumeration, compared with ==, and are read from a
	 * status field rather than an event field.
	 */
	public static final int DBCAPI_STATUS_TRYCONNECT             			= 1;
	public static final int DBCAPI_STATUS_WAITRETRY              			= 2;
	public static final int DBCAPI_STATUS_CONNECTED              			= 3;
	public static final int DBCAPI_STATUS_SHUTDOWN                			= 4;
	
	/** Server codes */
	public static final int DBCAPI_DATA_MANAGER                  			= 0x0001;
	/**
	 * Server codes are single-bit flags that can be OR-ed into one mask; for example DATA_MANAGER
	 * | TICK_SERVER | HISTORY_SERVER gives 0x0007, and (mask & DBCAPI_TICK_SERVER) != 0 tests for
	 * the tick server.
	 */
	public static final int DBCAPI_TICK_SERVER                   			= 0x0002;
	public static final int DBCAPI_HISTORY_SERVER               			= 0x0004;
	public static final int DBCAPI_NEWS_SERVER                   			= 0x0008;
	/**
	 * MESSAGE_PROXY has the same value 0x0008 as NEWS_SERVER (0X is ordinary Java hex syntax), so
	 * a mask test for one is also true for the other.
	 */
	public static final int DBCAPI_MESSAGE_PROXY                 			= 0X0008;
	public static final int DBCAPI_LVL2_SERVER                   			= 0x0010;
	public static final int DBCAPI_INTL_TICK_SERVER              			= 0x0020;
	public static final int DBCAPI_ELJ_SERVER                   			= 0x0040;
	public static final int DBCAPI_ANALYTICS_SERVER                 		= 0x0080;
	/**
	 * The SOCKS5 and SOCKS4 bits at 0x0100 and 0x0200 sit above every server bit, so they share
	 * one int with the server flags without overlapping them.
	 */
	public static final int DBCAPI_SOCKS5_SUPPORT                			= 0x0100;
	public static final int DBCAPI_SOCKS4_SUPPORT                			= 0x0200;
	
	/** Connect Flags */
	public static final int DBCAPI_FLAG_MANNUAL_RECONNECT        			= 0x0001;
	/**
	 * MANNUAL_RECONNECT above and MANUAL_RECONNECT are both 0x0001, so either name sets and tests
	 * the same bit.
	 */
	public static final int DBCAPI_FLAG_MANUAL_RECONNECT         			= 0x0001;	
	public static final int DBCAPI_FLAG_USE_SOCKS_PROXY          			= 0x0002;
	public static final int DBCAPI_FLAG_USE_DM_MESSAGE_EX        			= 0x0004;
	public static final int DBCAPI_FLAG_MANAGEDTRIGGER           			= 0x0008;
	/**
	 * 0x000F covers bits 0x0001 to 0x0008, the same bits as the four flags above; OR-ing it into a
	 * mask sets all four, and (flags & 0x000F) == 0x000F holds only when all four are set.
	 */
	public static final int DBCAPI_FLAG_USE_QUEUE_BUFFERS        			= 0x000F;
	/**
	 * EXPAND_DISPLAY_KEY and DEPTH_EX take the next bits, 0x0010 and 0x0020, clear of the four
	 * above.
	 */
	public static final int DBCAPI_FLAG_EXPAND_DISPLAY_KEY       			= 0x0010;
	public static final int DBCAPI_FLAG_DEPTH_EX                 			= 0x0020;	
	
	/** Size definitions */
	public static final int SIC_SIZE                          				= 32;
	/**
	 * These are sizes and a count rather than bit values, so they are used as plain numbers;
	 * NAME_SIZE is 96, three times the 32 of SIC_SIZE.
	 */
	public static final int NAME_SIZE                         				= 96;
	public static final int CUSIP_SIZE                        				= 16;
	public static final int MAX_SYMBOL_KEYS                   				= 10;	
	
	/** Error codes for notifications */
	public static final int DBCAPI_SUCCESS                       			= 0;
	/**
	 * Error codes are zero for success and negative otherwise, in blocks: -1 to -13, -100 to -123,
	 * -200 to -204, and -999 on its own.
	 */
	public static final int DBCAPI_ERROR_REFUSED_SERVER_BUSY     			= -1;
	public static final int DBCAPI_ERROR_REFUSED_TOO_MANY        			= -2;
	public static final int DBCAPI_ERROR_HEADER_ERROR            			= -3;
	public static final int DBCAPI_ERROR_WRONG_SIZE              			= -4;
	public static final int DBCAPI_ERROR_MUST_UPGRADE           			= -5;
	public static final int DBCAPI_ERROR_ALREADY_CONNECTED       			= -6;
	public static final int DBCAPI_ERROR_WRONG_USERNAMEPASSWORD  			= -7;
	public static final int DBCAPI_ERROR_CLOSED_BY_ADMIN         			= -8;
	public static final int DBCAPI_ERROR_SERVER_NOT_AVAILABLE    			= -9;
	public static final int DBCAPI_ERROR_NO_HEARTBEAT            			= -10;
	public static final int DBCAPI_ERROR_NOT_ENTITLED            			= -11;
	public static final int DBCAPI_ERROR_ADDRESS_CHANGE          			= -12;
	public static final int DBCAPI_ERROR_NOT_ENDOFDAY		     			= -13;

	/**
	 * The second block begins at -100, so a value from -14 to -99 matches no error name here.
	 */
	public static final int DBCAPI_ERROR_NOT_AUTHORIZED          			= -100;
	public static final int DBCAPI_ERROR_TOMANYCONNECTED         			= -101;
	public static final int DBCAPI_ERROR_USERNAMECONNECTED       			= -102;
	public static final int DBCAPI_ERROR_UPGRADEVERSION          			= -103;
	public static final int DBCAPI_ERROR_INVALIDSID              			= -104;
	public static final int DBCAPI_ERROR_NOTCONNECTED            			= -105;
	public static final int DBCAPI_ERROR_MALLOC                  			= -106;
	public static final int DBCAPI_ERROR_INVALIDKEYWORDTABLE     			= -107;
	public static final int DBCAPI_ERROR_NOT_SUPPORTED           			= -108;
	public static final int DBCAPI_ERROR_QUEUE_EMPTY             			= -109;
	public static final int DBCAPI_ERROR_NOT_INITIALIZED         			= -110;	
	public static final int DBCAPI_ERROR_INVALID_PARAM           			= -111;
	public static final int DBCAPI_ERROR_INVALIDNAME             			= -112;
	public static final int DBCAPI_ERROR_CONNREFUSED             			= -113;
	public static final int DBCAPI_ERROR_WINSOCK                 			= -114;
	public static final int DBCAPI_ERROR_PROXY                   			= -115;
	public static final int DBCAPI_ERROR_SYM_KEY_NOT_FOUND       			= -116;
	public static final int DBCAPI_ERROR_CONNECT_FAIL_TO_DM      			= -117;
	public static final int DBCAPI_ERROR_CLOSED_BY_SERVER        			= -118;
	public static final int DBCAPI_ERROR_CLOSED_BY_REOPEN        			= -119;
	public static final int DBCAPI_ERROR_CLOSED_RECV_BUF_FULL    			= -120;
	public static final int DBCAPI_ERROR_EXCEED_MAX_RETRY        			= -121;
	
	
	/**
	 * -122 and -123 continue the -100 block after -121; the blank lines above do not begin a new
	 * range.
	 */
	public static final int DBCAPI_ERROR_NOT_CM            		         	= -122;
	public static final int DBCAPI_ERROR_DECOMPRESSION           			= -123;
	/**
	 * Depth-related errors use the -200 block, -200 to -204.
	 */
	public static final int DBCAPI_ERROR_CANNOT_RESOLVE_DEPTHTYPE			= -200;
	public static final int DBCAPI_ERROR_INVALID_DEPTHTYPE       			= -201;		
	public static final int DBCAPI_ERROR_DEPTH_SYMBOL_LIMIT      			= -202;
	public static final int DBCAPI_ERROR_DEPTH_SYMBOL_NOT_FOUND  			= -203;
	public static final int DBCAPI_ERROR_INVALID_SOURCE          			= -204;
	
	
	/**
	 * UNKNOWN is -999, well below every other error code, so it cannot collide with the blocks
	 * above.
	 */
	public static final int DBCAPI_ERROR_UNKNOWN                 			= -999;

	/** Level 2 size constants */
	public static final int _SIC_SIZE                        				= 32;
	/**
	 * MAX_MMID_SIZE shares the value 32 with _SIC_SIZE, SIC_SIZE and DEPTH_SYMBOL_SIZE; each is a
	 * separate constant, so changing one leaves the others as they are.
	 */
	public static final int MAX_MMID_SIZE                    				= 32;
	public static final int MAX_CURRENCY_SIZE                				= 16;
	
	/** Level 2 data flags */
	public static final int DBCAPI_LVL2_BID_PRESENT              			= 0x00000001;
	/**
	 * Level 2 flags are single bits tested with &; a value of 0x00000003 has both BID_PRESENT and
	 * ASK_PRESENT set.
	 */
	public static final int DBCAPI_LVL2_ASK_PRESENT              			= 0x00000002;
	public static final int DBCAPI_LVL2_OMDF_DATA                			= 0x00000004;
	/**
	 * UQDF_DATA is 0x00000200, the same bit as ECN_BRUT_DATA below, so one & test is true for both
	 * names.
	 */
	public static final int DBCAPI_LVL2_UQDF_DATA                			= 0x00000200;
	/**
	 * The ECN bits 0x8, 0x20 and 0x100 are interleaved with the level 2 bits rather than grouped,
	 * and 0x10, 0x40 and 0x80 have no name here.
	 */
	public static final int DBCAPI_ECN_ISLAND_DATA               			= 0x00000008;
	public static final int DBCAPI_ECN_ARCA_DATA                 			= 0x00000020;
	public static final int DBCAPI_ECN_INCA_DATA                 			= 0x00000100;
	public static final int DBCAPI_ECN_BRUT_DATA                 			= 0x00000200;
	/**
	 * BBO and inside flags use 0x1000 to 0x4000, and the symbol-status flags below use 0x00100000
	 * to 0x00800000, one bit each.
	 */
	public static final int DBCAPI_NATIONAL_BBO                  			= 0x00001000;
	public static final int DBCAPI_NASDAQ_BBO                    			= 0x00002000;
	public static final int DBCAPI_NASDAQ_INSIDE                 			= 0x00004000;
	public static final int DBCAPI_NASD_SYM_DEFICIENT            			= 0x00100000;
	public static final int DBCAPI_NASD_SYM_DELINQUENT           			= 0x00200000;
	public static final int DBCAPI_NASD_SYM_BANKRUPT             			= 0x00400000;
	public static final int DBCAPI_NASD_SYM_SUSPENDED            			= 0x00800000;
	/**
	 * The TSX flags reuse low bits: ORDER_BOOK_DATA and ORDERBOOK_BOARDLOT_DATA are both 0x1, the
	 * value of LVL2_BID_PRESENT, so each reads correctly only in a field that carries TSX flags.
	 */
	public static final int TSX_ORDER_BOOK_DATA 						 	= 0x00000001;
	public static final int TSX_MKT_BY_PRICE_DATA 						 	= 0x00000002;
	public static final int TSX_ORDERBOOK_BOARDLOT_DATA 				 	= 0x00000001;
	/**
	 * ODDLOT at 0x4 and BOARDLOT at 0x1 are distinct bits, and together give 0x5.
	 */
	public static final int TSX_ORDER_BOOK_ODDLOT_DATA 					 	= 0x00000004;
	
	/** Response codes for historical data */
	public static final int HIST_RESPONSE_SUCCESS                			= 0;
	/**
	 * History response codes form an enumeration: 0 and 1 both mean success and -11 to -15 are
	 * errors; -11 here is NO_DATA while DBCAPI_ERROR_NOT_ENTITLED is also -11, so the meaning
	 * depends on which field supplied the value.
	 */
	public static final int HIST_RESPONSE_SUCCESS_CMP            			= 1;
	public static final int HIST_RESPONSE_ERROR_NO_DATA          			= -11;
	public static final int HIST_RESPONSE_ERROR_DUPREQ           			= -12;
	public static final int HIST_RESPONSE_ERROR_UNKNOWN          			= -13;
	public static final int HIST_RESPONSE_ERROR_INVALID_SYMBOL   			= -14;
	public static final int HIST_RESPONSE_ERROR_NOT_ENT          			= -15;
	/**
	 * END_OF_LIST and MORE_DATA are single high bits, apart from the small values of the codes
	 * above; 0x10000001 has END_OF_LIST set and 1 in its low bits.
	 */
	public static final int HIST_RESPONSE_DATA_END_OF_LIST       			= 0x10000000;
	/**
	 * The HISTD_ prefix differs from its neighbours; the value 0x20000000 equals
	 * TICSRV_RESPONSE_DATA_MORE_DATA.
	 */
	public static final int HISTD_RESPONSE_DATA_MORE_DATA        			= 0x20000000;

	/** Historical request flags */
	public static final int HIST_REQUEST_WEEKENDS                			= 0x0001;
	/**
	 * History request flags are single bits from 0x0001 to 0x0100 combined with |; WEEKENDS |
	 * ADJUST gives 0x0003.
	 */
	public static final int HIST_REQUEST_ADJUST                  			= 0x0002;
	public static final int HIST_REQUEST_CORRECTIONS             			= 0x0004;
	public static final int HIST_REQUEST_MIDPRICE                			= 0x0008;
	public static final int HIST_REQUEST_KASSAPRICE              			= 0x0010;
	public static final int HIST_REQUEST_VARIABLEPRICE           			= 0x0020;
	public static final int HIST_REQUEST_OPTIONSDATA             			= 0x0040;
	public static final int HIST_REQUEST_CONTINUOUS_DATA                	= 0x0080;
	public static final int HIST_REQUEST_FS_TO_ES_SYMBOL                 	= 0x0100;

	/** Historical data type flags */
	public static final int HIST_OPEN                            			= 0x0001;
	/**
	 * Data type flags select fields by bit; OPEN | HIGH | LOW | CLOSE | VOLUME is 0x001F.
	 */
	public static final int HIST_HIGH                            			= 0x0002;
	public static final int HIST_LOW                             			= 0x0004;
	public static final int HIST_CLOSE                          			= 0x0008;
	public static final int HIST_VOLUME                         			= 0x0010;
	public static final int HIST_OPENINTEREST                   			= 0x0020;
	/**
	 * RESERVED1 to RESERVED4 take 0x0040 to 0x0200, 0x0400 and 0x0800 have no name, and the event
	 * flags below start at 0x1000.
	 */
	public static final int HIST_RESERVED1                      			= 0x0040;
	public static final int HIST_RESERVED2                      			= 0x0080;
	public static final int HIST_RESERVED3                      			= 0x0100;
	public static final int HIST_RESERVED4                      			= 0x0200;
	public static final int HIST_SPLIT                                   	= 0x1000;
	public static final int HIST_DIVIDEND                               	= 0x2000;
	public static final int HIST_DISTRIBUTION                           	= 0x4000;
	public static final int HIST_NAMECHANGE                             	= 0x8000;	
	/**
	 * From 0x10000 upward the values need more than 16 bits, so these flags must be held in an
	 * int, not a short.
	 */
	public static final int HIST_SYMBOLCHANGE                           	= 0x10000;
	public static final int HIST_CORRECTION                             	= 0x20000;
	public static final int HIST_EXPIRATION                             	= 0x40000;
	public static final int HIST_ROLLOVER                               	= 0x80000;
	public static final int HIST_TRADE_DATE                             	= 0x100000;
	public static final int HIST_SETTLEMENT_DATE                        	= 0x200000;
	public static final int HIST_SETTLEMENT_PRICE                       	= 0x400000;
	/**
	 * PRICE_FLAG at 0x800000 is bit 23, the highest history data bit.
	 */
	public static final int HIST_PRICE_FLAG                             	= 0x800000;
	//Historical corporate action flags	
	public static final int HIST_CORPACTION_ADD                         	= 0x0001;
	/**
	 * Corporate action values are not single bits: SYMBOL_CHANGE is 0x0003, the same bits as ADD |
	 * DEL, so they must be compared with == rather than tested with &.
	 */
	public static final int HIST_CORPACTION_DEL                         	= 0x0002;
	public static final int HIST_CORPACTION_SYMBOL_CHANGE               	= 0x0003;
	public static final int HIST_CORPACTION_NAME_CHANGE                 	= 0x0004;	
	
	/** Tick flags and types */
	public static final int eISTRADE                             			= 0x0001;
	/**
	 * Tick flags are tested with &; eISTRADE and eFORMT use the two lowest bits.
	 */
	public static final int eFORMT	                            			= 0x0002;
	/**
	 * eBADTIC is 0x00F0, the union of TC1 0x10, TC2 0x20, APP1 0x40 and APP2 0x80 below, so (flags
	 * & eBADTIC) != 0 is true when any of the four is set.
	 */
	public static final int eBADTIC  		                     			= 0x00F0;
	public static final int eBADTIC_TC1                          			= 0x0010;
	public static final int eBADTIC_TC2                        				= 0x0020;
	public static final int eBADTIC_APP1                         			= 0x0040;
	public static final int eBADTIC_APP2                         			= 0x0080;
	public static final int eLOCKED                              			= 0x0100;
	public static final int eCROSSED                             			= 0x0200;
	public static final int eINSIDE                                			= 0x0400;
	public static final int eINDICATIVE                         			= 0x0800;
	public static final int eBIDWANTED                           			= 0x1000;
	public static final int eASKWANTED                           			= 0x2000;
	/**
	 * The unpriced bits 0x01000000 and 0x02000000 lie just above eRESERVED's range 0x00FF0000.
	 */
	public static final int eBIDUNPRICED                         			= 0x01000000;
	public static final int eASKUNPRICED                         			= 0x02000000;
	
	/**
	 * CID flags continue upward as single bits from 0x4000 to 0x40000.
	 */
	public static final int eCIDINSERT                          			= 0x4000;
	public static final int eCIDCORRECTED                        			= 0x8000;
	/**
	 * eCIDDELETED 0x10000, eCIDMANUAL 0x20000 and eCIDINFO 0x40000 fall inside eRESERVED's mask
	 * 0x00FF0000, so an & test against eRESERVED is also true when any of them is set.
	 */
	public static final int eCIDDELETED                          			= 0x10000;
	public static final int eCIDMANUAL                           			= 0x20000;
	public static final int eCIDINFO                           				= 0x40000;
	/**
	 * eCIDNOTFOUND is 0x10000000, bit 28, the same value as TICSRV_RESPONSE_DATA_END_OF_LIST,
	 * though each belongs to a different field.
	 */
	public static final int eCIDNOTFOUND                    				= 0x10000000;
	public static final int eRESERVED                            			= 0x00FF0000;
	
	
	/** Tick data flags */
	public static final int eCONTAINSQUOTES                      			= 0x00000001;
	/**
	 * These two tick data flags have the values 0x1 and 0x2 of eISTRADE and eFORMT but are read
	 * from a separate field.
	 */
	public static final int eCONTAINSFORMT                       			= 0x00000002;
	
	/** Tick response codes */
	public static final int TICSRV_RESPONSE_SUCCESS              			= 0;
	/**
	 * Tick response codes: 0 to 3 are success variants and -11 to -18 errors; -11 to -13 match the
	 * history codes in name and value, but from -14 they differ, since -14 is INVALID_SYMBOL for
	 * history and NOT_ENTITLED here.
	 */
	public static final int TICSRV_RESPONSE_SUCCESS_CMP          			= 1;
	public static final int TICSRV_RESPONSE_SUCCESS_CID          			= 2;
	public static final int TICSRV_RESPONSE_SUCCESS_CIDCMP       			= 3;
	public static final int TICSRV_RESPONSE_ERROR_NO_DATA        			= -11;
	public static final int TICSRV_RESPONSE_ERROR_DUPREQ         			= -12;
	public static final int TICSRV_RESPONSE_ERROR_UNKNOWN        			= -13;
	public static final int TICSRV_RESPONSE_ERROR_NOT_ENTITLED            	= -14;
	public static final int TICSRV_RESPONSE_ERROR_COULD_NOT_UPDATE       	= -15;
	public static final int TICSRV_RESPONSE_ERROR_BARNOTAPPLIED          	= -16;
	public static final int TICSRV_RESPONSE_ERROR_SERVERBUSY             	= -17;
	public static final int TICSRV_RESPONSE_ERROR_REQINCORRECT           	= -18;
	
	/** Tick server capability codes */
	public static final int TICSRV_CAP_NBARS                     			= 0x0001;
	/**
	 * Capability codes are single bits from 0x0001 to 0x0080, so all eight together make 0x00FF.
	 */
	public static final int TICSRV_CAP_CIDTR                     			= 0x0002;
	public static final int TICSRV_CAP_NOBND                     			= 0x0004;
	public static final int TICSRV_CAP_CIDOK                     			= 0x0008;
	public static final int TICSRV_CAP_MX                        			= 0x0010;
	public static final int TICSRV_CAP_STORE                     			= 0x0020;
	public static final int TICSRV_CAP_OPT                       			= 0x0040;
	public static final int TICSRV_CAP_MIDDLE                    			= 0x0080;
	
	/**
	 * A tick response word packs three fields: the low byte holds the data type, bits 8 to 11 the
	 * compression and the top four bits the segment flags; for 0x10000102, & 0xFF gives 2 (TIC), &
	 * 0xF00 gives 0x100 (ZIP) and & 0xF0000000 gives 0x10000000 (END_OF_LIST).
	 */
	public static final int TICSRV_RESPONSE_DATA_TYPE_MASK       			= 0x000000FF;
	/**
	 * Data types are compared with == after masking; RAW is 0, so a masked value of zero means
	 * RAW.
	 */
	public static final int TICSRV_RESPONSE_DATA_TYPE_RAW        			= 0;
	public static final int TICSRV_RESPONSE_DATA_TYPE_BAR        			= 1;
	public static final int TICSRV_RESPONSE_DATA_TYPE_TIC        			= 2;
	public static final int TICSRV_RESPONSE_DATA_TYPE_DAILY_BAR  			= 3;
	public static final int TICSRV_RESPONSE_DATA_TYPE_CIDTIC   				= 4;
	//Tick data compression response flags
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_MASK   			= 0x00000F00;
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_NONE   			= 0;
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_ZIP    			= 0x00000100;
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_7ZIP    			= 0x00000200;
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_ZIPARRAY    		= 0x00000300;
	public static final int TICSRV_RESPONSE_DATA_COMPRESS_PKZIP    			= 0x00000400;
	//Tick data segment and error flags
	public static final int TICSRV_RESPONSE_DATA_SEGMENT_MASK    			= 0xF0000000;
	public static final int TICSRV_RESPONSE_DATA_END_OF_LIST     			= 0x10000000;
	/**
	 * CONTAINS_LASTTIC is 0x100, equal to COMPRESS_ZIP and inside the compression mask 0xF00.
	 */
	public static final int TICSRV_RESPONSE_DATA_CONTAINS_LASTTIC 			= 0x00000100;
	public static final int TICSRV_RESPONSE_DATA_MORE_DATA       			= 0x20000000;
	/**
	 * CONNECT_TIMEOUT at 0x40000000 is a third segment bit beside END_OF_LIST and MORE_DATA; all
	 * three fit the 0xF0000000 mask.
	 */
	public static final int TICSRV_RESPONSE_DATA_CONNECT_TIMEOUT 			= 0x40000000;
	
	/** Tick variable flags */
	public static final int TICKDATA_BEACON       							= 0x00000001;
	/**
	 * TICKDATA flags are single bits from 0x1 to 0x10; the _SIZE constants after them are field
	 * lengths, not bits.
	 */
	public static final int TICKDATA_TRADE        							= 0x00000002;
	public static final int TICKDATA_BID          							= 0x00000004;
	public static final int TICKDATA_ASK          							= 0x00000008;
	public static final int TICKDATA_VWAP         							= 0x00000010;	
	/**
	 * QUAL, SECQUAL and EXG sizes are 4 and VOLQUAL is 2.
	 */
	public static final int TICKDATA_QUAL_SIZE		 						= 4;
	public static final int TICKDATA_VOLQUAL_SIZE							= 2;
	public static final int TICKDATA_SECQUAL_SIZE							= 4;	
	public static final int TICKDATA_EXG_SIZE								= 4;	
	
	/** Level 2 bitmap depth header flags */
	public static final int DEPTH_HEADER_FLAG_MARKET_OPEN			   		= 0x00000001;
	/**
	 * Depth header flags are bits, so 0x3 means MARKET_OPEN and INITAIL_SNAPSHOT together.
	 */
	public static final int DEPTH_HEADER_FLAG_INITAIL_SNAPSHOT		   		= 0x00000002;
	
	/** Level 2 bitmap depth flags */
	public static final int DEPTH_BOOK_BY_MM_FLAG_BID_PRESENT			   	= 0x00000001;
	/**
	 * Book-by-market-participant flags use one bit each from 0x1 to 0x10000, seventeen in all, so
	 * several can be set on one entry.
	 */
	public static final int DEPTH_BOOK_BY_MM_FLAG_ASK_PRESENT			   	= 0x00000002;
	public static final int DEPTH_BOOK_BY_MM_FLAG_MM_OPEN			       	= 0x00000004;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BID_WANTED			   	= 0x00000008;
	public static final int DEPTH_BOOK_BY_MM_FLAG_ASK_WANTED			   	= 0x00000010;
	public static final int DEPTH_BOOK_BY_MM_FLAG_NL2_UQDF_DATA		   		= 0x00000020;
	public static final int DEPTH_BOOK_BY_MM_FLAG_NL2_OMDF_DATA		   		= 0x00000040;
	public static final int DEPTH_BOOK_BY_MM_FLAG_NL2_MM_PRIMARY			= 0x00000080;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_BIDASK_WANTED	   		= 0x00000100;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_NOT_APPLICABLE	   		= 0x00000200;
	/**
	 * The five MM_STATE values 0x400 to 0x4000 are separate bits, so reading one state means
	 * testing each with &.
	 */
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_MM_STATE_ACTIVE   		= 0x00000400;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_MM_STATE_DELETED  		= 0x00000800;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_MM_STATE_EXCUSED  		= 0x00001000;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_MM_STATE_WITHDRAWN		= 0x00002000;
	public static final int DEPTH_BOOK_BY_MM_FLAG_BB_MM_STATE_SUSPENDED		= 0x00004000;	
	public static final int DEPTH_BOOK_BY_MM_FLAG_OTC_UNPRICED_BID			= 0x00008000;
	public static final int DEPTH_BOOK_BY_MM_FLAG_OTC_UNPRICED_ASK			= 0x00010000;
	
	/** Level 2 bitmap depth book by price flags */
	public static final int DEPTH_BOOK_BY_PRICE_FLAG_STATUS_PRE_OPEN	   	= 0x00000001;	
	/**
	 * Book-by-price status flags are single bits from 0x1 to 0x8.
	 */
	public static final int DEPTH_BOOK_BY_PRICE_FLAG_STATUS_OPEN			= 0x00000002;
	public static final int DEPTH_BOOK_BY_PRICE_FLAG_STATUS_CLOSE			= 0x00000004;
	public static final int DEPTH_BOOK_BY_PRICE_FLAG_STATUS_HALTED	   		= 0x00000008;
	
	/** Level 2 bitmap order book flags */
	public static final int DEPTH_ORDER_BOOK_FLAG_ORDER_CANCEL			   	= 0x00000001;
	/**
	 * Order book flags 0x1 to 0x8 reuse the values of the other depth flag groups, so each is
	 * meaningful only in its own flags field.
	 */
	public static final int DEPTH_ORDER_BOOK_FLAG_ORDER_EXECUTED		   	= 0x00000002;
	public static final int DEPTH_ORDER_BOOK_FLAG_STATUS_NEWORDER		   	= 0x00000004;
	public static final int DEPTH_ORDER_BOOK_FLAG_STATUS_AMMENDMENT	   		= 0x00000008;
	
	/** Level 2 bitmap symbol size */
	public static final int DEPTH_SYMBOL_SIZE							   	= 32;
	
	//Analytics request format flags
	public static final int ANALYTICS_REQUEST_FORMAT_JSON					= 0x0001;
	
	//Content format flags
	public static final int CONTENT_FORMAT_JSON								= 0x0001;
	/**
	 * JSON 0x0001 and XML 0x0002 are distinct bits and together give 0x0003.
	 */
	public static final int CONTENT_FORMAT_XML								= 0x0002;
	
	//News request size
	public static final int MAX_NEWSREQUEST_FILTER_SIZE	 					= 4000;
	/**
	 * The filter and search limits are both 4000.
	 */
	public static final int MAX_NEWSREQUEST_SEARCH_SIZE		 				= 4000;
	
	//News story data formats
	public static final int STORY_FMT_NONE                             		= 0;
	/**
	 * RAW and TEXT share the value 1, and HTM and HTML share 3, so each pair names one format;
	 * formats are compared by value, not combined.
	 */
	public static final int STORY_FMT_RAW                              		= 1;
	public static final int STORY_FMT_TEXT                             		= 1;
	public static final int STORY_FMT_PCX                              		= 2;
	public static final int STORY_FMT_HTM                              		= 3;
	public static final int STORY_FMT_HTML                             		= 3;
	public static final int STORY_FMT_TAB                              		= 4;
	public static final int STORY_FMT_URL                              		= 5;
	/**
	 * Story formats run from 0 (NONE) to 6 (XML).
	 */
	public static final int STORY_FMT_XML                              		= 6;
	
	/**
	 * News field selectors are single bits from 0x1 to 0x10 and can be combined; HEADLINE |
	 * SYMBOLS is 0x0011.
	 */
	public static final int NEWS_FIELD_HEADLINE                     		= 0x0001;
	public static final int NEWS_FIELD_ALL                          		= 0x0002;
	public static final int NEWS_FIELD_STORYTEXT                    		= 0x0004;
	public static final int NEWS_FIELD_CATEGORIES                   		= 0x0008;
	public static final int NEWS_FIELD_SYMBOLS                      		= 0x0010;
	
	/**
	 * News actions form an enumeration from 0 (NONE) to 8 (RETRANSMIT), compared with ==.
	 */
	public static final int NEWS_ACTION_NONE                           		= 0;
	public static final int NEWS_ACTION_NEW                            		= 1;
	public static final int NEWS_ACTION_REPLACE                        		= 2;
	public static final int NEWS_ACTION_DELETE                         		= 3;
	public static final int NEWS_ACTION_EXPIRE                         		= 4;
	public static final int NEWS_ACTION_REPLACE_HEADLINE               		= 5;
	public static final int NEWS_ACTION_REPLACE_METADATA               		= 6;
	public static final int NEWS_ACTION_REPLACE_BODY                   		= 7;
	public static final int NEWS_ACTION_RETRANSMIT                     		= 8;
	
	//News data request types
	public static final int NEWSREQUEST_SEARCH                         		= 16;
	/**
	 * News request types run from 16 to 19, above every news action value.
	 */
	public static final int NEWSREQUEST_UNSUBSCRIBE                    		= 17;
	public static final int NEWSREQUEST_GETSTORY                       		= 18;
	public static final int NEWSREQUEST_SUBSCRIBE                      		= 19;

	/** News data response/error codes */
	public static final int NEWSSRV_RESPONSE_ERROR_NO_DATA       			= -11;
	
	/**
	 * NEWSSRV_RESPONSE_ERROR_NO_DATA above is -11, like the history and tick NO_DATA codes;
	 * ALL_HEADLINES and ALL_DAYS are both 0.
	 */
	public static final int ALL_HEADLINES 					     			= 0;
	public static final int ALL_DAYS 					     				= 0;
}
