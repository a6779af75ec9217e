package com.caltarex.jstandard.jna;

import com.caltarex.jstandard.jna.structures.ConnectionStatusStructure;
import com.caltarex.jstandard.jna.structures.DbcApiVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcApplicationVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcOptAnalyticsDataStructure;
import com.caltarex.jstandard.jna.structures.DbcOptBinomialDataStructure;
import com.caltarex.jstandard.jna.structures.DbcVolatilityDataStructure;
import com.caltarex.jstandard.jna.structures.NewsRequestStructure;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * DBC API native library interface.
 * 
 */
public interface DbcAPI extends Library {
	/**
	 * Native method instance.
	 */
	public static final DbcAPI dbcapi = Native.loadLibrary(
		Platform.isWindows() ?
			Platform.is64Bit() ?
				"dbcapi_64VC8" :
				"dbcapi_VC8" :
			"dbcapi64",
		DbcAPI.class);

	/**
	 * Initialize the DDE library.
	 * 
	 * @param flags The flags with support details.
	 * @param dbcApplicationVersion The application specific version.
	 * @param dbcApiVersion The DDE layer version.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcInitializeEx(short flags,
		DbcApplicationVersionStructure dbcApplicationVersion,
		DbcApiVersionStructure dbcApiVersion);

	/**
	 * Set the application specific proxy settings.
	 * 
	 * @param host The proxy host.
	 * @param port The proxy port.
	 * @param type The proxy type.
	 * @param username The proxy username.
	 * @param password The proxy password.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcInitializeProxySettings(String host,
		short port,
		int type,
		String username,
		String password);

	/**
	 * Open a connection.
	 * 
	 * @param machine The connection machine.
	 * @param service The connection service.
	 * @param password The user password.
	 * @param timeout The connection time out period.
	 * @param handle The pointer to the connection handle.
	 * @param connectionListener The pointer to the connection listener.
	 * @param pUser The pointer to additional data object.
	 * @param setId The resource series identification.
	 * @param sequenceNumber The special sequence number for lost data recovery.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcOpenConnection(String machine,
		String service,
		String password,
		int timeout,
		PointerByReference handle,
		Pointer connectionListener,
		Pointer pUser,
		int setId,
		int sequenceNumber);

	/**
	 * Set a new valid connection timeout value.
	 * 
	 * @param timeout The new timeout value in seconds.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcSetConnectionTimeout(int timeout);

	/**
	 * Close a DDE connection.
	 * 
	 * @param handle The connection handle.
	 * @return Non-zero value on successful closed.
	 */
	public int DbcCloseConnection(Pointer handle);

	/**
	 * Close the DDE library.
	 * 
	 * @return Any non-zero value on success.
	 */
	public int DbcCleanup();

	/**
	 * Retrieve the necessary snapshot or real time data for the current
	 * connection.
	 * 
	 * @param handle The connection handle.
	 * @param connectionStatus The connection status structure.
	 * @return Any non-zero value on success.
	 */
	public int DbcGetStatus(Pointer handle,
		ConnectionStatusStructure connectionStatus);

	/**
	 * Retrieve a DDE layer generated message based on the passed in handle.
	 * This requires the defined structures included.
	 * 
	 * @param handle The connection handle.
	 * @param type The message type.
	 * @param flags The message flags.
	 * @param buf The allocated buffer for the message structure.
	 * @param bufLen The maximum buffer length.
	 * @param pData The allocated buffer for returned messages.
	 * @param dataLen The data buffer maximum length.
	 * @return Any non-zero value on success.
	 */
	public int DbcGetMessageEx(Pointer handle,
		IntByReference type,
		IntByReference flags,
		byte[] buf,
		IntByReference bufLen,
		byte[] pData,
		IntByReference dataLen);

	/**
	 * Retrieve a DDE layer generated message based on the passed in handle.
	 * This requires the defined structures included.
	 * 
	 * @param handle The connection handle.
	 * @param transType The transaction type.
	 * @param flags The message flags.
	 * @param buf The allocated buffer for the message structure.
	 * @param bufLen The maximum buffer length.
	 * @param pData The allocated buffer for returned messages.
	 * @param dataLen The data buffer maximum length.
	 * @param isEncrypted True to return encrypted value.
	 * @return Any non-zero value on success.
	 */
	public int DbcGetMessageMx(Pointer handle,
		IntByReference transType,
		IntByReference flags,
		byte[] buf,
		IntByReference bufLen,
		byte[] pData,
		IntByReference dataLen,
		boolean isEncrypted);

	/**
	 * (For DDEP...)
	 * Returns a valid number (zero inclusive) if the supplied symbol is an
	 * "International Symbol", otherwise returns negative, function call
	 * failure.
	 * 
	 * @param pSymbol The symbol to search for.
	 * @return Any non-negative value if international symbol and negative
	 *         values on failure.
	 */
	public int DbcIsInternationalSymbol(String pSymbol);

	/**
	 * (For DDEP...)
	 * Adds a symbol on a specified handle to watch DM messages for. No real
	 * time messages are returned but any changes are reflected in RFT data.
	 * Regular messages are sent on whenever a change is detected.
	 * arget symbols are also stored in a special target symbol list and if the
	 * user calls the standard DbcAddPrimeSymbol[Default] function for a
	 * target of these symbols, the target request will be bundled into the this
	 * request using the "/xxx=yyy" format ("/RAT_TGT=yyy"). Any static
	 * Historical requests made directly after the add will have the motive
	 * modified to 'MOT_DAYCARRYFORWARD' (by default).
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param symbol The null-terminated string of the symbol to be added.
	 * @param securityExchange The security exchange enumeration. This is
	 *        actually now a bit flag of exchanges to subscribe to. Any reserved
	 *        exchange is an indicator to subscribe to the reserved data source
	 *        above all. Use & operation to remove requests.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcAddDMSymbol(Pointer handle,
		String symbol,
		int securityExchange);

	/**
	 * (For DDEP...)
	 * Deletes a symbol off a specified handle.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param symbol The null-terminated string of the symbol to be deleted.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcDeleteDMSymbol(Pointer handle,
		String symbol);

	/**
	 * (For DDEP...)
	 * Requests retrieval of the target specified key which may be symbol or
	 * link (you will need to check the key) currently bound to the request
	 * parameter key. The call is asynchronous and results are returned via
	 * DBMSG_KEYINFO[EX]. The target key requested may be a single string of a
	 * slash-delimited list, see remarks above for more information.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol whose system is
	 * to be retrieved.
	 * @param nSystem The exchange system to search for. If passed with value
	 * zero, the API uses the current default exchange system of the
	 * information server.
	 * @param pTargetKey The symbolic key or slash-delimited list
	 * (e.g. PREV_CLOSE or G7.FA.BTC.FA.LB1.FA.BTC.of.Crude Oil.LBCL).
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcRequestKey(Pointer handle,
		String pSymbol,
		int nSystem,
		String pTargetKey);

	/**
	 * Requests NL2 for the symbol by trying to assign the underlying channel
	 * according to flags. Regular messages are sent on whenever an underlying
	 * snapshot of (3)NL2 is updated. A valid symbol is a symbol that begins
	 * with the tilde (~) characters and also conforms to IL1 specification as
	 * the base symbol queried.
	 * If this symbol is already queried, calling the same function will simply
	 * update the flags and reassign the underlying channels accordingly.
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddNL2Symbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is a symbol that begins with the tilde (~) characters and
	 * also conforms to IL1 specification as the base symbol queried.
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteNL2Symbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests NYSE Open/Close for the symbol.
	 * Regular messages are sent on whenever an underlying snapshot of NL2 is
	 * updated. A valid symbol is a symbol that begins with the <b>OB:</b>. You
	 * will receive the calculated fields via RFT...
	 * If this symbol is already queried, calling the same function will simply
	 * update the requested fields.
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddNYOBSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is a symbol that begins with the <b>OB:</b> characters
	 * and also conforms to IL1 specification as the base symbol queried.
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null-terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteNYOBSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests LSE Depth for the symbol by trying to assign the underlying
	 * channel according to flags.
	 * Regular messages are sent on whenever an updated (3) snapshot arrives. A
	 * valid symbol is a symbol that begins with the tilde (~) character or any
	 * symbol beginning with the following "~/LS:".
	 * If this symbol is already queried, calling the same function will simply
	 * update the flags and reassign the underlying channel accordingly.
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddLSEDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is a symbol that begins with the tilde (~) character or
	 * any symbol beginning with the following sequence "~/LS:".
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteLSEDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests EUN2 for the symbol by trying to assign the underlying channel.
	 * Regular messages are sent on whenever a (3) is updated. A valid symbol is
	 * a symbol that begins with the tilde (~) and hash (#) or any symbol
	 * beginning with the following sequence "~/LIF:".
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddEUN2Symbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is a symbol that begins with the tilde (~) and hash (#)
	 * or any symbol beginning with the following sequence "~/LIF:".
	 * 
	 * @param pHandle The connection handle.
	 * @param pSymbol The null terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteEUN2Symbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests Best/Top bid/ask data for the symbol by trying to assign the
	 * underlying channel.
	 * Regular messages are sent on whenever an underlying snapshot of (3) is
	 * updated. A valid symbol is any symbol beginning with the following
	 * sequence "~/CBT:" (based on the Chicago Board of Trading symbology).
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddCBTDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/CBT:" (based on the Chicago Board of Trading symbology).
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteCBTDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests Best/Top bid/ask data for the symbol by trying to assign the
	 * underlying channel.
	 * Regular messages are sent on whenever an underlying snapshot of (3) is
	 * updated. A valid symbol is any symbol beginning with the following
	 * sequence "~/CME:" (based on the Chicago Mercantile Exchange symbology).
	 * @note this will send a request to the backend even if there is an item in
	 * the cache.
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddCMEDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/CME:" (based on the Chicago Mercantile Exchange symbology).
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to remove.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteCMEDepthSymbol(Pointer pHandle,
		String pSymbol);

	/**
	 * Requests the Aggregate ECN Depth book for the symbol as well as the
	 * underlying bid/ask origin attribution.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/ECN:" (based on a unique symbol definition for arca, nasdaq and
	 * bats).
	 * @note this will send a request to the backend even if there is an item in
	 * the cache.
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddECNSymbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/ECN:" (based on a unique symbol definition for arca, nasdaq and
	 * bats).
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to remove.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteECNSymbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Requests the Aggregate Montreal Depth book for the symbol as well as the
	 * underlying bid/ask origin attribution.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/MX2:" (based on a unique symbol definition for montreal symbols).
	 * @note this will send a request to the backend even if there is an item in
	 * the cache.
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddTSX2Symbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/MX2:" (based on a unique symbol definition for montreal symbols).
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to remove.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteTSX2Symbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Requests the Aggregate Depth book for the symbol as well as the
	 * underlying bid/ask origin attribution.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/BKK:", "~/YH3:" or "~/IL1:" for an Israeli Symbol.
	 * @note this will send a request to the backend even if there is an item in
	 * the cache.
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to watch.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcAddAggregateDepthSymbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Deletes a symbol off a specified handle.
	 * A valid symbol is any symbol beginning with the following sequence
	 * "~/BKK:", "~/YH3:" or "~/IL1:" for an Israeli Symbol.
	 * 
	 * @param pHandle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to remove.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Any non-zero value if the request was accepted otherwise 0.
	 */
	public int DbcDeleteAggregateDepthSymbol(Pointer pHandle,
		String pSymbol,
		int nSeqNum);

	/**
	 * (For DDEP...)
	 * Adds a symbol on a specified handle to watch RFT data for.
	 * OTC Symbols are symbols that have (OTC) appended.
	 * Detailed records are returned.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to be added.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcAddOTCSymbol(Pointer handle,
		String pSymbol);

	/**
	 * (For DDEP...)
	 * Deletes an OTC symbol off a specified handle.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to be deleted.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcDeleteOTCSymbol(Pointer handle,
		String pSymbol);

	/**
	 * (For DDEP...)
	 * Adds a symbol on a specified handle to watch book RFT data for.
	 * Detailed records are returned.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to be added.
	 * @param nExchange The order book sequence id.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcAddOrderBookSymbol(Pointer handle,
		String pSymbol,
		int nExchange);

	/**
	 * (For DDEP...)
	 * Deletes a symbol off a specified handle.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string symbol to be deleted.
	 * @param nExchange The order book sequence id.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcDeleteOrderBookSymbol(Pointer handle,
		String pSymbol,
		int nExchange);

	/**
	 * (For DDEP...)
	 * Adds a symbol on a specified handle to watch for quotes and trades. If
	 * the symbol is "permanent" (not "temporary") and a data access permit is
	 * available for the user the symbol is added to a "permanent" list. Any
	 * symbol that is added to the same handle after this request will and has
	 * not been deleted by user action will be assigned to an appropriate
	 * temporary list to serve any user requests.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be added.
	 * @param bDepth Includes market depth data (if available).
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcAddPrimeSymbolWithDepth(Pointer handle,
		String pSymbol,
		boolean bDepth);

	/**
	 * (For DDEP...)
	 * Deletes a symbol off a specified handle.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be deleted.
	 * @return Non-zero value on successful initialization.
	 */
	public int DbcDeletePrimeSymbol(Pointer handle,
		String pSymbol);

	/**
	 * (For DDEP...)
	 * Adds a special subscription to get stock options for price-matching
	 * service, each PM service.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be added.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @param forPriceMatch if true service is used for pricing stock options
	 * (using exchange volatilities), if false index options otherwise.
	 * @param optType The specifics of the options being requested.
	 * @return Non-zero value on successful initialization.
	 */
	public int SubscribeDepthSymbol(Pointer handle,
		String pSymbol,
		long nSeqNum,
		int optType,
		int callPutFlags,
		int monthFlags,
		boolean forPriceMatch);

	/**
	 * (For DDEP...)
	 * Removes a subscription to get stock options for price-matching service.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be removed.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Non-zero value on successful initialization.
	 */
	public int UnsubscribeDepthSymbol(Pointer handle,
		String pSymbol,
		long nSeqNum);

	/**
	 * (For DDEP...)
	 * Adds a request to get net orders symbols or one specific symbol.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be added.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @param bPreferentialTrade Returns potential news updates upon agreement
	 *        from IN_NETORDER_RESPONSE.
	 * @return Non-zero value on successful initialization.
	 */
	public int SubscribeNetOrderSymbols(Pointer handle,
		String pSymbol,
		int nSeqNum,
		boolean bPreferentialTrade);

	/**
	 * (For DDEP...)
	 * Removes a subscription to get net orders symbols.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null-terminated string of the symbol to be added.
	 * @param nSeqNum The request sequence assoicated with this request.
	 * @return Non-zero value on successful initialization.
	 */
	public int UnsubscribeNetOrderSymbols(Pointer handle,
		String pSymbol,
		int nSeqNum);

	/**
	 * Retrieves the following information associated with a specific symbol:
	 * - book exchangesCanUpdate: A BOOL descriptor specifing if a snaphot
	 * for this book exchange can be requested.
	 * - book exchangesWantUpdate: A BOOL descriptor specifing if the user
	 * wants this book exchange.
	 * - book exchangesToken: A VARIANT descriptor specifing the found token
	 * (if needed) for this book exchange.
	 * 
	 * As of this time, the server does not check to see book depth. This
	 * function is implemented in order for a client to query if there is
	 * market depth. The data is stored on the client thus the client must be
	 * able to handle the depth data requested.
	 * @pre The symbol passed in must be the same as the symbol that was add
	 * for the initial dead request. Only dead requests will return
	 * information.
	 * @param handle Valid handle returned from a call to DbcAddPrimeSymbol,
	 * DbcAddChartSymbol or DbcGetMessage that returns handle information.
	 * @param pSymbol Null-terminated string consisting of symbols dead
	 * request information is desired for. A VB BSTR can be passed in as well.
	 * Like the symbol on the a RSP_DEAD_PACKET packet, a DDEObject can be used
	 * to extract the symbol information.
	 */
	public int GetDepthInfo(Pointer handle,
		String pSymbol);

	/**
	 * Request bulk load historical bar data from the server into the user
	 * callback(s).
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null terminated string representing the symbol to
	 * request.
	 * @param nBarType 0 = Daily, 1 = Weekly, 2 = Monthly, 3 = Intraday,
	 * 4 = Tic, 5 = 1 or 5-minute bars. No intraday data is returned for the
	 * current day.
	 * @param nDaysMins The Number of days this data is valid for if
	 * daily/weekly/monthly, Number of minutes in a bar if barType is intraday.
	 * For 4-tic data this value determines the level of data returned. The
	 * depth is retrieved unless this value is 7.
	 * @param pCalendarDate A DDE style date may be passed in if you want to
	 * request historical bar data before the current day, otherwise pass an
	 * empty DDE string to get full re-publish of history data.
	 * @param nSequenceNo The sequence number used for lost data recovery.
	 */
	public int DbcRequestHistoricalBarData(Pointer handle,
		String pSymbol,
		int nBarType,
		int nDaysMins,
		String pCalendarDate,
		long nSequenceNo);

	/**
	 * Request a tic data set from the server.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null terminated symbol to watch.
	 * @param tickCount The number of tick records to return if > 0.
	 * @param dwflags The flags used indicating type of records.
	 * @param calendarDate The DDE style date may be passed in if you want to
	 * request historical tic data for a specific date. Otherwise an empty
	 * string is passed in.
	 * @param nMinutesBarSize The last minute to return for the current day
	 * transaction requests.
	 * @param nSequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The request value associated with the ack information from the
	 * DDE layer.
	 */
	public int DbcRequestTicDataMx2(Pointer handle,
		String pSymbol,
		int tickCount,
		int dwflags,
		String calendarDate,
		long nSequenceNo,
		long nMinutesBarSize);

	/**
	 * Request a bar data set from the server.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param pSymbol The null terminated symbol to watch.
	 * @param barType The type of bar reequested.
	 * @param barInterval The bar interval value.
	 * @param maxBarCount The # of bars to return (default = 2 days max).
	 * @param calendarDate The DDE style date used to set the END date of bar
	 * data.
	 * @param nSequenceNo The sequence number used for lost data recovery.
	 * @param barFlags This is a composite of dwBarInterval,
	 * COMPOSITE_BAR_BIT, EXTENDED_BAR_BIT, MECHANICAL_REBUILD_EVENT.
	 * 
	 * @return The request value associated with the ack information from the
	 * DDE layer.
	 */
	public int DbcRequestBarDataMx2(Pointer handle,
		String pSymbol,
		int barType,
		int barInterval,
		int maxBarCount,
		String calendarDate,
		long nSequenceNo,
		long barFlags);

	/**
	 * Request the current set of analytics per DDE syntax.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param analyticsType The type of analytics to request.
	 * 0 Get invalid indices; 1 = Historical correlations:;2 = Correlation
	 * window table prices; 3 = Correlation of arbitrary symbol to a list of
	 * indices only valid for calendarDateForCorrelationWindow is empty;
	 * 4 = Correlation analytics of master index; 5 = Indices and
	 * correlation summary; 6 = Stats for all indices from database;
	 * 7 = The different types of correlation windows; 8 = Correlation table
	 * index, time and date; 9 = Seasonality analytics; 10 = Return current
	 * correlation index 
	 * @param pCorrelationWindow The correlation window requested.
	 * @param nSequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The request value associated with the ack information from the
	 * DDE layer.
	 */
	public int DbcRequestAnalytics(Pointer handle,
		int analyticsType,
		String pCorrelationWindow,
		long nSequenceNo);

	/**
	 * Request the current set of technical per DDE syntax.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param supportedIndicatorType The type of analytics to request.
	 * 0x2956 Get KEYID_GENERIC_KEY_DATA message; 0x2959 Get indicator
	 * metadata and indicator logic; 0x295A Get IndicatorCompiledBlock;
	 * 
	 * @param pCorrelationWindow Depending on the supportedIndicatorType value:
	 * 0x2956: pCorrelationWindow is just one of the keys references in the
	 * User's request 0x2959: pCorrelationWindow is the userID of the
	 * indicator being requested 0x295A: pCorrelationWindow is the userLabel of
	 * the indicator being requested
	 * @param nSequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The sequence id for the request made.
	 */
	public int DbcRequestContent(Pointer handle,
		int supportedIndicatorType,
		String pCorrelationWindow,
		long nSequenceNo);

	/** Options Catalogue: */
	
	/**
	 * Analyze the current set of analytics (BlackScholes) per DDE structures.
	 * 
	 * @param supportedOptionType The type of option.
	 * @param optAnalyticsData The type of analytics data to analyze.
	 * @param resultPrice Used to receieve the resulting price based on
	 * supportedOptionType.
	 * 
	 * @return The success or failure of this call.
	 */
	public int DbcAnalyzeOptBlackScholes(int supportedOptionType,
		DbcOptAnalyticsDataStructure optAnalyticsData,
		DoubleByReference resultPrice);

	/**
	 * Analyze the current set of analytics (Binomial) per DDE structures.
	 * 
	 * @param supportedOptionType The type of binomial option supported.
	 * @param optBinomialData The type of analytics data to analyze.
	 * @param resultPrice Used to receieve the resulting price based on
	 * supportedOptionType.
	 * 
	 * @return The success or failure of this call.
	 */
	public int DbcAnalyzeOptBinomial(int supportedOptionType,
		DbcOptBinomialDataStructure optBinomialData,
		DoubleByReference resultPrice);

	/**
	 * Analyze the current set of analytics (Volatility) per DDE structures.
	 * 
	 * @param volDataStruct The type of analytics data to analyze.
	 * @param resultPrice Used to recieve the resulting price based on
	 * structure data.
	 * 
	 * @return The success or failure of this call.
	 */
	public int DbcAnalyzeOptVolatility(DbcVolatilityDataStructure volDataStruct,
		DoubleByReference resultPrice);

	/**
	 * Analyze the current set of analytics (Implied Volatility) per DDE
	 * structures.
	 * 
	 * @param optAnalyticsData The type of analytics data to analyze.
	 * @param resultPrice Used to recieve the resulting price based on
	 * structure data.
	 * 
	 * @return The success or failure of this call.
	 */
	public int DbcAnalyzeOptVolatilityInt(DbcOptAnalyticsDataStructure optAnalyticsData,
		DoubleByReference resultPrice);

	/**
	 * Request the current set of news articles per DDE syntax.
	 * Setting the LANG header in the NewsRequestStructure allows filtering
	 * based on these characters. Setting the provider field allows filtering
	 * to take place. Multiple providers can be grouped together in this field.
	 * The time fields will be ignored. The maximum packet size determines the
	 * amount of text lines returned but this function does not automatically
	 * unroll the information. The RSP_NEWS_PACKET is used to retrieve the data.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param newsRequest The news structure used to return the data.
	 * @param sequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The sequence id for the request made.
	 */
	public int DbcRequestNews(Pointer handle,
		NewsRequestStructure newsRequest,
		long sequenceNo);

	/**
	 * Similar to the DbcRequestNews function except if the user exceeds the
	 * maximum lines in the NewsRequestStructure or exceeded the maximum bytes
	 * allowed for the request a callback is made from.
	 * Initially the user receieves the biggest chunk without crossing over
	 * that limit and then each subsequent chunk (to abide by the maximum lines
	 * or bytes) are returned via the callback mechanism until all the message
	 * text is received. The maucxfnMsgText may be NULL if the user does not
	 * want any text. In this case only the various attributes of the message
	 * are returned.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param newsRequest The news structure used to return the data.
	 * @param sequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The sequence id for the request made.
	 */
	public int DbcSubscribeNews(Pointer handle,
		NewsRequestStructure newsRequest,
		long sequenceNo);

	/**
	 * Unsubscribe from news subscription.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param sequenceNo The sequence id for the request made.
	 * 
	 * @return The non-zero value if successful.
	 */
	public int DbcUnsubscribeNews(Pointer handle,
		long sequenceNo);

	/**
	 * Retrieve an individual story for the current news request. This call is
	 * asynchronous and valid with a handle connection to an IQFeed Server.
	 * Only valid provider and story id fields are used to make the request and
	 * the request is essentially an ASCII string based on this information and
	 * an ID header.
	 * All responses contain a NewsListHeader (one at the begginning of the
	 * callback and one at the end for real-time updates). These will allow the
	 * user to strip the required field. The real-time portions will comprise
	 * two characters: XX, where the first character represents the News
	 * Provider and the second character represents the Market Event Type. The
	 * MktEvtType (a BYTE) and EventStartTime (a LONG - see the LRT parsing
	 * structures) are also returned. The NewsListHeader structure tells of the
	 * actual data in the maMsgText field. Historical data is distinguished
	 * from real-time information based on the pData field being NULL.
	 * 
	 * @param handle The unique handle identifying the connection.
	 * @param newsRequest The news structure used to return the data.
	 * @param sequenceNo The sequence number used for lost data recovery.
	 * 
	 * @return The sequence id for the request made.
	 */
	public int DbcGetStory(Pointer handle,
		NewsRequestStructure newsRequest,
		long sequenceNo);

	/**
	 * TextGroup internal header structure.
	 */
	public static final class TEXTGROUPHEADER {
		/**
		 * TextGroup length field.
		 */
		public short TextGroupLength;
		
		/**
		 * TextGroup count fields.
		 */
		public short TextCount;
		
		/**
		 * Size of structure in byte.
		 */
		public static final short size = 4;
	}
}
