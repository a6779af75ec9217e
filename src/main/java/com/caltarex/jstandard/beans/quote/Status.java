package com.caltarex.jstandard.beans.quote;

/**
 * Holds only the bit constants of the six status bytes of a quote. It has no state of its own and
 * is never instantiated.
 */
public abstract class Status {
	
	/**
	 * Values are shorts because a Java byte is signed and could not hold 0x80 or 0xFF as positive
	 * numbers.
	 */
	public static enum STATUS_BYTE_ONE {
		ROSREALTIMETRADEORBIDASK ((short)0x2),    // Trade, Bid or Ask Update is Realtime.
	    ROSBIDASKMORECURRENT ((short)0x1),        // Bid or Ask Update is more current than Bid or Ask.
	    ROSOPEN ((short)0x4),	                  // Symbol is open for trading today.
	    /**
	     * ROSSETTLEMENT, ROSOPTVOLASDATE and ROSREJECTEDTRADE all share bit 0x8, so the bit alone
	     * does not say which one applies. Looking a constant up by its value cannot tell them
	     * apart.
	     */
	    ROSSETTLEMENT ((short)0x8),               // Today is settlement day (physical date). (options)
	    ROSOPTVOLASDATE ((short)0x8),	          // Option volume as of date, AMEX and PHLX only.
	    ROSREJECTEDTRADE ((short)0x8),            // Trade was rejected, exchange error correction record
	    /**
	     * The tick direction is a two-bit field. Mask with ROSTICKMASK and compare for equality,
	     * because ROSTICKBITUP is 0 and a plain nonzero test never finds it.
	     */
	    ROSTICKMASK ((short)0x30),                // Mask for tick direction (see below).
	    ROSTICKBITUP ((short)0x0),                // Last tick was up.
	    ROSTICKBITDOWN ((short)0x10),             // Last tick was down.
	    ROSTICKCALCULATE ((short)0x20),           // Indicates that tickstatus comes from calculation
	    ROSNOSTATUSUPDATE ((short)0x80),          // No secondary status update in current update
	    /**
	     * 0xFC clears the realtime bit and the more-current bit and keeps the other six.
	     */
	    STAT1NOTRADEMASK ((short)(0xFF & ~0x03)); // everything but the low two bits
		
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_ONE(short value) {
			this.value = value;
		}		
	}
	
	public static enum STATUS_BYTE_TWO {
		ROSLOWSETBYASK ((short)0x01),                 //Low was set earlier by an Ask.
	    /**
	     * Shares 0x01 with ROSLOWSETBYASK; which meaning applies depends on the instrument.
	     */
	    ROSEXDIVIDEND ((short)0x01),                  //Underlying Security is trading Ex-dividend (Option)
	    ROSHIGHSETBYBID ((short)0x02),                //High was set by a bid.
	    ROSNOMINAL ((short)0x04),                     //Current close was a nominal close.
	    WROSHASSPECIALOPTIONS ((short)0x04),         //Stock Option only, option belongs to an underlying
						                        //security that is involved in a merger, spinoff,
						                        //special dividend or other distribution, resulting
						                        //calls delivered are different from the option spec
	    ROSSESSIONIDMASK ((short)0x38),               //Mask to retrieve the SessionID. (see below)
	    /**
	     * ROSSESSIONIDMASK covers 0x08, 0x10 and 0x20, so this bit lies inside the session field.
	     * That field, shifted right by 3, ranges from 0 to 7.
	     */
	    ROSEXPIREDCONTRACT ((short)0x10),             //Option contract expired.
	    WROSNOTRADESTATUS ((short)0x80),              //Indicates validity of TradeStatus
		/**
		 * 0xFF keeps every bit of this byte.
		 */
		STAT2NOTRADEMASK ((short)0xFF);
		
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_TWO(short value) {
			this.value = value;
		}		
	}
	
	public static enum STATUS_BYTE_THREE {
		ROSINVALIDATETRADE ((short)0x01),             //Invalidate all trade related data.
	    ROSINVALIDATEBIDASK ((short)0x02),            //Invalidate all Bid/Ask status (Status 0) related data.
	    /**
	     * Shares 0x04 with ROSSTOCKINVALIDATEALL; futures and stock records read it differently.
	     */
	    ROSCONTINUOUSCONTRACT ((short)0x04),          //Futures Only: Symbol is a perpetual contract such as:
                                            //@SIL (with CASH symbols like @SILCASH) and not a normal
                                            //symbol (like @PS00 or @PS00MI)
	    ROSSTOCKINVALIDATEALL ((short)0x04),         //(esQms2 Only) Invalidate all static stock info
	    ROSDELETECONTRACT ((short)0x08),              //Delete this symbol/contract.
	    ROSFUTVOLASDATE ((short)0x10),                //Futures only, Volume as of date.
	    ROSFUTFASTMARKET ((short)0x20),               //Futures only, active fast market.
	    /**
	     * Shares 0x20 with ROSFUTFASTMARKET.
	     */
	    ROSNOMINALDAYCLOSE ((short)0x20),            //Nominal change reported during the trading day (ICE)
	    WROSSECSTATBITSOK ((short)0x80),             //Security status information in esQms2 bytes 3,4,5
		                                        //is valid
	    STAT3NOTRADEMASK ((short)(0xFF & ~0x02));     //everything but bit 1
		
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_THREE(short value) {
			this.value = value;
		}		
	}
	
	public static enum STATUS_BYTE_FOUR {
		/**
		 * Bond and stock meanings share bits 0x01 and 0x02 here; the instrument type decides which
		 * applies.
		 */
		WROSBONDTB ((short)0x01),                  //Bond - this instrument is a Treasury Bill
	    WROSBANKRUPTCY ((short)0x01),              //Stock - This security has filed for bankruptcy
	    WROSBONDTN ((short)0x02),                  //Bond - This instrument is a Treasury Note
	    WROSPENDINGDELISTING ((short)0x02),        //Stock - This security is being delisted
	    WROSHASOPTIONS ((short)0x04),              //Stock - Primary security has exchange traded options
	    WROSUPC ((short)0x08),                     //int - UPC contained in esQms2Symbol struct

	    /**
	     * Same layout as the tick field in STATUS_BYTE_ONE: mask, then compare for equality.
	     */
	    ROSTICKMASK ((short)0x30),                 //Mask for tick direction (see below).
	    ROSTICKBITUP ((short)0x00),                //Last tick was up.
	    ROSTICKBITDOWN ((short)0x10),              //Last tick was down.
	    ROSTICKCALCULATE ((short)0x20),            //Indicates that tickstatus comes from calculation

	    WROSVALIDUPC ((short)0x80),                //int - UPC contained in esQms2Symbol is valid
	    /**
	     * 0xCF clears the two tick-direction bits.
	     */
	    STAT4NOTRADEMASK ((short)(0xff & ~0x30));
		
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_FOUR(short value) {
			this.value = value;
		}		
	}
	
	public static enum STATUS_BYTE_FIVE {
		ROSINVALIDATEALL ((short)0x01),        //Invalidate all symbol related data.
	    ROSFREE ((short)0x02),                 //Default mode of US quotes, not required under
	                                      //regulations for optimal execution and not included
	                                      //in time and sales data.
	    ROSLOWCOST ((short)0x04),              //Low cost real time quote, not included in time &
	                                      //sales data, competing quotes do not need to be
	                                      //included in regulated optimal execution.
	    STAT5NOTRADEMASK ((short)0xff);
		
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_FIVE(short value) {
			this.value = value;
		}		
	}
	
	
	public static enum STATUS_BYTE_SIX {
		WROSRTTRADE ((short)0x08),  //RTQuotes - contains trade data
	    WROSRTBID ((short)0x10),   //RTQuotes - Contains bid data
	    WROSRTASK ((short)0x20),   //RTQuotes - Contains ask data
	    /**
	     * WROSRTEVENT and WROSRTQUALIFIEDTRADE share 0x01, and WROSCIDRNOSEQUENCE and WROSRTFORMT
	     * share 0x02. The record kind, RTQuotes or RTQData, decides the meaning.
	     */
	    WROSRTEVENT ((short)0x01),  //RTQuotes - Trade event, for backwards
	                           //compatibility purporses
	    WROSRTQUALIFIEDTRADE ((short)0x01),        //RTQData - Update was a "qualified" trade for calculation purposes
	    WROSCIDRNOSEQUENCE ((short)0x02),          //RTQData - Entering from Canada; no sequence nos.
	    WROSRTFORMT ((short)0x02),                 //RTQData - Update was formatted differently to better conform with Canadian Streamline reporting requirements
	    WROSLATEFILLING ((short)0x04),             //Puts and Calls only: late filing due to the OPRA cancels
	    /**
	     * 0xCF clears WROSRTBID and WROSRTASK. WROSMASKNORTBITS below, 0xC4, keeps only 0x80, 0x40
	     * and 0x04.
	     */
	    STAT6NOTRADEMASK ((short)(0xff & ~0x30)),
	    
	    // RT QData masks
	    WROSMASKNORTBITS ((short)0xC4);

				
		private short value;
		
		public short getValue() {
			return this.value;
		}
		
		private STATUS_BYTE_SIX(short value) {
			this.value = value;
		}		
	}	
}
