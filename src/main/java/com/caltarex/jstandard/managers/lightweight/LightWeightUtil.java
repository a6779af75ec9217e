package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.quote.CATEGORY;
import com.caltarex.jstandard.beans.quote.QUOTEFIELDS;
import com.caltarex.jstandard.beans.quote.SUBCATEGORY;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All resources that are managed as light weight use this utility class for
 * common parts.
 * 
 */
abstract class LightWeightUtil {

	private static final Log log = LogFactory.getLog(LightWeightUtil.class);

	/**
	 * This utility method allows to convert string values to their respective
	 * java Object counterparts. It is specific to field values that can be
	 * returned by light weight interface.
	 * 
	 * @param value
	 *            - string value to convert
	 * @param name
	 *            - quote field - this value must be a VALID field value.
	 * @return - a java object corresponding to details provided using
	 *         QUOTEFIELDS Enum.
	 * @see QUOTEFIELDS
	 */
	static protected Object convert(String value, QUOTEFIELDS name) {
		if (name.type().equals(Integer.class)) {
			// Integer
			try {
				return Integer.valueOf(value);
			} catch (NumberFormatException e) {
				// Not a valid number.
			}

			return null;
		} else if (name.type().equals(Double.class)) {
			// Double
			try {
				return Double.valueOf(value);
			} catch (NumberFormatException | NullPointerException e) {
				// Not a valid number, or a missing value.
			}

			return null;
		} else if (name.type().equals(Boolean.class)) {
			// Boolean
			try {
				return Boolean.valueOf(value);
			} catch (NumberFormatException e) {
				// Not a valid value.
			}

			return null;
		} else if (name.type().equals(Character.class)) {
			// Character
			try {
				if (value.length() > 0)
					return Character.valueOf(value.charAt(0));

				// An empty value is returned as is.
				return value;
			} catch (Exception e) {
				// A missing value ends up here.
			}

			return null;
		} else if (name.type().equals(Long.class)) {
			// Long
			try {
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				// Not a valid number.
			}

			return null;
		} else if (name.type().equals(CATEGORY.class)) {
			// CATEGORY
			return convertCategory(value);
		} else if (name.type().equals(SUBCATEGORY.class)) {
			// SUBCATEGORY
			return convertSubCategory(value);
		} else if (name.type().equals(Date.class)) {
			// Date
			return convertDate(value);
		}

		return value;
	}

	/**
	 * Used for converting a category String to ENUM
	 * 
	 * @param cat
	 *            String representing category type
	 * @return CATEGORY ENUM
	 */
	static protected CATEGORY convertCategory(String cat) {
		CATEGORY category = null;

		if (null != cat && cat.length() > 0) {
			char c = cat.charAt(0);
			switch (c) {
			case 'B':
				category = CATEGORY.STOCK;
				break;
			case 'K':
				category = CATEGORY.MUTUALFUND;
				break;
			case 'L':
				category = CATEGORY.MONEYFUND;
				break;
			case 'H':
				category = CATEGORY.FUTURE;
				break;
			case 'U':
				category = CATEGORY.GAINER;
				break;
			case 'G':
				category = CATEGORY.STOCKOPTION;
				break;
			case 'I':
				category = CATEGORY.FUTUREOPTION;
				break;
			case 'J':
				category = CATEGORY.CURRENCYOPTION;
				break;
			case 'V':
				category = CATEGORY.HEADLINE;
				break;
			case 'Z':
				category = CATEGORY.INFO;
				break;
			case 'A':
				category = CATEGORY.INDICE;
				break;
			case 'W':
				category = CATEGORY.FORWARD;
				break;
			case 'P':
				category = CATEGORY.PING;
				break;
			case 'X':
				category = CATEGORY.CIDR;
				break;
			case 'F':
				category = CATEGORY.FILE;
				break;
			case 'Y':
				category = CATEGORY.SPREAD;
				break;
			case 'M':
				category = CATEGORY.NALERT;
				break;
			case '9':
				category = CATEGORY.NINE;
				break;
			case '?':
				category = CATEGORY.QUESTION;
				break;
			case '^':
				category = CATEGORY.STAT;
				break;
			case '*':
				category = CATEGORY.WRAPPER;
				break;
			case '#':
				category = CATEGORY.MAGICNUM;
				break;
			case '2':
				category = CATEGORY.DAILY;
				break;
			case '5':
				category = CATEGORY.TICKFUND;
				break;
			case '3':
				category = CATEGORY.DAILYFUND;
				break;
			case '4':
				category = CATEGORY.TICK;
				break;
			case '6':
				category = CATEGORY.PASS;
				break;
			case 'D':
				category = CATEGORY.DATASET;
				break;
			case '1':
				category = CATEGORY.MESSAGE;
				break;
			case '7':
				category = CATEGORY.BINARYROS;
				break;
			case '8':
				category = CATEGORY.NSTOCK;
				break;
			case '_':
				category = CATEGORY.ACTION;
				break;
			}
		}

		return category;
	}

	/**
	 * Used for converting a subcategory String to ENUM
	 * 
	 * @param subCat
	 *            String representing subcategory type
	 * @return SUBCATEGORY ENUM
	 */
	static protected SUBCATEGORY convertSubCategory(String subCat) {
		SUBCATEGORY subCategory = null;

		if (null != subCat && subCat.length() > 0) {
			char s = subCat.charAt(0);
			switch (s) {
			case 'K':
				subCategory = SUBCATEGORY.HK;
				break;
			case 'C':
				subCategory = SUBCATEGORY.CASHENERGY;
				break;
			case 'Z':
				subCategory = SUBCATEGORY.INTERNATIONAL;
				break;
			case 'G':
				subCategory = SUBCATEGORY.GB;
				break;
			case 'F':
				subCategory = SUBCATEGORY.FX;
				break;
			case 'Y':
				subCategory = SUBCATEGORY.BOND;
				break;
			case 'X':
				subCategory = SUBCATEGORY.FUNDAMENTAL;
				break;
			case 'H':
				subCategory = SUBCATEGORY.FUTURE;
				break;
			case 'I':
				subCategory = SUBCATEGORY.FUTUREOPTION;
				break;
			case 'J':
				subCategory = SUBCATEGORY.CURRENCYOPTION;
				break;
			}
		}

		return subCategory;
	}

	/**
	 * Used for converting a date String to Date Object
	 * 
	 * @param value
	 *            String representing date
	 * @return java.util.Date Object
	 */
	static protected Date convertDate(String value) {
		if (null == value)
			return null;

		try {
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			Date date = dateFormat.parse(value);

			return date;
		} catch (ParseException e) {
			// Not a parsable date.
		}

		return null;
	}

	/**
	 * Converts a share string value to a long value.
	 * 
	 * @param shares
	 * @return
	 */
	static protected long convertShares(String shares) {
		long sharesValue = 0;

		if (shares.endsWith("B")) {
			String billionShares = shares.substring(0, shares.length() - 1);
			sharesValue = Double.valueOf((Double.valueOf(billionShares) * 1000000))
					.longValue();
		} else if (shares.endsWith("M")) {
			String millionShares = shares.substring(0, shares.length() - 1);
			sharesValue = Double.valueOf(
					(Double.valueOf(millionShares) * 1000)).longValue();
		} else if (shares.endsWith("K")) {
			String thousandShares = shares.substring(0, shares.length() - 1);
			sharesValue = Double.valueOf(thousandShares).longValue();
		} else {
			sharesValue = Double.valueOf(shares).longValue();
		}

		return sharesValue;
	}

	/**
	 * Converts a date string into a String in the format YYYYMMDD
	 * 
	 * @param dateString
	 * @return
	 */
	static protected String convertExpirationDate(String dateString) {
		if (null == dateString)
			return null;

		try {
			DateFormat dfPeer = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			dfPeer.setTimeZone(TimeZone.getTimeZone("GMT"));

			DateFormat df = new SimpleDateFormat("yyyyMMdd");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));

			return df.format(dfPeer.parse(dateString));
		} catch (ParseException e) {
			// Not a parsable date.
		}

		return null;
	}

	/**
	 * This method will create a String with comma delimited symbols that
	 * have been URL encoded so that special chars do not cause problems with
	 * HTTP Requests.
	 * 
	 * 
	 * @param symbols
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	static protected String createEncodedSymbolsString(String[] symbols)
			throws UnsupportedEncodingException {
		String[] encodedSymbols = new String[symbols.length];
		for (int es = 0; es < symbols.length; es++) {
			String symbol = symbols[es];

			if (symbol != null)
				encodedSymbols[es] = URLEncoder.encode(symbol, "ISO-8859-1");
		}

		// Let's create a string of comma separated URLEncoded symbols
		return StringUtils.join(encodedSymbols, ',');
	}

	/**
	 * This utility method will create a location string based on provided settings 
	 * and returns that resource location.
	 * 
	 * @param connectionSettings
	 * @param service
	 * @param resourceLocationSettings
	 * @return
	 */
	static protected String createResourceLocation(
			ConnectionSettings connectionSettings,
			LightWeightResourceManager.SERVICE service,
			String resourceLocationSettings) {
		StringBuffer resourceLocation = new StringBuffer();
		resourceLocation.append("http://");
		resourceLocation.append(connectionSettings.getHost());

		if (connectionSettings.getPort() > 0) {
			resourceLocation.append(":");
			resourceLocation.append(connectionSettings.getPort());
		}

		resourceLocation.append("/").append(service.getLocation());
		resourceLocation.append("?username=").append(URLEncoder.encode(
				String.valueOf(connectionSettings.getUsername()), StandardCharsets.ISO_8859_1));
		String encodedPassword = URLEncoder.encode(
				String.valueOf(connectionSettings.getPassword()), StandardCharsets.ISO_8859_1);
		resourceLocation.append("&pwd=").append(encodedPassword);

		InetAddress ipAddress = connectionSettings.getLocalAddress();

		if (ipAddress != null) {
			resourceLocation.append("&ip=")
					.append(ipAddress.getHostAddress());
		}

		if (resourceLocationSettings != null) {
			resourceLocation.append(resourceLocationSettings);
		}

		if (log.isTraceEnabled()) {
			// The password is masked in the log
			log.trace("Resource Location: "
					+ resourceLocation.toString().replace(
							"&pwd=" + encodedPassword,
							"&pwd=****"));
		}

		return resourceLocation.toString();
	}
}
