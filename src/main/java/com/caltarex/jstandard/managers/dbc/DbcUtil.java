/*
 * Static helpers that translate between this library's request and quote beans and the strings,
 * bytes and integers passed across a JNA native interface. Outbound, option lists, quote requests
 * and chain types become space-separated option strings, bracketed snapshot flags and command
 * strings. Inbound, byte buffers, epoch-second integers and one-character codes become trimmed
 * strings, dates and enums. Several builders share parseFutureSymbolParts, which splits an
 * exchange and session suffix off a symbol so a chain marker can be put before it. The
 * option-string parsers each look for one KEY=value token and return null when the key is absent;
 * no state is shared, since every method is static.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.RequestOption;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest.PERIOD;
import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.LOOKUPTYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequest;
import com.caltarex.jstandard.beans.quote.QuoteRequest.CHAIN_TYPE;
import com.caltarex.jstandard.beans.quote.QuoteRequestFilter;
import com.caltarex.jstandard.beans.quote.SUBCATEGORY;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultPriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.beans.tick.IntradayHistoricalBar;
import com.caltarex.jstandard.beans.tick.PartialHistoricalTickRecordCID;
import com.caltarex.jstandard.beans.tick.PriceVolumeAdjustmentRecord;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums.ECONVTYPE;
import com.sun.jna.NativeLong;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class DbcUtil
{

	
	/**
	 * Zero counts as no date and gives null; any other value is seconds since the epoch.
	 */
	protected static Date convertDate(int timeInSeconds) {
		try {
			if (timeInSeconds == 0) return null;
			// The long literal widens the product before the multiply, so 2,000,000,000 seconds
			// gives 2,000,000,000,000 ms instead of wrapping around an int.
			Date date =  new Date(timeInSeconds*1000L);
			return date;
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Maps a one-character category code to CATEGORY; any character not listed, including
	 * lower-case letters, falls through the switch and null is returned, so callers must handle
	 * null.
	 */
	protected static CATEGORY convertCategory(char category) {
		CATEGORY cat = null;	
		switch(category) {
			case '1':
				cat = CATEGORY.MESSAGE;
				break;
			case '2':
				cat = CATEGORY.DAILY;
				break;
			case '3':
				cat = CATEGORY.DAILYFUND;
				break;
			case '4':
				cat = CATEGORY.TICK;
				break;
			case '5':
				cat = CATEGORY.TICKFUND;
				break;
			case '8':
				cat = CATEGORY.NSTOCK;
				break;
			case '9':
				cat = CATEGORY.NINE;
				break;
			case '^':
				cat = CATEGORY.STAT;
				break;
			case 'U':
				cat = CATEGORY.GAINER;
				break;
			case 'A':
				cat = CATEGORY.INDICE;
				break;
			case 'B':
				cat = CATEGORY.STOCK;
				break;
			case 'G':
				cat = CATEGORY.STOCKOPTION;
				break;
			case 'H':
				cat = CATEGORY.FUTURE;
				break;
			case 'I':
				cat = CATEGORY.FUTUREOPTION;
				break;
			case 'J':
				cat = CATEGORY.CURRENCYOPTION;
				break;
			case 'K':
				cat = CATEGORY.MUTUALFUND;
				break;
			case 'L':
				cat = CATEGORY.MONEYFUND;
				break;
			case '7':
				cat = CATEGORY.BINARYROS;
				break;
			case 'M':
				cat = CATEGORY.NALERT;
				break;
			case 'V':
				cat = CATEGORY.HEADLINE;
				break;
			case '_':
				cat = CATEGORY.ACTION;
				break;
			case '*':
				cat = CATEGORY.WRAPPER;
				break;
			case '#':
				cat = CATEGORY.MAGICNUM;
				break;
			case 'D':
				cat = CATEGORY.DATASET;
				break;
			case 'F':
				cat = CATEGORY.FILE;
				break;
			case 'P':
				cat = CATEGORY.PING;
				break;
			case '6':
				cat = CATEGORY.PASS;
				break;
			case 'Z':
				cat = CATEGORY.INFO;
				break;
			case 'W':
				cat = CATEGORY.FORWARD;
				break;
			case '?':
				cat = CATEGORY.QUESTION;
				break;
			case 'Y':
				cat = CATEGORY.SPREAD;
				break;
			case 'X':
				cat = CATEGORY.CIDR;
				break;
		
		}
		return cat;
	}
	
	
	/**
	 * Same scheme as convertCategory with its own ten codes; a letter can mean something else
	 * here, as 'Y' is SPREAD as a category but BOND as a subcategory, and unlisted codes give
	 * null.
	 */
	protected static SUBCATEGORY convertSubCategory(char subCategory) {
		SUBCATEGORY subCat = null;	
		switch(subCategory) {
			case 'Y':
				subCat = SUBCATEGORY.BOND;
				break;
			case 'X':
				subCat = SUBCATEGORY.FUNDAMENTAL;
				break;
			case 'F':
				subCat = SUBCATEGORY.FX;
				break;
			case 'G':
				subCat = SUBCATEGORY.GB;
				break;
			case 'K':
				subCat = SUBCATEGORY.HK;
				break;
			case 'Z':
				subCat = SUBCATEGORY.INTERNATIONAL;
				break;
			case 'J':
				subCat = SUBCATEGORY.CURRENCYOPTION;
				break;
			case 'I':
				subCat = SUBCATEGORY.FUTUREOPTION;
				break;
			case 'H':
				subCat = SUBCATEGORY.FUTURE;
				break;
			case 'C':
				subCat = SUBCATEGORY.CASHENERGY;
				break;
		}
		return subCat;
	}
	
	/**
	 * Packs the date in the default time zone as year*10000 + month*100 + day by formatting
	 * yyyyMMdd and parsing the digits; a null date yields -1.
	 */
	protected static NativeLong convertDateToNativeLong(Date date){
		int intTime = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		if(date != null){
			String dateString = sdf.format(date);
			if(StringUtils.isNotBlank(dateString)){
				intTime = Integer.parseInt(dateString);
			}
		}
		return new NativeLong(intTime);
	}
	
	/**
	 * Converts date format MMddyyyy to yyyyMMdd
	 */
	protected static String fixIncorrectFutureDateFormat(String dateString){
		// Both formats are lenient by default, so out-of-range fields roll over instead of
		// failing; null or strings shorter than seven characters, and any that fail to parse, come
		// back unchanged because newDateString starts as the input.
		SimpleDateFormat format = new SimpleDateFormat("MMddyyyy");
		SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd"); 
		String newDateString = dateString;
		try{
			if(dateString != null && dateString.length() >= 7){
				if(dateString.length() == 7){
					// A seven-digit value has a one-digit month, so a leading zero restores the
					// fixed MMddyyyy width before parsing.
					dateString = "0"+dateString;
				}
				Date date = format.parse(dateString);
				newDateString = newFormat.format(date);
			}
		}catch(ParseException pe){
			pe.printStackTrace();
		}
		return newDateString;
	}
	
	/**
	 * Integer division truncates milliseconds to whole seconds; the double-to-int narrowing clamps
	 * to the int range instead of wrapping. A null date fails at getTime.
	 */
	protected static Integer convertDateToInteger(Date date){
		Double x = new Double(date.getTime()/1000);
		return new Integer(x.intValue());
	}
	
	/**
	 * Unlike convertDate, zero is not special here and yields the epoch itself.
	 */
	protected static Date convertIntegerToDate(int time){
		Date date = null;
		try {
			date =  new Date(time*1000L);
			return date;
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	
	protected static String getStringFromBytesAndTrim(byte[] bytes){
		return getStringFromBytesAndTrim(bytes, false);
	}
	
	/**
	 * Decodes with the platform default charset; trim strips every leading and trailing character
	 * at or below a space, which includes the NUL padding of fixed-size native buffers.
	 */
	protected static String getStringFromBytesAndTrim(byte[] bytes, boolean isEmptyString){
		String bytesString = new String(bytes);
		if(bytesString != null){
			return bytesString.trim();
		}else{
			if(isEmptyString){
				return "";
			}else{
				return null;
			}
		}
	}
	
	protected static String convertToTickHistType(List<RequestOption<?>> options, Integer barCount){
		return convertToTickHistType(options, "NTICS", barCount);
	}
	protected static String convertToIntradayHistType(List<RequestOption<?>> options, Integer barCount){
		return convertToTickHistType(options, "NBARS", barCount);
	}
	
	/**
	 * Example: barCount 5 and a period whose asString is X give " NBARS=5 BARINTV=X", keeping the
	 * builder's leading space.
	 */
	protected static String convertToBarHistType(List<RequestOption<?>> options, Integer barCount, PERIOD period){
		String nbars = convertToTickHistType(options,"NBARS", barCount);
		if(period != null){
			nbars = nbars + " BARINTV=" + period.asString();
		}
		return nbars;
	}
	
	/**
	 * A positive barCount opens with a space and NAME=count; each option then adds a separating
	 * space when the buffer is not empty and its value. Example: barCount 10 with option values A
	 * and B gives " NTICS=10 A B"; no barCount gives "A B". A null option adds only its separator.
	 */
	private static String convertToTickHistType(List<RequestOption<?>> options, String barCountName, Integer barCount){
		StringBuffer sb = new StringBuffer();
		if(barCount != null && barCount > 0){
			sb.append(" ");
			sb.append(barCountName + "=" + barCount);
		}
		if(options != null){
			for(RequestOption<?> option:options){
				if(sb.length() > 0){
					sb.append(" ");
				}
				if(option != null){
					sb.append(option.getValue());
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * With no chain type the symbol passes through; otherwise LIST_, the root, a chain marker and
	 * the suffix are joined. Example: "ES-CME=2" with FUTURE_OPTIONS splits into ES and -CME=2,
	 * giving "LIST_ES *FO-CME=2". A chain type not listed adds no marker.
	 */
	protected static String convertToRequestSnapshotSymbol(String symbol, QuoteRequest quoteRequest){
		StringBuffer convertedSymbol = new StringBuffer();
		if(quoteRequest.getChainType() == null){
			convertedSymbol.append(symbol);
		}else{
			convertedSymbol.append("LIST_");
			// A blank symbol leaves both parts null, and StringBuffer appends them as the text
			// null.
			String[] symbolParts = parseFutureSymbolParts(symbol);
			convertedSymbol.append(symbolParts[0]);
			if(quoteRequest.getChainType().equals(CHAIN_TYPE.STOCK_OPTIONS)){
				convertedSymbol.append(" *O");
			}else if(quoteRequest.getChainType().equals(CHAIN_TYPE.FUTURE_OPTIONS)){
				convertedSymbol.append(" *FO");
			}else if(quoteRequest.getChainType().equals(CHAIN_TYPE.FUTURE_CHAIN)){
				convertedSymbol.append(" *F");
			}else if(quoteRequest.getChainType().equals(CHAIN_TYPE.REGIONAL_MONTAGE)){
				convertedSymbol.append("=*");
			}
			convertedSymbol.append(symbolParts[1]);
		}
		return convertedSymbol.toString();
	}
	
	protected static String convertToAdviseOptions(String symbol){
		StringBuffer options = new StringBuffer(symbol);
		// Only symbols with an O: or o: prefix get the KAZ flag block appended.
		if(symbol.startsWith("O:") || symbol.startsWith("o:")){
			options.append(" [KAZ]");						
		}
		return options.toString();
	}
	
	protected static String convertToRequestSnapshotOptions(LOOKUPTYPE symbolType, QuoteRequest quoteRequest){
		// The Java literal is the three characters [F\ followed by pipe-separated flags.
		StringBuffer convertedOptions = new StringBuffer("[F\\");
		if(quoteRequest.isBundleRequest()){ 
			convertedOptions.append("|B200");
		}
		// A stock-option chain wins over the IDCO22 lookup type. Example: a bundle request for
		// stock options with turnaround 5 gives "[F\|B200|KAZ|R5]".
		if(quoteRequest.getChainType() != null && quoteRequest.getChainType().equals(CHAIN_TYPE.STOCK_OPTIONS)){
			convertedOptions.append("|KAZ");
		}else if(symbolType != null && symbolType == LOOKUPTYPE.IDCO22){
			convertedOptions.append("|KBZ");
		}else{
			convertedOptions.append("|KAZ");
		}
		convertedOptions.append("|R").append(quoteRequest.getTurnAround()).append("]");
		return convertedOptions.toString();
	}
	
	/**
	 * Future options go through parseFutureSymbolParts so the marker sits before the exchange and
	 * session: "ABC-X" gives "ROSCOMMAND_OPT(ABC *FO-X)"; stock options wrap the whole symbol,
	 * "ABC" giving "ROSCOMMAND_OPT(ABC *O)". Other chain types give null.
	 */
	protected static String convertSymbolToRosCommandRequest(String symbol, CHAIN_TYPE chainType){
		if(chainType.equals(CHAIN_TYPE.FUTURE_OPTIONS)){
			String[] symbolParts = parseFutureSymbolParts(symbol);
			return "ROSCOMMAND_OPT("+symbolParts[0] + " *FO" + symbolParts[1]+")";
		}else if(chainType.equals(CHAIN_TYPE.STOCK_OPTIONS)){
			return "ROSCOMMAND_OPT("+symbol + " *O)";
		}
		return null;
	}
	
	/**
	 * Requires a space in rosCommand; without one endIndex is -1 and substring throws.
	 */
	protected static String convertFromRosCommandToSymbol(String rosCommand, CHAIN_TYPE chainType){
		int endIndex = rosCommand.indexOf(' ');
		if(chainType.equals(CHAIN_TYPE.FUTURE_OPTIONS)){
			// Future options expect the key form from convertSymbolToRosCommandKey: "ABC *FO-X"
			// gives "ABC", dropping the suffix.
			return rosCommand.substring(0, endIndex);
		}else if(chainType.equals(CHAIN_TYPE.STOCK_OPTIONS)){
			// Stock options take the text between the opening parenthesis and the first space:
			// "ROSCOMMAND_OPT(ABC *O)" gives "ABC".
			return rosCommand.substring(rosCommand.indexOf('(') + 1,endIndex);
		}
		return null;
	}
	
	protected static String convertToRequestSnapshotFilters(QuoteRequest quoteRequest){
		// No request or no filters yields the empty string, but filters with no String values
		// still yield "()".
		if(quoteRequest == null || quoteRequest.getFilters() == null || quoteRequest.getFilters().size() <= 0){
			return "";
		}
		StringBuffer filtersBuffer = new StringBuffer("(");
		for(QuoteRequestFilter<?> filter:quoteRequest.getFilters()){
			if(filter.getValue() instanceof String){
				// Length above 1 means something follows the opening parenthesis, so a separator
				// is needed.
				if(filtersBuffer.length() > 1){
					filtersBuffer.append(" ");
				}
				filtersBuffer.append((String)filter.getValue());
			}
		}
		filtersBuffer.append(")");
		return filtersBuffer.toString();
	}
	
	
	/**
	 * Returns {root, suffix}, with the suffix rebuilt as exchange then session so root plus suffix
	 * equals the trimmed input. Example: " ES-CME=2 " drops =2, then -CME, giving {"ES",
	 * "-CME=2"}. A blank contract leaves both entries null.
	 */
	protected static String[] parseFutureSymbolParts(String contract) {
		String[] symbolParts = new String[2];
		if(StringUtils.isNotBlank(contract)){
			String session = null;
			String exchange = null;
			String symbolExtension = "";
			contract = contract.trim();
			Matcher exchangeMatcher = null;
			Matcher sessionMatcher = null;
			Pattern sessionPattern = null;
			Pattern exchangePattern = null;
			// Session is an equals sign and exactly one digit at the very end.
			sessionPattern = Pattern.compile("=[0-9]$");
			sessionMatcher = sessionPattern.matcher(contract);
			if (sessionMatcher.find()) {
				int sessionIndex = sessionMatcher.start();
				session = contract.substring(sessionIndex, contract.length());
				contract = contract.substring(0, sessionIndex);
			}
			// Since the class excludes the hyphen, only the last hyphen segment can reach the end:
			// "A-B-C" yields exchange C and root "A-B". A trailing bare hyphen yields an empty
			// exchange and suffix "-".
			exchangePattern = Pattern.compile("-[A-Za-z0-9]*$");
			exchangeMatcher = exchangePattern.matcher(contract);			
			if (exchangeMatcher.find()) {
				int exchangeIndex = exchangeMatcher.start();
				exchange = contract.substring(exchangeIndex + 1, contract.length());
				contract = contract.substring(0, exchangeIndex);
			}
			if (exchange != null) {
				symbolExtension = symbolExtension + "-" + exchange;
			}
			if (session != null) {
				symbolExtension = symbolExtension + session;
			}
			symbolParts[0] = contract;
			symbolParts[1] = symbolExtension;
		}		
		return symbolParts;
	}
	
	/**
	 * Only future options have a key form; every other chain type gives null.
	 */
	protected static String convertSymbolToRosCommandKey(String symbol, CHAIN_TYPE chainType){
		if(chainType.equals(CHAIN_TYPE.FUTURE_OPTIONS)){
			String[] symbolParts = parseFutureSymbolParts(symbol);
			return symbolParts[0] + " *FO" + symbolParts[1];
		}else{
			return null;
		}
	}
	
	/**
	 * Lookup types not listed give null; a null keyType makes the switch throw.
	 */
	protected static ECONVTYPE mapToDbcEconvType(LOOKUPTYPE keyType) {
		switch (keyType) {
		case SYM_TO_CUSIP:
			return ECONVTYPE.ES_SYM_TO_CUSIP;
		case CUSIP:
			return ECONVTYPE.CUSIP_TO_ES_SYMBOL;
		case SEDOL:
			return ECONVTYPE.SEDOL_TO_ES_SYMBOL;
		case ISIN:
			return ECONVTYPE.ISIN_TO_ES_SYMBOL;
		case WKN:
			return ECONVTYPE.WKN_TO_ES_SYMBOL;
		case SYM_TO_MIC:
			return ECONVTYPE.ES_SYM_TO_MIC;
		default:
			return null;
		}
	}
	
	/**
	 * LASTTIC=beaconTime:TimeOffset/ExchangeTime/SequenceNumber:LineID:SequenceSeries
	 */
	public static PartialHistoricalTickRecordCID<IntradayHistoricalBar> parsePartialLastTickString(String optionsString) {
		// A null optionsString throws here, outside the try.
		PartialHistoricalTickRecordCID<IntradayHistoricalBar> partialLastTick = null;
		int index = optionsString.indexOf("LASTTIC=");
		
		try {	
			if(index >= 0){
				// The key ends in an equals sign, so this finds the key's own one; the value runs
				// to the next space or the end.
				int equalsIndex = optionsString.indexOf("=", index);
				int spaceIndex = optionsString.indexOf(' ', equalsIndex);
				int toIndex = spaceIndex == -1 ? optionsString.length() : spaceIndex;
				String[] lastTickData = optionsString.substring(equalsIndex + 1,toIndex).split("/");
				if(lastTickData.length >= 3){
					// The record exists before its fields are parsed, so a missing colon part or a
					// bad number is caught below and the record returns with only the fields set
					// before the failure.
					partialLastTick = new PartialHistoricalTickRecordCID<IntradayHistoricalBar>();
					String[] time = lastTickData[0].split(":");
					String beacontime = time[0];
					partialLastTick.setTime(new Date(Long.parseLong(beacontime)*1000L));                
					String offset = time[1];
					partialLastTick.setTimeOffset(Integer.parseInt(offset));
					String exchangetime = lastTickData[1];
					partialLastTick.setExchangeTime(new Date(Long.parseLong(exchangetime)*1000L));
					String[] info = lastTickData[2].split(":");
					String sequencenumber = info[0];
					partialLastTick.setSequenceNumber(Integer.parseInt(sequencenumber));
					String linenumber = info[1]; 
					partialLastTick.setLineId(Integer.parseInt(linenumber));
					String seriesnumber = info[2]; 
					partialLastTick.setSequenceSeries(Integer.parseInt(seriesnumber));
				}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return partialLastTick;
	}
	
	/**
	 * Example: "X BASE_PRICE=12.5 Y" gives 12.5; an empty or unparseable value gives null.
	 */
	public static Double parseBasePriceFromOptionsString(String optionsString){
		if(optionsString != null && optionsString.length() > 0){
			Double basePrice = null;
			optionsString = optionsString.trim();
			int index = optionsString.indexOf("BASE_PRICE=");		
			try {	
				if(index >= 0){
					int equalsIndex = optionsString.indexOf("=", index);
					int spaceIndex = optionsString.indexOf(' ', equalsIndex);
					int toIndex = spaceIndex == -1 ? optionsString.length() : spaceIndex;
					
					String bPrice = optionsString.substring(equalsIndex + 1,toIndex);
					if(bPrice != null && bPrice.length() > 0){
						basePrice = Double.parseDouble(bPrice);
					}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return basePrice;
		}else{
			return null;
		}
		
	}
	
	/**
	 * PRICE_ADJUST=95.200000:0.000000:1.000000
	 */
	public static PriceVolumeAdjustmentRecord parsePriceAdjustFromOptionsString(String optionsString){
		// Null or empty input and a missing key give null.
		if(optionsString != null && optionsString.length() > 0){
			PriceVolumeAdjustmentRecord priceVolumeAdjustmentRecord = null;
			optionsString = optionsString.trim();
			int index = optionsString.indexOf("PRICE_ADJUST=");		
			try {	
				if(index >= 0){
					int equalsIndex = optionsString.indexOf("=", index);
					int spaceIndex = optionsString.indexOf(' ', equalsIndex);
					int toIndex = spaceIndex == -1 ? optionsString.length() : spaceIndex;
					
					String priceAdjust = optionsString.substring(equalsIndex + 1,toIndex);
					if(priceAdjust != null && priceAdjust.length() > 0){
						// StringTokenizer skips empty tokens, so "1::2" counts two and yields no
						// record; exactly three give price ratio, price offset and size ratio, as
						// 95.2, 0 and 1 in the example above.
						StringTokenizer tok = new StringTokenizer(priceAdjust,":");
						if(tok.countTokens() == 3){
							Double priceRatio = Double.parseDouble(tok.nextToken());
							Double priceOffset = Double.parseDouble(tok.nextToken());
							Double sizeRatio = Double.parseDouble(tok.nextToken());
							priceVolumeAdjustmentRecord = new DefaultPriceVolumeAdjustmentRecord(priceRatio,priceOffset,sizeRatio);
						}
					}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return priceVolumeAdjustmentRecord;
		}else{
			return null;
		}
		
	}
	
	/**
	 * Example: "BACKADJT=3" gives 3; a value outside the long range or non-numeric is caught and
	 * null returned.
	 */
	public static Long parseBackAdjustFromOptionsString(String optionsString){
		if(optionsString != null && optionsString.length() > 0){
			Long backAdjust = null;
			optionsString = optionsString.trim();
			int index = optionsString.indexOf("BACKADJT=");		
			try {	
				if(index >= 0){
					int equalsIndex = optionsString.indexOf("=", index);
					int spaceIndex = optionsString.indexOf(' ', equalsIndex);
					int toIndex = spaceIndex == -1 ? optionsString.length() : spaceIndex;
					
					String strBackAdjust = optionsString.substring(equalsIndex + 1,toIndex);
					if(strBackAdjust != null && strBackAdjust.length() > 0){
						backAdjust = Long.parseLong(strBackAdjust);
					}
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return backAdjust;
		}else{
			return null;
		}
	}

	/**
	 * Copies the first bufferLength bytes and decodes them with the default charset, then trims. A
	 * bufferLength beyond the array throws inside the try, leaving host null.
	 */
	public static String convertBufferToString(byte[] buffer, int bufferLength){
		String host = null;
		if(buffer != null && buffer.length > 0 && bufferLength > 0){
			try {	        
				ByteBuffer bbuffer = ByteBuffer.wrap(buffer);
				// Byte order does not matter for single-byte reads.
				bbuffer.order(ByteOrder.nativeOrder());
				byte[] hostBuf = new byte[bufferLength];
				for(int x = 0; x < hostBuf.length; ) {
					// The index advances inside the get call, which is why the loop header has no
					// update.
					hostBuf[x] = bbuffer.get(x++);
				}
				host = new String(hostBuf);
				host = host != null ? host.trim() : host;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return host;
	}
	
	/**
	 * Seconds since the epoch, read as an unsigned 32-bit value, to a date.
	 */
	protected static Date convertLongToDate(long timeInSeconds){
		// Taking a long lets values up to 4,294,967,295 arrive without turning negative, e.g.
		// 3,000,000,000 seconds becomes 3,000,000,000,000 ms.
		return new Date(timeInSeconds*1000L);
	}

	/**
	 * Reads a stop bit encoded length from the buffer's position: seven bits a byte, most
	 * significant first, the last byte marked by its high bit. The position is left after the
	 * length; -1 when the buffer ends first or the length doesn't fit an int.
	 */
	protected static int readStopBitEncodedLength(ByteBuffer buffer){
		// Accumulated in a long so a shift past the int range can be caught before it wraps.
		// Example: bytes 0x01 then 0x82 give 1, then (1<<7)|2 = 130 with the stop bit set; a
		// single 0x85 gives 5.
		long length = 0;
		while (buffer.hasRemaining()) {
			int b = buffer.get() & 0xFF;
			length = (length << 7) | (b & 0x7F);
			// Checked before the stop bit, so even a final byte that overflows yields -1.
			if (length > Integer.MAX_VALUE) return -1;
			if ((b & 0x80) != 0) return (int) length;
		}
		return -1;
	}

	/**
	 * True when the options hold a DbcForwardRequestOption set to true.
	 */
	protected static boolean isForwardRequest(List<RequestOption<?>> options){
		// Both the option type and the exact value FORWARD=T are required; a null list gives false
		// and null entries fail instanceof.
		if (options != null) {
			for (RequestOption<?> option : options) {
				if (option instanceof DbcForwardRequestOption && "FORWARD=T".equals(option.getValue())) return true;
			}
		}
		return false;
	}
}
