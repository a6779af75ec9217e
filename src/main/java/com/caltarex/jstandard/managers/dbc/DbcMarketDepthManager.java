/*
 * Connects market-depth listeners to a native depth API. The subscribe and unsubscribe methods
 * keep listener sets in four maps, one per request family. They call the native add or delete only
 * when the first listener for a key arrives or the last one leaves. Each native notification
 * reaches processMessage, which cuts the byte buffer into fixed-size records, builds MarketDepth
 * or NetOrderImbalanceRecord objects, and in its finally block passes them to one of four send
 * methods. Entitlement and depth-info errors notify the affected listeners and then drop their map
 * entries. A disconnect first unsubscribes and clears every map, then runs the superclass
 * disconnect handling.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.marketdepth.MarketDepth;
import com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRecord;
import com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest;
import com.caltarex.jstandard.event.MarketDepthListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.SpecsAPI;
import com.caltarex.jstandard.jna.constants.DbcAPICodes;
import com.caltarex.jstandard.jna.constants.DbcAPIEnums;
import com.caltarex.jstandard.jna.structures.AggregateDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByMarketMakerExtendedRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByMarketMakerRecordStructure;
import com.caltarex.jstandard.jna.structures.BookByPriceRecordStructure;
import com.caltarex.jstandard.jna.structures.CBTDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.CMEDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.CMESymbolHeaderStructure;
import com.caltarex.jstandard.jna.structures.DepthHeaderDataStructure;
import com.caltarex.jstandard.jna.structures.DepthResponseHeaderStructure;
import com.caltarex.jstandard.jna.structures.ECN_UpdateRecordStructure;
import com.caltarex.jstandard.jna.structures.EuroNextDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.GenericAggDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.GenericOrderBkUpdtRecord;
import com.caltarex.jstandard.jna.structures.LSEDepthUpdtRecordStructure;
import com.caltarex.jstandard.jna.structures.Level2UpdateRecordStructure;
import com.caltarex.jstandard.jna.structures.Lvl2SymbolMessageNewStructure;
import com.caltarex.jstandard.jna.structures.Lvl2SymbolMessageStructure;
import com.caltarex.jstandard.jna.structures.NYOBUpdateRecordWithLQStructure;
import com.caltarex.jstandard.jna.structures.NetOrderImbalanceRecordStructure;
import com.caltarex.jstandard.jna.structures.OrderBookRecordStructure;
import com.caltarex.jstandard.jna.structures.PinkSheetDepthRecordStructure;
import com.caltarex.jstandard.jna.structures.SM_PrimeUpdtRecordWDepthStructure;
import com.caltarex.jstandard.jna.structures.TSXOrderBkUpdtRecordLongStructure;
import com.caltarex.jstandard.managers.MarketDepthManager;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The DbcMarketDepthManager is an extension of DbcResourceManager and implements
 * a MarketDepthManager. This implementation is meant to take MarketDepth requests,
 * relay them to the ResourceManager, and process the return market depth information.
 */
class DbcMarketDepthManager extends DbcResourceManager implements MarketDepthManager,
	Runnable {

    //*************************
    // Private member variables
    //*************************
    private static final Log log = LogFactory.getLog( DbcMarketDepthManager.class );

    /** Name of the event source for this particular resource manager instance. */
    private static String EVENT_SOURCE = "DbcMarketDepthManager";
    
    /** Name to be displayed for this particular thread. */
    private static String THREAD_NAME = "DbcMarketDepthManagerThread";
    
    /**
     * Passed unchanged to the superclass constructor together with EVENT_SOURCE; nothing else in
     * this class reads it.
     */
    private static int SERVER_TO_CONNECT = 16;

    //**************************
    // Constructors
    //**************************
    /**
     * Class constructor. The MarketDepthManager should not be instantiated directly.
     */
    protected DbcMarketDepthManager() {
	super( EVENT_SOURCE, SERVER_TO_CONNECT );
    }
    
    //******************************************
    // MarketDepthManager interface methods
    //******************************************
    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#subscribe(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, com.caltarex.jstandard.beans.marketdepth.MarketDepth.TYPE)
     */
    public void subscribe( String symbol,
	                   MarketDepthListener marketDepthListener,
	                   MarketDepth.TYPE marketDepthType ) {
	
	// A new key object is built on every call. Lookups still find the existing entry because
	// MarketDepthListenerKey defines equals and hashCode over symbol and depth type, so two calls
	// with the same symbol and type resolve to the same listener set.
	MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey( symbol, marketDepthType );
	// The connection is tested before the lock is taken. If it fails, the map is left untouched
	// and the listener receives two callbacks: first an onAdded carrying NOTCONNECTED, then an
	// onError with the same code.
	if( session != null && session.isConnected() ) {
	    // The whole check-then-register sequence runs under the instance monitor, so two callers
	    // for the same key cannot both find it missing and both call the native add. The inner
	    // synchronized(this) further down re-enters this same monitor and does not block. Listener
	    // callbacks also run while the monitor is held, so a callback that takes long delays other
	    // subscribe and unsubscribe calls.
	    synchronized (this) {
	    // An existing key means the native side already delivers this symbol and type. A further
	    // listener is therefore added to the set and told SUCCESS with no native call. A listener
	    // that is already present gets no callback at all, only a debug log line.
	    if( listenersMap.containsKey( marketDepthListenerKey ) ) {
		Set<MarketDepthListener> listeners = listenersMap.get( marketDepthListenerKey );
		if( !listeners.contains( marketDepthListener ) ) {
		    listeners.add( marketDepthListener );
		    // The set was already changed in place; this put stores the same instance back under
		    // the same key, so the mapping itself does not change.
		    listenersMap.put( marketDepthListenerKey, listeners );
		    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
		                                               StatusEnum.TYPE.SUCCESS,
		                                               symbol,
		                                               DbcCodes.DBCAPI.SUCCESS );
		    marketDepthListener.onAdded( event );
		    if( log.isDebugEnabled() )
			log.debug( "after subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
				   +") only, listenersMap:"+this.listenersMap );
		} else {
		    if( log.isDebugEnabled() )
			log.debug( "MarketDepthListener already exist in listenersMap:"+this.listenersMap );
		}
		
	    } else {
	    	
	    	// -999 is kept only when the session has no usable connection pointer and no native
	    	// call is made. Any non-zero value, this one included, takes the failure branch below.
	    	int isSuccess = -999;
		// The listener is registered before the native add, so the key already exists if the
		// native side delivers data for it during the call. The failure branch removes the key
		// again. CopyOnWriteArraySet lets the dispatch loops iterate a snapshot while listeners
		// are being added or removed.
		Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
		listeners.add( marketDepthListener );
		listenersMap.put( marketDepthListenerKey, listeners );
		synchronized (this) {
			// A null session, a null connection or JNA's Pointer.NULL skips every native call
			// below and leaves isSuccess at -999.
			if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
				if( log.isDebugEnabled() )
				    log.debug( "Adding "+marketDepthListenerKey.marketDepthType.name()
				    +" for symbol:"+marketDepthListenerKey.symbol );
				// Each MarketDepth.TYPE maps to its own native add function. Any type without an
				// explicit branch, LEVEL_II among them, falls through to DbcAddNL2Symbol at the
				// end. The delete chain in unsubscribe follows the same branch order, suffix
				// checks and extra arguments, so both chains must be edited together.
				if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.TOTAL_VIEW ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddPrimeSymbolWithDepth( session.getConnection(),
				                                              marketDepthListenerKey.symbol,
				                                              true );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.NYSE_OPEN_BOOK ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddNYOBSymbol( session.getConnection(),
				                                                marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.LSE_DEPTH ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddLSEDepthSymbol( session.getConnection(),
				                                                    marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.EURONEXT_DEPTH ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddEUN2Symbol( session.getConnection(),
				                                                marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.CBT_DEPTH ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddCBTDepthSymbol( session.getConnection(),
				                                                    marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.CME_DEPTH ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddCMEDepthSymbol( session.getConnection(),
				                                                    marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.ECN_DEPTH ) ) {
				    // ECN and TSX pass an extra integer argument (32 and 1 respectively); the
				    // matching delete calls in unsubscribe repeat the same values unchanged.
				    isSuccess = DbcAPI.dbcapi.DbcAddECNSymbol( session.getConnection(),
				                                               marketDepthListenerKey.symbol, 32 );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.TSX_ORDER_BOOK ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddTSX2Symbol( session.getConnection(),
				                                                marketDepthListenerKey.symbol, 1 );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.SFE_DEPTH ) ) {
					// SFE depth is requested only for symbols ending in "-SFE".
					// StringUtils.endsWith returns false for a null symbol, so null also takes the
					// -108 branch without any native call. The -108 is then mapped through
					// DBCAPI_ERROR.UNKNOWN.find exactly like a native result code.
					if(StringUtils.endsWith(marketDepthListenerKey.symbol, "-SFE"))
						isSuccess = DbcAPI.dbcapi.DbcAddAggregateDepthSymbol( session.getConnection(),
			                                                marketDepthListenerKey.symbol, 1117 );
					else {
						isSuccess = -108;
					}
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.OTC_DEPTH ) ) {
				    isSuccess = DbcAPI.dbcapi.DbcAddOTCSymbol( session.getConnection(),
				                                                marketDepthListenerKey.symbol );
				} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.ASX_ORDER_BOOK ) ) {
					// The ASX suffix check is done by hand with an explicit null test first,
					// because calling String.endsWith on null would throw. For example, "XYZ-ASX"
					// is sent to DbcAddOrderBookSymbol, while "XYZ" yields -108 and no native
					// call.
					if(null != marketDepthListenerKey.symbol && (marketDepthListenerKey.symbol.endsWith("-ASX"))) {
						isSuccess = DbcAPI.dbcapi.DbcAddOrderBookSymbol( session.getConnection(),
				                                                marketDepthListenerKey.symbol, 1158 );
					}else {
						isSuccess = -108;
					}
				} else {
				    isSuccess = DbcAPI.dbcapi.DbcAddNL2Symbol( session.getConnection(),
				                                               marketDepthListenerKey.symbol );
				}
			}
		}
		// Only an exact 0 counts as success. The listener is already in the set from the
		// registration above, so success only needs the SUCCESS callback.
		if( isSuccess == 0 ) {
		    if( log.isDebugEnabled() )
			log.debug( "After subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
				   +") and Symbol("+ symbol +"), listenersMap:"+this.listenersMap );
		    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
		                                               StatusEnum.TYPE.SUCCESS,
		                                               symbol,
		                                               DbcCodes.DBCAPI.SUCCESS );
		    marketDepthListener.onAdded( event );
		} else {
		    if( log.isErrorEnabled() )
			log.error( "Could not subscribe for MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
				   +") and Symbol("+ symbol +"), listenersMap:"+this.listenersMap );
		    // The native result is converted through DbcCodes.DBCAPI_ERROR.UNKNOWN.find, so the
		    // listener sees the code that matches the failure rather than one fixed error.
		    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
		                                               StatusEnum.TYPE.ERROR,
		                                               symbol,
		                                               DbcCodes.DBCAPI_ERROR.UNKNOWN.find( isSuccess ) );
		    // Dropping the whole key is correct here because this branch runs only when the key
		    // was absent before, so its set holds just this listener. The removal happens before
		    // the callback. A listener that retries subscribe from inside onAdded therefore finds
		    // no entry and takes the new-key path again; the monitor is reentrant, so the retry
		    // does not deadlock.
		    listenersMap.remove( marketDepthListenerKey );
		    marketDepthListener.onAdded( event );
		}
	    }
	    }
	} else {
	    DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
	    						     StatusEnum.TYPE.ERROR,
	    						     symbol,
	    						     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
	    marketDepthListener.onAdded( symbolEvent );

	    DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
	                                                     StatusEnum.TYPE.ERROR,
	                                                     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
	    marketDepthListener.onError( statusEvent );
	}
    }
    
    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#unsubscribe(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, com.caltarex.jstandard.beans.marketdepth.MarketDepth.TYPE)
     */
    public void unsubscribe( String symbol,
    	                     MarketDepthListener marketDepthListener,
    	                     MarketDepth.TYPE marketDepthType ) {

	// Unlike subscribe, this method tests the connection inside the lock. When the session is
	// connected but the key or the listener is unknown, nothing is reported. Only a disconnected
	// session produces callbacks: an onDeleted and then an onError, both carrying NOTCONNECTED.
	MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey( symbol, marketDepthType );
	synchronized (this) {
	if( session != null && session.isConnected() &&
	    listenersMap.containsKey( marketDepthListenerKey ) ) {
		Set<MarketDepthListener> listeners = listenersMap.get( marketDepthListenerKey );
		// The listener set is changed in place. The native delete runs only when this removal
		// leaves the set empty, so other listeners on the same symbol and type keep receiving
		// data.
		if( listeners != null && listeners.contains( marketDepthListener ) ) {
		    listeners.remove( marketDepthListener );
		    if( listeners.isEmpty() == true ) {
		    	
		    	// -999 is reported through find when the connection pointer is unusable and no
		    	// native delete is attempted; the map key is still removed in that case.
		    	int deletedSymbol = -999;
		    	synchronized (this) {
		    		if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					if( log.isDebugEnabled() )
					    log.debug( "Delete "+marketDepthListenerKey.marketDepthType.name()
					    	   +" symbol:"+marketDepthListenerKey.symbol );
					// The branch chosen here must select the delete that pairs with the add chosen
					// in subscribe for the same type, including the -SFE and -ASX suffix rules. If
					// the pairing were wrong, the native subscription would keep running after its
					// last listener had left.
					if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.TOTAL_VIEW ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeletePrimeSymbol( session.getConnection(),
				    						     marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.NYSE_OPEN_BOOK ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteNYOBSymbol( session.getConnection(),
					    						 marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.LSE_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteLSEDepthSymbol( session.getConnection(),
					    							marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.EURONEXT_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteEUN2Symbol( session.getConnection(),
					    						     marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.CBT_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteCBTDepthSymbol( session.getConnection(),
						         	    					 marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.CME_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteCMEDepthSymbol( session.getConnection(),
					    						     marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.ECN_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteECNSymbol( session.getConnection(),
												marketDepthListenerKey.symbol, 32 );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.TSX_ORDER_BOOK ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteTSX2Symbol( session.getConnection(),
					    						 marketDepthListenerKey.symbol, 1 );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.SFE_DEPTH ) ) {
						if(StringUtils.endsWith(marketDepthListenerKey.symbol, "-SFE"))
							deletedSymbol = DbcAPI.dbcapi.DbcDeleteAggregateDepthSymbol( session.getConnection(),
		                                                		marketDepthListenerKey.symbol, 1117 );
						else {
							deletedSymbol = -108;
						}
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.OTC_DEPTH ) ) {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteOTCSymbol( session.getConnection(),
														marketDepthListenerKey.symbol );
					} else if( marketDepthListenerKey.marketDepthType.equals( MarketDepth.TYPE.ASX_ORDER_BOOK )) {
						// This ASX check uses StringUtils.endsWith, which treats a null symbol as
						// not matching. That gives the same outcome as the explicit null test in
						// subscribe.
						if(StringUtils.endsWith(marketDepthListenerKey.symbol, "-ASX")) {
							deletedSymbol = DbcAPI.dbcapi.DbcDeleteOrderBookSymbol( session.getConnection(),
													marketDepthListenerKey.symbol, 1158 ); 
						}else {
							deletedSymbol = -108;
						}
					} else {
					    deletedSymbol = DbcAPI.dbcapi.DbcDeleteNL2Symbol( session.getConnection(),
					    						    marketDepthListenerKey.symbol );
					}
		    		}
		    	}
		    	// The map entry is dropped whatever the native delete returned. The event type is
		    	// still SUCCESS; only its code, mapped from deletedSymbol by find, shows whether
		    	// the native delete failed.
		    	listenersMap.remove( marketDepthListenerKey );
				if( log.isDebugEnabled() )
				    log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") and Symbol("+ symbol +"), listenersMap:"+this.listenersMap );
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					                                             StatusEnum.TYPE.SUCCESS,
					                                             symbol,
					                                             DbcCodes.DBCAPI_ERROR.UNKNOWN.find( deletedSymbol ) );
				marketDepthListener.onDeleted( symbolEvent );
			    } else {
				// Other listeners remain on this key, so no native call is made; the departing
				// listener is told SUCCESS with the plain success code.
				listenersMap.put( marketDepthListenerKey, listeners );
				if( log.isDebugEnabled() )
				    log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") only, listenersMap:"+this.listenersMap );
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
			                                                 	 StatusEnum.TYPE.SUCCESS,
					                                             symbol,
					                                             DbcCodes.DBCAPI.SUCCESS );
				marketDepthListener.onDeleted( symbolEvent );
		    } // if( listeners.isEmpty() == true )
		} // if( listeners != null && listeners.contains( marketDepthListener ) )
	} else {
    	// This inner test limits the error callbacks to a disconnected session. A connected
    	// session with an unknown key is deliberately silent.
    	if (session == null || session.isConnected() == false) {
			DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					                                     StatusEnum.TYPE.ERROR,
					                                     symbol,
					                                     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
			marketDepthListener.onDeleted( symbolEvent );

			DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
		                                	             StatusEnum.TYPE.ERROR,
		                                	             DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
			marketDepthListener.onError( statusEvent );
    	}
	}
	}
    }
    
    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#subscribe(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, com.caltarex.jstandard.beans.marketdepth.MarketDepthRequest)
     */
    public synchronized void subscribe( String symbol,
    	                   MarketDepthListener marketDepthListener,
    	                   MarketDepthRequest marketDepthRequest ) {
	
	// The turnAround value identifies one request. It forms half of the NewMarketDepthListenerKey,
	// it is what SubscribeDepthSymbol and UnsubscribeDepthSymbol receive, and depth messages carry
	// it back in their 56-byte header so the matching listeners can be found. The whole method
	// holds the instance monitor, so the inner synchronized(this) re-enters it.
	Long turnAround = marketDepthRequest.getTurnAround();
	// All four conditions must hold: a connected session, a non-null turnAround, a turnAround
	// above zero, and a non-empty symbol. For example, turnAround 0 or symbol "" fails here even
	// when the session is live.
	if( session != null && session.isConnected() &&
		turnAround != null && turnAround > 0 &&
		symbol != null && symbol.length() > 0 ) {
	    NewMarketDepthListenerKey
	    newMarketDepthListenerKey = new NewMarketDepthListenerKey( symbol, turnAround );
	    // A second listener for the same symbol and turnAround shares the existing native
	    // subscription and is told SUCCESS at once. A listener already in the set gets only a
	    // debug log line.
	    if( newDepthRequestListenersMap.containsKey( newMarketDepthListenerKey ) ) {
			Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get( newMarketDepthListenerKey );
			if( !listeners.contains( marketDepthListener ) ) {
			    listeners.add( marketDepthListener );
			    newDepthRequestListenersMap.put( newMarketDepthListenerKey, listeners );
			    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
			                                               StatusEnum.TYPE.SUCCESS,
			                                               symbol,
			                                               DbcCodes.DBCAPI.SUCCESS );
			    marketDepthListener.onAdded( event );
			    if( log.isDebugEnabled() )
				log.debug( "after subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") only, listenersMap:"+this.newDepthRequestListenersMap );
			} else {
			    if( log.isDebugEnabled() )
				log.debug( "MarketDepthListener already exist in listenersMap:"+this.newDepthRequestListenersMap );
			}
	    } else {
	    	
	    	int isSuccess = -999;
		// This writes the symbol into the caller's request object before the native call. The
		// request's source, type, filter and useDefault values are passed to SubscribeDepthSymbol
		// as they are.
		marketDepthRequest.setSymbol( symbol );
		synchronized (this) {
			if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
				if( log.isDebugEnabled() )
				    log.debug( "Adding "+turnAround+" for request:"+marketDepthRequest );
				isSuccess = DbcAPI.dbcapi.SubscribeDepthSymbol( session.getConnection(),
									    	     symbol,
									    	     turnAround,
									    	     marketDepthRequest.getSource(),
									    	     marketDepthRequest.getType(),
									    	     marketDepthRequest.getFilter(),
									    	     marketDepthRequest.isUseDefault() );
				
			}
		}
		// Unlike the type-based subscribe, the listener set is created only after a zero result. A
		// failed native call therefore leaves no map entry behind and needs no removal.
		if( isSuccess == 0 ) {
		    if( log.isDebugEnabled() )
			log.debug( "After subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
				   +") and Symbol("+ symbol +") and TurnAround("+ turnAround +"), listenersMap:"+this.newDepthRequestListenersMap );
		    Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
		    listeners.add( marketDepthListener );
		    newDepthRequestListenersMap.put( newMarketDepthListenerKey, listeners );
		    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
		                                               StatusEnum.TYPE.SUCCESS,
		                                               symbol,
		                                               DbcCodes.DBCAPI.SUCCESS );
		    marketDepthListener.onAdded( event );
		} else {
		    if( log.isErrorEnabled() )
			log.error( "Could not subscribe for MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
				   +") and Symbol("+ symbol +") and TurnAround("+ turnAround +"), listenersMap:"+this.newDepthRequestListenersMap );
		    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
		                                               StatusEnum.TYPE.ERROR,
		                                               symbol,
		                                               DbcCodes.DBCAPI_ERROR.UNKNOWN.find( isSuccess ) );
		    marketDepthListener.onAdded( event );
		}
	    }
	} else {
	    // The error code depends on which check failed. If the arguments are valid, the session
	    // must have been the problem, so the code is NOTCONNECTED. Otherwise INVALID_PARAM is
	    // reported, even when the session is also down. Example: symbol "" with a disconnected
	    // session yields INVALID_PARAM.
	    if( turnAround != null && turnAround > 0 &&
	    	symbol != null && symbol.length() > 0 ) {
		DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
							     StatusEnum.TYPE.ERROR,
							     symbol,
							     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		marketDepthListener.onAdded( symbolEvent );

		DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
		                                                 StatusEnum.TYPE.ERROR,
		                                                 DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		marketDepthListener.onError( statusEvent );
	    } else {
	    	DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
	    	                                                 StatusEnum.TYPE.ERROR,
	    	                                                 symbol,
	    	                                                 DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
	    	marketDepthListener.onAdded( symbolEvent );

	    	DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
	    	                                                 StatusEnum.TYPE.ERROR,
	    	                                                 DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
	    	marketDepthListener.onError( statusEvent );
	    }
	}
    }

    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#unsubscribe(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, java.lang.Long)
     */
    public synchronized void unsubscribe( String symbol,
		                     MarketDepthListener marketDepthListener,
			                 Long turnAround ) {
    	
    	// The key is built before any validation. A null symbol or turnAround still produces a
    	// usable key object, because EqualsBuilder and HashCodeBuilder accept nulls; the
    	// containsKey test below then simply finds nothing.
    	NewMarketDepthListenerKey
		newMarketDepthListenerKey = new NewMarketDepthListenerKey( symbol, turnAround );
    	// This applies the same four checks as subscribe, plus the key must exist. If the key
    	// exists but the listener is not in its set, nothing is reported.
    	if( session != null && session.isConnected() &&
    		turnAround != null && turnAround > 0 &&
    		symbol != null && symbol.length() > 0 &&
    		newDepthRequestListenersMap.containsKey( newMarketDepthListenerKey ) ) {
		    Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get( newMarketDepthListenerKey );
		    if( listeners != null && listeners.contains( marketDepthListener ) ) {
			listeners.remove( marketDepthListener );
			if( listeners.isEmpty() == true ) {
				
				// -999 remains when the connection pointer is unusable. The entry is still
				// removed, and the listener is told SUCCESS with whatever code find maps -999 to.
				int deletedSymbol = -999;
		    	synchronized (this) {
		    		if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
						if( log.isDebugEnabled() )
						    log.debug( "Delete "+newMarketDepthListenerKey.turnaround
						    	   +" symbol:"+newMarketDepthListenerKey.symbol );
						
						// UnsubscribeDepthSymbol receives only the symbol and turnAround, so the
						// value must equal the one given to SubscribeDepthSymbol for the native
						// side to match the request.
						deletedSymbol = DbcAPI.dbcapi.UnsubscribeDepthSymbol( session.getConnection(),
																newMarketDepthListenerKey.symbol,
																turnAround );
		    		}
		    	}
		    	
				newDepthRequestListenersMap.remove( newMarketDepthListenerKey );
				if( log.isDebugEnabled() )
				    log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") and Symbol("+ symbol +"), listenersMap:"+this.newDepthRequestListenersMap );
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					                                             StatusEnum.TYPE.SUCCESS,
					                                             symbol,
					                                             DbcCodes.DBCAPI_ERROR.UNKNOWN.find( deletedSymbol ) );
				marketDepthListener.onDeleted( symbolEvent );
			    } else {
				newDepthRequestListenersMap.put( newMarketDepthListenerKey, listeners );
				if( log.isDebugEnabled() )
				    log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") only, listenersMap:"+this.newDepthRequestListenersMap );
				DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
			                                                 	 StatusEnum.TYPE.SUCCESS,
					                                             symbol,
		                                                         DbcCodes.DBCAPI.SUCCESS );
				marketDepthListener.onDeleted( symbolEvent );
		    } // if( listeners.isEmpty() == true )
		} // if( listeners != null && listeners.contains( marketDepthListener ) )
	} else {
	    // There are three outcomes. A disconnected session gives NOTCONNECTED. A connected session
	    // with a bad symbol or turnAround gives INVALID_PARAM. A connected session with valid
	    // arguments but no matching key, or a listener missing from the key's set, gives no
	    // callback at all.
	    if( session == null || session.isConnected() == false ) {
	    	DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
	    			                                     StatusEnum.TYPE.ERROR,
	    			                                     symbol,
	    			                                     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
	    	marketDepthListener.onDeleted( symbolEvent );

	    	DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
	    			                                         StatusEnum.TYPE.ERROR,
	    			                                         DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
	    	marketDepthListener.onError( statusEvent );
	    } else { // if( session != null && session.isConnected() )
	    	if( turnAround == null || !(turnAround > 0) ||
	    		symbol == null || !(symbol.length() > 0) ) {
	    		DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
	    														 StatusEnum.TYPE.ERROR,
	    														 symbol,
	    														 DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
	    		marketDepthListener.onDeleted( symbolEvent );

	    		DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
	    														 StatusEnum.TYPE.ERROR,
	    														 DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
	    		marketDepthListener.onError( statusEvent );
	    	}
		} // if( session != null && session.isConnected() )
	} // if( session != null && session.isConnected() &&
    }

    
    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#subscribeNetOrderSymbols(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, com.caltarex.jstandard.beans.marketdepth.NetOrderImbalanceRequest)
     */
    public synchronized void subscribeNetOrderSymbols( String symbol,
	                   MarketDepthListener marketDepthListener,
	                   NetOrderImbalanceRequest netOrderImbalanceRequest ) {
	
	// The symbol argument may be a comma-separated list. Each trimmed piece becomes its own key
	// with the request's source and is subscribed and reported independently. String.split drops
	// trailing empty pieces, so "A,B," yields two keys. An inner empty piece, as in "A,,B",
	// reaches the native call as an empty symbol.
	if( session != null && session.isConnected() &&
	    symbol != null && symbol.length() > 0 ) {

		String symbolsList[] = symbol.split(",");
		for(String sym : symbolsList){
			sym = sym.trim();
			// Each key pairs one trimmed symbol with the request's source. Net-order messages
			// report the source in their header, and sendNetOrderSymbolEvent uses it to rebuild
			// this key.
			NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey( sym, netOrderImbalanceRequest.getSource() );
			if( netOrderSymbolListenersMap.containsKey( netOrderSymbolListenerKey ) ) {
			    Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get( netOrderSymbolListenerKey );
			    if( !listeners.contains( marketDepthListener ) ) {
					listeners.add( marketDepthListener );
					netOrderSymbolListenersMap.put( netOrderSymbolListenerKey, listeners );
					DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
									               StatusEnum.TYPE.SUCCESS,
									               sym,
									               DbcCodes.DBCAPI.SUCCESS );
					marketDepthListener.onAdded( event );
					if( log.isDebugEnabled() )
					log.debug( "after subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
						   +") only, listenersMap:"+this.netOrderSymbolListenersMap );
			    } else {
					if( log.isDebugEnabled() )
					log.debug( "MarketDepthListener already exist in listenersMap:"+this.netOrderSymbolListenersMap );
			    }
			} else {
				
				int isSuccess = -999;
				// The shared request object is overwritten with each piece in turn, so after the
				// loop it holds the last symbol of the list.
				netOrderImbalanceRequest.setSymbol( sym );
				synchronized (this) {
					if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
						if( log.isDebugEnabled() )
						log.debug( "Adding "+netOrderSymbolListenerKey.source+" for request:"+netOrderImbalanceRequest );
						isSuccess = DbcAPI.dbcapi.SubscribeNetOrderSymbols( session.getConnection(),
										    	     netOrderSymbolListenerKey.symbol,
										    	     netOrderImbalanceRequest.getSource(),
										    	     netOrderImbalanceRequest.isUseDefault() );
					}
				}
				// Success registers a new set for this piece only. A failure reports the mapped
				// code for this piece, and the loop moves on to the next piece without undoing
				// earlier ones.
				if( isSuccess == 0 ) {
					if( log.isDebugEnabled() )
					log.debug( "After subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
						   +") and Symbol("+ sym +"), listenersMap:"+this.netOrderSymbolListenersMap );
					Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
					listeners.add( marketDepthListener );
					netOrderSymbolListenersMap.put( netOrderSymbolListenerKey, listeners );
					DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
					                                           StatusEnum.TYPE.SUCCESS,
					                                           sym,
					                                           DbcCodes.DBCAPI.SUCCESS );
					marketDepthListener.onAdded( event );
				} else {
					if( log.isErrorEnabled() )
					log.error( "Could not subscribe for MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
						   +") and Symbol("+ sym +"), listenersMap:"+this.netOrderSymbolListenersMap );
					DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
					                                           StatusEnum.TYPE.ERROR,
					                                           sym,
					                                           DbcCodes.DBCAPI_ERROR.UNKNOWN.find( isSuccess ) );
					marketDepthListener.onAdded( event );
				}
			}
		}
	   } else {
		   // Outside the loop, the whole original list is reported as the symbol. A connected
		   // session with an empty symbol also lands here and gets INVALID_PARAM, whatever the
		   // connection state.
		   if(symbol != null && symbol.length() >0) {
			   DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   symbol,
					   DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
			   marketDepthListener.onAdded( symbolEvent );

			   DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
			   marketDepthListener.onError( statusEvent );
		   } else {
			   DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   symbol,
					   DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
			   marketDepthListener.onAdded( symbolEvent );

			   DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
			   marketDepthListener.onError( statusEvent );
		   }
	   }
    }

    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#unsubscribeNetOrderSymbols(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener, int)
     */
    public synchronized void unsubscribeNetOrderSymbols( String symbol,
    		                     MarketDepthListener marketDepthListener,
    		                     int source ) {
    	
    	// The symbol is taken as one key, without splitting or trimming. A comma list subscribed
    	// earlier therefore has to be removed piece by piece, using the exact trimmed symbols that
    	// subscribeNetOrderSymbols stored.
    	NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey( symbol, source );
	    // When connected but the symbol is empty or the key unknown, nothing is reported. Only a
	    // disconnected session produces the NOTCONNECTED callbacks; unlike the turnAround-based
	    // unsubscribe, there is no INVALID_PARAM path.
	    if( session != null && session.isConnected() &&
	    	symbol != null && symbol.length() > 0 &&
	    	netOrderSymbolListenersMap.containsKey( netOrderSymbolListenerKey ) ) {
		    Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get( netOrderSymbolListenerKey );
		    if( listeners != null && listeners.contains( marketDepthListener ) ) {
				listeners.remove( marketDepthListener );
				if( listeners.isEmpty() == true ) {
					
					int deletedSymbol = -999;
			    	synchronized (this) {
			    		if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
							if( log.isDebugEnabled() )
							log.debug( "Delete "+netOrderSymbolListenerKey.source
							   +" symbol:"+netOrderSymbolListenerKey.symbol );
							// The native call receives the method's symbol and source arguments,
							// which are equal to the key's fields because the key was built from
							// them.
							deletedSymbol = DbcAPI.dbcapi.UnsubscribeNetOrderSymbols( session.getConnection(),
																symbol,
																source);
			    		}
			    	}
			    	
					// As in the other unsubscribes, the entry is removed and a SUCCESS-typed event
					// follows whatever the native result; only the event's code, mapped by find,
					// reflects that result.
					netOrderSymbolListenersMap.remove( netOrderSymbolListenerKey );
					if( log.isDebugEnabled() )
					log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
						   +") and Symbol("+ symbol +"), listenersMap:"+this.netOrderSymbolListenersMap );
					DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					                                                 StatusEnum.TYPE.SUCCESS,
					                                                 symbol,
						                                         DbcCodes.DBCAPI_ERROR.UNKNOWN.find( deletedSymbol ) );
					marketDepthListener.onDeleted( symbolEvent );
				    } else {
						netOrderSymbolListenersMap.put( netOrderSymbolListenerKey, listeners );
						if( log.isDebugEnabled() )
						log.debug( "After unsubscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
							   +") only, listenersMap:"+this.netOrderSymbolListenersMap );
						DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
						                                                 StatusEnum.TYPE.SUCCESS,
						                                                 symbol,
					                                                     DbcCodes.DBCAPI.SUCCESS );
						marketDepthListener.onDeleted( symbolEvent );
				    } // if( listeners.isEmpty() == true )
				} // if( listeners != null && listeners.contains( marketDepthListener ) )
		    } else {
		    	if( session == null || session.isConnected() == false ) {
		    		DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
		    				StatusEnum.TYPE.ERROR,
		    				symbol,
		    				DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		    		marketDepthListener.onDeleted( symbolEvent );

		    		DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
		    				StatusEnum.TYPE.ERROR,
		    				DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		    		marketDepthListener.onError( statusEvent );
		    	}
			} // if( session != null && session.isConnected() &&
    }

    
    /*
     * (non-Javadoc)
     * @see com.caltarex.jstandard.managers.MarketDepthManager#getDepthInfo(java.lang.String, com.caltarex.jstandard.event.MarketDepthListener)
     */
    public void getDepthInfo( String symbol,
	                   MarketDepthListener marketDepthListener) {
	
	// This is a one-shot request. Listeners wait under the bare symbol until sendDepthInfoEvent
	// delivers the answer or an error and removes the entry. The method is not synchronized; only
	// the native call below runs under the instance monitor.
	if( session != null && session.isConnected() &&
	    symbol != null && symbol.length() > 0 ) {
	    // While a request for the symbol is pending, further listeners join it and get SUCCESS at
	    // once. No second native request is sent, and all of them receive the single answer.
	    if( getDepthInfoListenersMap.containsKey( symbol ) ) {
			Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get( symbol );
			if( !listeners.contains( marketDepthListener ) ) {
			    listeners.add( marketDepthListener );
			    getDepthInfoListenersMap.put( symbol, listeners );
			    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
			                                               StatusEnum.TYPE.SUCCESS,
			                                               symbol,
			                                               DbcCodes.DBCAPI.SUCCESS );
			    marketDepthListener.onAdded( event );
			    if( log.isDebugEnabled() )
				log.debug( "after subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") only, listenersMap:"+this.getDepthInfoListenersMap );
			} else {
			    if( log.isDebugEnabled() )
				log.debug( "MarketDepthListener already exist in listenersMap:"+this.getDepthInfoListenersMap );
			}
	    } else {
			
	    	int isSuccess = -999;
			synchronized (this) {
				if (session != null && session.getConnection() != null && session.getConnection() != Pointer.NULL) {
					if( log.isDebugEnabled() )
					log.debug( "Get Depth info :"+ symbol );
					
					// A zero return registers the listener. Its onInfo callback comes later, from
					// sendDepthInfoEvent, when a DBCAPI_NOTIFY_DEPTH_INFO message for the symbol
					// is processed.
					isSuccess = DbcAPI.dbcapi.GetDepthInfo(session.getConnection(), symbol);
					
				}
			}
			if( isSuccess == 0 ) {
			    if( log.isDebugEnabled() )
				log.debug( "After subscribing to MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") and Symbol("+ symbol +"), listenersMap:"+this.getDepthInfoListenersMap );
			     Set<MarketDepthListener> listeners = new CopyOnWriteArraySet<MarketDepthListener>();
			listeners.add( marketDepthListener );
			getDepthInfoListenersMap.put( symbol, listeners );
			DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
			                                           StatusEnum.TYPE.SUCCESS,
			                                           symbol,
			                                           DbcCodes.DBCAPI.SUCCESS );
			marketDepthListener.onAdded( event );
			} else {
			    // On failure nothing is registered, so a later getDepthInfo for the same symbol
			    // calls the native function again.
			    if( log.isErrorEnabled() )
				log.error( "Could not subscribe for MarketDepthListener("+ marketDepthListener.getClass().getSimpleName()
					   +") and Symbol("+ symbol +"), listenersMap:"+this.getDepthInfoListenersMap );
			    DbcSymbolEvent event = new DbcSymbolEvent( EVENT_SOURCE,
			                                               StatusEnum.TYPE.ERROR,
			                                               symbol,
			                                               DbcCodes.DBCAPI_ERROR.UNKNOWN.find( isSuccess ) );
			    marketDepthListener.onAdded( event );
			}
	    }
	} else {
		if(symbol != null && symbol.length() >0) {
		DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
							     StatusEnum.TYPE.ERROR,
							     symbol,
							     DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		marketDepthListener.onAdded( symbolEvent );

		DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
		                                                 StatusEnum.TYPE.ERROR,
		                                                 DbcCodes.DBCAPI_ERROR.NOTCONNECTED );
		marketDepthListener.onError( statusEvent );
		} else {
			   DbcSymbolEvent symbolEvent = new DbcSymbolEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   symbol,
					   DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
			   marketDepthListener.onAdded( symbolEvent );

			   DbcStatusEvent statusEvent = new DbcStatusEvent( EVENT_SOURCE,
					   StatusEnum.TYPE.ERROR,
					   DbcCodes.DBCAPI_ERROR.INVALID_PARAM );
			   marketDepthListener.onError( statusEvent );
		}
	}
    }

    
    /**
     * Initialize the main thread for DbcMarketDepthManager.
     */
    @Override
    protected void initMainThread(){
        // The thread executes this object's run method. This class declares none, so the run
        // inherited from the superclass is what executes.
        thread = new Thread( this, THREAD_NAME );
        thread.start();
    }
    
    @Override
    protected void cleanUpAndDisconnect(int iStatus, String szKey, boolean manualDisconnect){
	// Listener maps are emptied before the superclass handles the disconnect. Each unsubscribe
	// checks the session state at the moment it runs. Depending on that state, a listener receives
	// either a normal delete, with native delete calls, or the NOTCONNECTED onDeleted and onError
	// callbacks.
	clearListenersMap();

	super.processDbcNotifyDisconnectMessage(iStatus, szKey, manualDisconnect);
    }
    
    /**
     * Clear all the listeners maps associate with this resource manager.
     */
    private void clearListenersMap() {
	// The loop walks the ConcurrentHashMap key set while unsubscribe removes entries from it. Its
	// weakly consistent iterator permits that without throwing ConcurrentModificationException.
	// The final clear drops anything unsubscribe left behind, such as keys it skipped silently.
	if(listenersMap != null && !listenersMap.isEmpty()) {
		Set<MarketDepthListenerKey> listenersMapKeysIterator = listenersMap.keySet();
	    for(MarketDepthListenerKey key : listenersMapKeysIterator) {
			if(key != null) {
			    Set<MarketDepthListener> listeners = listenersMap.get(key);
			    if(listeners != null) {
					// The CopyOnWriteArraySet loop walks a snapshot, so unsubscribe removing this
					// listener from the same set does not disturb the iteration. Once the last
					// listener is removed, the native delete for the key runs.
					for(MarketDepthListener listener : listeners) {
					    if(listener != null) {
						unsubscribe(key.symbol, listener, key.marketDepthType);
					    }
					}
			    }
			}
	    }
	    listenersMap.clear();
	}
	
	if(newDepthRequestListenersMap != null && !newDepthRequestListenersMap.isEmpty()) {
		Set<NewMarketDepthListenerKey> listenersMapKeysIterator = newDepthRequestListenersMap.keySet();
	    for(NewMarketDepthListenerKey key : listenersMapKeysIterator) {
			if(key != null) {
			    Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(key);
			    if(listeners != null) {
					for(MarketDepthListener listener : listeners) {
					    if(listener != null) {
						// The turnAround-based unsubscribe needs a positive turnaround. Every key
						// stored by subscribe satisfies that, because subscribe rejects zero and
						// negative values.
						unsubscribe(key.symbol, listener, key.turnaround);
					    }
					}
			    }
			}
	    }
	    newDepthRequestListenersMap.clear();
	}
	
	if(netOrderSymbolListenersMap != null && !netOrderSymbolListenersMap.isEmpty()) {
		Set<NetOrderSymbolListenerKey> listenersMapKeysIterator = netOrderSymbolListenersMap.keySet();
	    for(NetOrderSymbolListenerKey key : listenersMapKeysIterator) {
			if(key != null) {
			    Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(key);
			    if(listeners != null) {
					for(MarketDepthListener listener : listeners) {
					    if(listener != null) {
						// Keys hold single trimmed symbols, so this call matches them exactly even
						// when they were created from a comma list.
						unsubscribeNetOrderSymbols(key.symbol, listener, key.source);
					    }
					}
			    }
			}
	    }
	    netOrderSymbolListenersMap.clear();
	}
	
	// No native call is made for pending depth-info requests; their listeners are dropped without
	// any callback.
	if(getDepthInfoListenersMap != null && !getDepthInfoListenersMap.isEmpty()) {
		getDepthInfoListenersMap.clear();
	}
    }
    
    
    /**
     * Handles one native notification; the message type selects a record layout with a fixed
     * header size and record size. The loops copy slices of buffer_ into JNA structures and
     * convert them into depth objects. Each branch only fills local variables. The finally block
     * picks a send method from three flags, so a new message family must set the right flag to
     * reach its listeners.
     */
    @Override
    protected void processMessage( final int messageType_,
                                   final int messageStatus_,
                                   final byte[] messageKey_,
                                   final int messageKeyLength_,
                                   byte[] buffer_,
                                   final int bufferLength_ ) {
	int iType = messageType_;
	int iStatus = messageStatus_;
	// szKey is the Arrays.toString rendering of the raw key bytes, a bracketed list of numbers. It
	// is used only in logs and by the connect, trying and disconnect handlers; symbol below holds
	// the decoded text.
	String szKey = Arrays.toString(messageKey_);
	int nKeyLength = messageKeyLength_;
	int nLength = bufferLength_;

	// LEVEL_II is the default. A message type that only logs therefore still reaches
	// sendOldDepthTypeEvent as an empty LEVEL_II update for the key's symbol.
	MarketDepth.TYPE marketDepthType = MarketDepth.TYPE.LEVEL_II;
	List<MarketDepth> marketDepthList = new ArrayList<MarketDepth>();
	boolean isEntitled = true;
	List<NetOrderImbalanceRecord> netOrderImbalanceList = new ArrayList<NetOrderImbalanceRecord>();
	MarketDepthRequest.eDEPTH_TYPE newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.DEFAULT;
	boolean isNewDepthType = false;
	boolean isNetOrderSymbolType = false;
	boolean isDepthInfoType = false;
	// turnAround and depthSource stay 0 unless a 56-byte header is parsed. sendDepthInfoEvent
	// relies on exactly these zero values to tell which kind of request an error belongs to.
	Long turnAround = 0L;
	int depthSource = 0;
	String depthInfo = null;
	
	// The key bytes are decoded with the platform charset. trim removes padding because it strips
	// every leading and trailing char up to U+0020, NUL included.
	String symbol = new String( messageKey_ );
	if( symbol != null ) {
	    symbol = symbol.trim();
	}

	// -11: not entitled
	if( iStatus == DbcAPICodes.DBCAPI_ERROR_NOT_ENTITLED ) {
	    isEntitled = false;
	}
	
	if( log.isDebugEnabled() )
	    log.debug( "Start processing message for the message type:"+iType+" and status: "+iStatus );
	if( log.isDebugEnabled() )
	    log.debug( "buffer length: "+nLength );
	if( log.isDebugEnabled() )
	    log.debug( "buffer data: "+Arrays.toString( buffer_ ) );

	// There is no catch block. If parsing throws, the finally block still dispatches whatever
	// records were collected, and then the exception propagates.
	try {
	    switch( iType ) {
	    case DbcAPICodes.DBCAPI_NOTIFY_CONNECT:
		// Connect, trying and disconnect notices keep the LEVEL_II default and an empty list, so
		// after their own handling the finally block still calls sendOldDepthTypeEvent for the
		// message key.
		super.processDbcNotifyConnectMessage( iStatus, szKey, nKeyLength, buffer_, nLength );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_DISCONNECT:
		// This goes through the override in this class, so the listener maps are emptied before
		// the superclass disconnect handling runs.
		cleanUpAndDisconnect( iStatus, szKey, MANUAL_DISCONNECT );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_TRYING:
		super.processDbcNotifyTryingMessage( iStatus, szKey );
		break;
	    // Market open, close, reload, status and similar notices carry no records here. They are
	    // logged and fall through to the default dispatch with an empty list.
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_CLOSE_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_CLOSE_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_RELOAD_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_RELOAD_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_STATUS:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_STATUS for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_OPEN_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_OPEN_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_SYM_MESSAGE2:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_SYM_MESSAGE2 for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_RETRY:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_RETRY for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_BB_SYM_MESSAGE2:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_BB_SYM_MESSAGE2 for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_MULTIPLE_ADAP_MSG:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_ADAP_MSG for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG for :"+szKey );
		// The type is set to TOTAL_VIEW but no records are parsed, so TOTAL_VIEW listeners for the
		// symbol receive an update with an empty list.
		marketDepthType = MarketDepth.TYPE.TOTAL_VIEW;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_ADAP_OPEN_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_ADAP_OPEN_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_ADAP_CLOSE_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_ADAP_CLOSE_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_PRIME_OPEN_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_PRIME_OPEN_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_PRIME_CLOSE_MKT:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_PRIME_CLOSE_MKT for :"+szKey );
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE for :"+szKey );
		// Layout: a 12-byte header, then 64-byte records. Integer division drops any trailing
		// partial record. For example, nLength 140 gives (140-12)/64 = 2 records, at bytes 12..76
		// and 76..140; nLength 150 still gives 2. A buffer under 12 bytes yields no records but
		// still reaches listeners as an empty LEVEL_II update.
		if( nLength >= 12 ) {
		    Lvl2SymbolMessageNewStructure levelTwoSymbolMessageNew =
			new Lvl2SymbolMessageNewStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 12 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_LVL2_QUOTE_MESSAGE:"+ levelTwoSymbolMessageNew );
		    int iCount = (nLength - 12) / 64;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 12 + (64 * messageNo);
			int toByte = fromByte + 64;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			Level2UpdateRecordStructure levelTwoUpdateRecord =
			    new Level2UpdateRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "Level 2 update record:"+ levelTwoUpdateRecord );
			// dwFlags bit 0 marks a bid and bit 1 an ask, and both may be set. dwFlags 3 fills bid
			// and ask from the same record. dwFlags 0 leaves both unset, but the record is still
			// added to the list.
			if( (levelTwoUpdateRecord.dwFlags & 0x01) == 1 ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    // Level II, CBT and CME prices arrive as integers with a base code, and the native helper
			    // converts them to double. The other message types already carry a double price.
			    bid.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( levelTwoUpdateRecord.lBid ), levelTwoUpdateRecord.cBaseCode ) );
			    bid.setSize( (int)levelTwoUpdateRecord.lBidSize );
			    marketDepth.setBid( bid );
			}
			if( (levelTwoUpdateRecord.dwFlags & 0x02) == 2 ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( levelTwoUpdateRecord.lAsk ), levelTwoUpdateRecord.cBaseCode ) );
			    ask.setSize( (int)levelTwoUpdateRecord.lAskSize );
			    marketDepth.setAsk( ask );
			}
			// Level II reads the update flag through the integer form of the lookup, while every
			// other layout uses the char form; they are separate methods on MarketDepth.OPERATION.
			marketDepth.setOperation( MarketDepth.OPERATION.getIntegerOperation( levelTwoUpdateRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( levelTwoUpdateRecord.cMMID, true ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( levelTwoUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.LEVEL_II;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE for :"+szKey );
		// ECN uses an 8-byte header and 96-byte records. Its price is already a double. The single
		// price and size fill whichever sides the flags select, so with both bits set, bid and ask
		// receive identical values.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_ECN_QUOTE_MESSAGE:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 96;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (96 * messageNo);
			int toByte = fromByte + 96;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			ECN_UpdateRecordStructure ecnUpdateRecord =
			    new ECN_UpdateRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "ECN_UpdateRecordStructure update record:"+ ecnUpdateRecord );
			if( (ecnUpdateRecord.dwFlags & 0x01) == 1 ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( ecnUpdateRecord.dPrice );
			    bid.setSize( (int)ecnUpdateRecord.iSize );
			    marketDepth.setBid( bid );
			}
			if( (ecnUpdateRecord.dwFlags & 0x02) == 2 ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( ecnUpdateRecord.dPrice );
			    ask.setSize( (int)ecnUpdateRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( ecnUpdateRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( ecnUpdateRecord.cMMID, true ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( ecnUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		// Only listeners that subscribed to this symbol with ECN_DEPTH receive these records.
		marketDepthType = MarketDepth.TYPE.ECN_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_MULTIPLE_NYOB_MSG:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_MSG for :"+szKey );
		// No records are parsed for this message type, so NYSE_OPEN_BOOK listeners get an empty
		// update. The LQ message below fills the same type with records.
		marketDepthType = MarketDepth.TYPE.NYSE_OPEN_BOOK;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE for :"+szKey );
		// CBT uses an 8-byte header and 32-byte records. The side is one character, 'B' or 'A';
		// any other value leaves both sides empty, but the record is still added. The numeric
		// price ID fills the market-maker field.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage = new Lvl2SymbolMessageStructure( com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_CBT_DEPTH_MESSAGE:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 32;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (32 * messageNo);
			int toByte = fromByte + 32;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			CBTDepthUpdtRecordStructure cbtDepthUpdateRecord =
			    new CBTDepthUpdtRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "CBTDepthUpdtRecordStructure update record:"+ cbtDepthUpdateRecord );
			if( cbtDepthUpdateRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( cbtDepthUpdateRecord.dPrice ), cbtDepthUpdateRecord.cBaseCode ) );
			    bid.setSize( (int)cbtDepthUpdateRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( cbtDepthUpdateRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( cbtDepthUpdateRecord.dPrice ), cbtDepthUpdateRecord.cBaseCode ) );
			    ask.setSize( (int)cbtDepthUpdateRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( cbtDepthUpdateRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( String.valueOf( cbtDepthUpdateRecord.iPriceID ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( cbtDepthUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.CBT_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_CME_DEPTH_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_CME_DEPTH_MESSAGE for :"+szKey );
		// CME uses a 12-byte CMESymbolHeader and 36-byte records. The rest matches CBT, including
		// price conversion through DbcLongBaseToDouble and the price ID in the market-maker field.
		if( nLength >= 12 ) {
		    CMESymbolHeaderStructure cmeSymbolHeader =
			new CMESymbolHeaderStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 12 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_CME_DEPTH_MESSAGE:"+ cmeSymbolHeader );
		    int iCount = (nLength - 12) / 36;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 12 + (36 * messageNo);
			int toByte = fromByte + 36;

			CMEDepthUpdtRecordStructure cmeDepthUpdateRecord =
			    new CMEDepthUpdtRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			if( log.isDebugEnabled() )
			    log.debug( "CMEDepthUpdtRecordStructure update record:"+ cmeDepthUpdateRecord );
			if( cmeDepthUpdateRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( cmeDepthUpdateRecord.dPrice ), cmeDepthUpdateRecord.cBaseCode ) );
			    bid.setSize( (int)cmeDepthUpdateRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( cmeDepthUpdateRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( SpecsAPI.specsapi.DbcLongBaseToDouble( new NativeLong( cmeDepthUpdateRecord.dPrice ), cmeDepthUpdateRecord.cBaseCode ) );
			    ask.setSize( (int)cmeDepthUpdateRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( cmeDepthUpdateRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( String.valueOf( cmeDepthUpdateRecord.iPriceID ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( cmeDepthUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.CME_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG for :"+szKey );
		// NYOB with LQ uses an 8-byte header and 48-byte records. The price is used as sent, and
		// no market maker is set.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_NYOB_LQ_MSG:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 48;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (48 * messageNo);
			int toByte = fromByte + 48;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			NYOBUpdateRecordWithLQStructure nyobUpdateRecordWithLQStructure =
			    new NYOBUpdateRecordWithLQStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "NYOBUpdateRecordWithLQStructure update record:"+ nyobUpdateRecordWithLQStructure );
			if( nyobUpdateRecordWithLQStructure.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( nyobUpdateRecordWithLQStructure.dPrice );
			    bid.setSize( (int)nyobUpdateRecordWithLQStructure.iSize );
			    marketDepth.setBid( bid );
			} else if( nyobUpdateRecordWithLQStructure.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( nyobUpdateRecordWithLQStructure.dPrice );
			    ask.setSize( (int)nyobUpdateRecordWithLQStructure.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( nyobUpdateRecordWithLQStructure.cUpdateFlag ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( nyobUpdateRecordWithLQStructure.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.NYSE_OPEN_BOOK;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH for :"+szKey );
		// Prime with depth uses an 8-byte header and 72-byte records. The side test compares
		// against 66 and 65, the character codes of 'B' and 'A'.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_MULTIPLE_PRIME_MSG_WDEPTH:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 72;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (72 * messageNo);
			int toByte = fromByte + 72;

			SM_PrimeUpdtRecordWDepthStructure multiplePrimeUpdateRecord =
			    new SM_PrimeUpdtRecordWDepthStructure(
				    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
				    if( log.isDebugEnabled() )
					log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
				    if( log.isDebugEnabled() )
					log.debug( "SM_PrimeUpdtRecordWDepthStructure update record:"+ multiplePrimeUpdateRecord );
				    if( multiplePrimeUpdateRecord.cMarketSide == 66 ) {
					MarketDepth.Bid bid = marketDepth.new DbcRecord();
					bid.setValue( multiplePrimeUpdateRecord.dPrice );
					bid.setSize( (int)multiplePrimeUpdateRecord.iSize );
					marketDepth.setBid( bid );
				    } else if( multiplePrimeUpdateRecord.cMarketSide == 65 ) {
					MarketDepth.Ask ask = marketDepth.new DbcRecord();
					ask.setValue( multiplePrimeUpdateRecord.dPrice );
					ask.setSize( (int)multiplePrimeUpdateRecord.iSize );
					marketDepth.setAsk( ask );
				    }
				    marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( multiplePrimeUpdateRecord.cUpdateFlag ) );
				    marketDepth.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( multiplePrimeUpdateRecord.cMMID, true ) );
				    marketDepth.setTime( DbcUtil.convertIntegerToDate( multiplePrimeUpdateRecord.tTime ) );
				    marketDepth.setSymbol( symbol );
				    marketDepthList.add( marketDepth );
				    messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.TOTAL_VIEW;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_NETORDER_IMB_MSG:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_NETORDER_IMB_MSG for :"+szKey );
		// This message is only logged. It keeps the LEVEL_II default and goes to
		// sendOldDepthTypeEvent with an empty list, not to the net-order dispatch that
		// DBCAPI_NOTIFY_NET_ORDER_UPDATE uses.
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE for :"+szKey );
		// LSE uses an 8-byte header and 80-byte records. The order ID is set in place of a market
		// maker.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_LSE_DEPTH_MESSAGE:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 80;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (80 * messageNo);
			int toByte = fromByte + 80;

			LSEDepthUpdtRecordStructure lseDepthUpdateRecord =
			    new LSEDepthUpdtRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			if( log.isDebugEnabled() )
			    log.debug( "LSEDepthUpdtRecordStructure update record:"+ lseDepthUpdateRecord );
			if( lseDepthUpdateRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( lseDepthUpdateRecord.dPrice );
			    bid.setSize( (int)lseDepthUpdateRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( lseDepthUpdateRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( lseDepthUpdateRecord.dPrice );
			    ask.setSize( (int)lseDepthUpdateRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( lseDepthUpdateRecord.cUpdateFlag ) );
			marketDepth.setOrderId( String.valueOf( lseDepthUpdateRecord.iOrderID ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( lseDepthUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.LSE_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE for :"+szKey );
		// Pinksheet uses 72-byte records. The result is labelled OTC_DEPTH, the type for which
		// subscribe calls DbcAddOTCSymbol.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure pinksheetSymbolHeader =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_PINKSHEET_DEPTH_MESSAGE:"+ pinksheetSymbolHeader );
		    int iCount = (nLength - 8) / 72;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (72 * messageNo);
			int toByte = fromByte + 72;

			PinkSheetDepthRecordStructure pinksheetDepthRecord =
			    new PinkSheetDepthRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			if( log.isDebugEnabled() )
			    log.debug( "PinkSheetDepthRecordStructure update record:"+ pinksheetDepthRecord );
			if( pinksheetDepthRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( new Double( pinksheetDepthRecord.dPrice ) );
			    bid.setSize( (int)pinksheetDepthRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( pinksheetDepthRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( new Double( pinksheetDepthRecord.dPrice ) );
			    ask.setSize( (int)pinksheetDepthRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( pinksheetDepthRecord.cUpdateFlag ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( pinksheetDepthRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepth.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( pinksheetDepthRecord.cMMID, true ) );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.OTC_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE for :"+szKey );
		// Euronext uses 56-byte records. The level number fills the market-maker field.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_EURONEXT_DEPTH_MESSAGE:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 56;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (56 * messageNo);
			int toByte = fromByte + 56;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			EuroNextDepthUpdtRecordStructure euroNextUpdateRecord =
			    new EuroNextDepthUpdtRecordStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "EuroNextDepthUpdtRecordStructure update record:"+ euroNextUpdateRecord );
			if( euroNextUpdateRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( euroNextUpdateRecord.dPrice );
			    bid.setSize( (int)euroNextUpdateRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( euroNextUpdateRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( euroNextUpdateRecord.dPrice );
			    ask.setSize( (int)euroNextUpdateRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( euroNextUpdateRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( String.valueOf( euroNextUpdateRecord.iLevel ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( euroNextUpdateRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.EURONEXT_DEPTH;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE for :"+szKey );
		// This message is labelled TSX_ORDER_BOOK but not parsed, so those listeners get an empty
		// update. Records arrive with the _NEW message below.
		marketDepthType = MarketDepth.TYPE.TSX_ORDER_BOOK;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW for :"+szKey );
		// The newer TSX layout uses 72-byte records. The broker number fills the market-maker
		// field.
		if( nLength >= 8 ) {
		    Lvl2SymbolMessageStructure levelTwoSymbolMessage =
			new Lvl2SymbolMessageStructure(
			    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_TSX_ORDERBOOK_MESSAGE_NEW:"+ levelTwoSymbolMessage );
		    int iCount = (nLength - 8) / 72;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (72 * messageNo);
			int toByte = fromByte + 72;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			TSXOrderBkUpdtRecordLongStructure tsxOrderBookRecord =
			    new TSXOrderBkUpdtRecordLongStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "TSXOrderBkUpdtRecordLongStructure update record:"+ tsxOrderBookRecord );
			if( tsxOrderBookRecord.cMarketSide == 'B' ) {
			    MarketDepth.Bid bid = marketDepth.new DbcRecord();
			    bid.setValue( tsxOrderBookRecord.dPrice );
			    bid.setSize( (int)tsxOrderBookRecord.iSize );
			    marketDepth.setBid( bid );
			} else if( tsxOrderBookRecord.cMarketSide == 'A' ) {
			    MarketDepth.Ask ask = marketDepth.new DbcRecord();
			    ask.setValue( tsxOrderBookRecord.dPrice );
			    ask.setSize( (int)tsxOrderBookRecord.iSize );
			    marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( tsxOrderBookRecord.cUpdateFlag ) );
			marketDepth.setMarketMaker( String.valueOf( tsxOrderBookRecord.iBrokerNumber ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( tsxOrderBookRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.TSX_ORDER_BOOK;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_TSX_MKTBYPRICE_MESSAGE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_TSX_MKTBYPRICE_MESSAGE for :"+szKey );
		// This message is only logged. It falls through to the LEVEL_II default dispatch with an
		// empty list.
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE for :"+szKey );
		// The generic order book uses an 8-byte DepthResponseHeader and 56-byte records. It is
		// delivered as ASX_ORDER_BOOK, the type subscribe maps to DbcAddOrderBookSymbol. The order
		// number becomes the order ID.
		if( nLength >= 8 ) {
		    DepthResponseHeaderStructure depthResponseHeader =
			new DepthResponseHeaderStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
		    
		    if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_GEN_ORDERBOOK_UPDATE:"+ depthResponseHeader );
		    int iCount = (nLength - 8) / 56;
		    int messageNo = 0;
		    while( messageNo < iCount ) {
			DbcMarketDepth marketDepth = new DbcMarketDepth();

			int fromByte = 8 + (56 * messageNo);
			int toByte = fromByte + 56;

			if( log.isDebugEnabled() )
				log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
			GenericOrderBkUpdtRecord genericOrderBkUpdtRecord = new GenericOrderBkUpdtRecord(com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
			if( log.isDebugEnabled() )
			    log.debug( "CBTDepthUpdtRecordStructure update record:"+ genericOrderBkUpdtRecord );
			if( genericOrderBkUpdtRecord.cMarketSide == 'B' ) {
				MarketDepth.Bid bid = marketDepth.new DbcRecord();
				bid.setValue( new Double( genericOrderBkUpdtRecord.dPrice ) );
				bid.setSize( (int)genericOrderBkUpdtRecord.iSize );
				marketDepth.setBid( bid );
			} else if( genericOrderBkUpdtRecord.cMarketSide == 'A' ) {
				MarketDepth.Ask ask = marketDepth.new DbcRecord();
				ask.setValue( new Double( genericOrderBkUpdtRecord.dPrice ) );
				ask.setSize( (int)genericOrderBkUpdtRecord.iSize );
				marketDepth.setAsk( ask );
			}
			marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( genericOrderBkUpdtRecord.cUpdateFlag ) );
			marketDepth.setOrderId( String.valueOf( genericOrderBkUpdtRecord.iOrderNumber ) );
			marketDepth.setTime( DbcUtil.convertIntegerToDate( genericOrderBkUpdtRecord.tTime ) );
			marketDepth.setSymbol( symbol );
			marketDepthList.add( marketDepth );
			messageNo++;
		    }
		}
		marketDepthType = MarketDepth.TYPE.ASX_ORDER_BOOK;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE:
			if( log.isDebugEnabled() )
			    log.debug( "DM - DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE for :"+szKey );
			// Generic aggregate depth uses 40-byte records, with sides compared against 66 and 65
			// ('B' and 'A'). It is delivered as SFE_DEPTH, the type subscribe maps to
			// DbcAddAggregateDepthSymbol.
			if( nLength >= 8 ) {
			    DepthResponseHeaderStructure depthResponseHeader =
				new DepthResponseHeaderStructure(
				            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 8 ) );
				    
				    if( log.isDebugEnabled() )
					log.debug( "DM - DBCAPI_NOTIFY_GEN_AGGDEPTH_UPDATE:"+ depthResponseHeader );
				    int iCount = (nLength - 8) / 40;
				    int messageNo = 0;
				    while( messageNo < iCount ) {
					DbcMarketDepth marketDepth = new DbcMarketDepth();
	
					int fromByte = 8 + (40 * messageNo);
					int toByte = fromByte + 40;
	
					GenericAggDepthRecordStructure aggregateDepthRecord =
						new GenericAggDepthRecordStructure(
							    com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
						    if( log.isDebugEnabled() )
							log.debug( "MarketDepth buffer start:"+ fromByte + ":buffer end:"+toByte );
						    if( log.isDebugEnabled() )
							log.debug( "GenericAggDepthRecordStructure update record:"+ aggregateDepthRecord );
						    if( aggregateDepthRecord.cMarketSide == 66 ) {
							MarketDepth.Bid bid = marketDepth.new DbcRecord();
							bid.setValue( new Double( aggregateDepthRecord.dPrice ) );
							bid.setSize( (int)aggregateDepthRecord.iSize );
							marketDepth.setBid( bid );
						    } else if( aggregateDepthRecord.cMarketSide == 65 ) {
							MarketDepth.Ask ask = marketDepth.new DbcRecord();
							ask.setValue( new Double( aggregateDepthRecord.dPrice ) );
							ask.setSize( (int)aggregateDepthRecord.iSize );
							marketDepth.setAsk( ask );
						    }
						    marketDepth.setOperation( MarketDepth.OPERATION.getCharOperation( aggregateDepthRecord.cUpdateFlag ) );
						    marketDepth.setTime( DbcUtil.convertIntegerToDate( aggregateDepthRecord.tTime ) );
						    marketDepth.setSymbol( symbol );
						    marketDepthList.add( marketDepth );
						    messageNo++;
						    }
			    	}
				marketDepthType = MarketDepth.TYPE.SFE_DEPTH;
				break;
				
	    case DbcAPICodes.DBCAPI_NOTIFY_DEPTH_INFO:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_DEPTH_INFO for :"+szKey );
		// A 56-byte header holds turnAround and depthSource; everything after it, up to
		// bufferLength_, is the info text. A shorter buffer leaves depthInfo null and both values
		// at 0. In that case sendDepthInfoEvent sends any error to getDepthInfo listeners, and
		// sends nothing when there is no error.
		if( nLength >= 56 ) {
		    DepthHeaderDataStructure depthHeaderDataStructure =
			new DepthHeaderDataStructure(
			            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
		    if( log.isDebugEnabled() )
			log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
		    
		    turnAround = depthHeaderDataStructure.turnAround;
		    depthSource = depthHeaderDataStructure.depthSource;
		    
		    byte[] message = com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 56, bufferLength_ );
		    String msg = DbcUtil.getStringFromBytesAndTrim( message, true );
			if( log.isDebugEnabled() )
			    log.debug( "DBCAPI_NOTIFY_DEPTH_INFO: "+msg );
			depthInfo =  msg;
		}
		// A null type marks that this message carries no depth type. The flag routes it to
		// sendDepthInfoEvent, which receives iStatus and decides between info and error.
		marketDepthType = null;
		isDepthInfoType = true;
		break;
		
	    case DbcAPICodes.DBCAPI_NOTIFY_ORDERBOOK_UPDATE:
		if( log.isDebugEnabled() )
		    log.debug( "DM - DBCAPI_NOTIFY_ORDERBOOK_UPDATE for :"+szKey );
		// The helpers read the record count from the header, not from nLength. When the buffer is
		// under 56 bytes, turnAround stays 0L. No subscription can use 0, so no listener is
		// notified.
		if( nLength >= 56 ) {
		    turnAround = processNotifyOrderbookUpdate(symbol, buffer_, marketDepthList);
		}
		marketDepthType = null;
		// newMarketDepthType only labels the events with the request type that produced the data.
		// Listeners are still looked up by symbol and turnAround alone.
		newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.ORDER_BOOK;
		isNewDepthType = true;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE:
		if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE for :"+szKey );
		if( nLength >= 56 ) {
		    turnAround = processNotifyBookByPriceUpdate(symbol, buffer_, marketDepthList);
		}
		marketDepthType = null;
		newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_PRICE;
		isNewDepthType = true;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE:
		if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE for :"+szKey );
		if( nLength >= 56 ) {
		    turnAround = processNotifyBookByMarketParticipantUpdate(symbol, buffer_, marketDepthList);
		}
		marketDepthType = null;
		newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_MARKET_PARTICIPANT;
		isNewDepthType = true;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE:
		if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE for :"+szKey );
		if( nLength >= 56 ) {
		    turnAround = processNotifyBookByLevelUpdate(symbol, buffer_, marketDepthList);
		}
		marketDepthType = null;
		newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_LEVEL;
		isNewDepthType = true;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE:
		if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE for :"+szKey );
		if( nLength >= 56 ) {
		    turnAround = processNotifyBookByMarketParticipentExtUpdate(symbol, buffer_, marketDepthList);
		}
		marketDepthType = null;
		newMarketDepthType = MarketDepthRequest.eDEPTH_TYPE.BOOK_BY_MARKET_PARTICIPANT_EXTENDED;
		isNewDepthType = true;
		break;
	    case DbcAPICodes.DBCAPI_NOTIFY_NET_ORDER_UPDATE:
		if( log.isDebugEnabled() )
			log.debug( "DM - DBCAPI_NOTIFY_NET_ORDER_UPDATE for :"+szKey );
		if( nLength >= 56 ) {
		    // Net-order updates return the header's depthSource instead of a turnAround, and
		    // turnAround stays 0.
		    depthSource = processNotifyNetOrderUpdate(symbol, buffer_, netOrderImbalanceList);
		}
		marketDepthType = null;
		isNetOrderSymbolType = true;
		break;
	    // Unknown types are also dispatched after the warning, as an empty LEVEL_II update for the
	    // key's symbol.
	    default:
			if(log.isWarnEnabled())
				log.warn("Unhandle message of type: "+iType);
			break;
	    }
	} finally {
	    // Exactly one send method runs. The three flags are set only by the depth-info, new-style
	    // and net-order branches, so every other message type, including connect and unknown ones,
	    // goes to the old-style dispatch.
	    if(!isNewDepthType && !isNetOrderSymbolType && !isDepthInfoType) {
	    	sendOldDepthTypeEvent(isEntitled, symbol, marketDepthType, newMarketDepthType, marketDepthList);
	    } else if (isNewDepthType) {
	    	sendNewDepthTypeEvent(isEntitled, symbol, turnAround, marketDepthType, newMarketDepthType, marketDepthList);
	    } else if (isNetOrderSymbolType) {
	    	sendNetOrderSymbolEvent(isEntitled, symbol, depthSource, netOrderImbalanceList);
	    } else if(isDepthInfoType) {
	    	sendDepthInfoEvent(symbol, depthInfo, iStatus, turnAround, depthSource);
	    }
	    // This clears only the local parameter reference; the caller's array is unaffected.
	    buffer_ = null;
	}
    }
    
    /**
     * Parses the 56-byte header, then recordCounts records of 80 bytes starting at byte 56. Record
     * n spans 56+80n to 56+80n+80, so the third record (n=2) covers bytes 216..296. The count
     * comes from the header, so the buffer must hold 56+80 times the count in bytes for every
     * slice to stay inside it. Returns the header's turnAround for the listener lookup.
     */
    protected Long processNotifyBookByMarketParticipantUpdate(String symbol, byte[] buffer_,
	    List<MarketDepth> marketDepthList ) {
	
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	Long turnAround = depthHeaderDataStructure.turnAround;
	
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcBookByMarketMakerRecord dbcBookByMarketMakerRecord = new DbcBookByMarketMakerRecord();
	    
	    int fromByte = 56 + (80 * messageNo);
	    int toByte = fromByte + 80;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    
	    BookByMarketMakerRecordStructure bookByMarketMakerRecordStructure =
		new BookByMarketMakerRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "BookByMarketMakerRecordStructure update record:"+ bookByMarketMakerRecordStructure.toString() );
	    // Bit 0 of flags carries a bid and bit 1 an ask, so one market-maker record can fill both
	    // sides at once.
	    if( (bookByMarketMakerRecordStructure.flags & 0x01) == 1 ) {
	    	MarketDepth.Bid bid = dbcBookByMarketMakerRecord.new DbcRecord();
	    	bid.setValue( bookByMarketMakerRecordStructure.bidPrice );
	    	bid.setSize( bookByMarketMakerRecordStructure.bidSize );
	    	dbcBookByMarketMakerRecord.setBid( bid );
	    }
	    if( (bookByMarketMakerRecordStructure.flags & 0x02) == 2 ) {
	    	MarketDepth.Ask ask = dbcBookByMarketMakerRecord.new DbcRecord();
	    	ask.setValue( bookByMarketMakerRecordStructure.askPrice );
	    	ask.setSize( bookByMarketMakerRecordStructure.askSize );
	    	dbcBookByMarketMakerRecord.setAsk( ask );
	    }
	    dbcBookByMarketMakerRecord.setOperation( MarketDepth.OPERATION.getOperation( bookByMarketMakerRecordStructure.action ) );
	    dbcBookByMarketMakerRecord.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( bookByMarketMakerRecordStructure.marketMakerID, true) );
	    dbcBookByMarketMakerRecord.setTime( DbcUtil.convertIntegerToDate( bookByMarketMakerRecordStructure.time ) );
	    dbcBookByMarketMakerRecord.setSymbol( symbol );
	    marketDepthList.add( dbcBookByMarketMakerRecord );
	    messageNo++;	    
	}
	return turnAround;
    }

    /**
     * Uses the same header handling with 40-byte records; for example, recordCounts 3 reads bytes
     * 56..176. levelID is copied into the level field and also into order ID and market maker, so
     * code reading either of those sees the level number.
     */
    protected Long processNotifyBookByLevelUpdate(String symbol, byte[] buffer_,
	    List<MarketDepth> marketDepthList ) {
	
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	Long turnAround = depthHeaderDataStructure.turnAround;
	
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcAggregateDepthRecord dbcAggregateDepthRecord = new DbcAggregateDepthRecord();
	    
	    int fromByte = 56 + (40 * messageNo);
	    int toByte = fromByte + 40;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_BOOK_BY_LEVEL_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    
	    AggregateDepthRecordStructure aggregateDepthRecordStructure =
		new AggregateDepthRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "AggregateDepthRecordStructure update record:"+ aggregateDepthRecordStructure.toString() );
	    // The side is compared with the codes of DbcAPIEnums.eMARKET_SIDE. A value matching
	    // neither leaves both sides unset, but the record is still added.
	    if( aggregateDepthRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode() ) {
	    	MarketDepth.Bid bid = dbcAggregateDepthRecord.new DbcRecord();
	    	bid.setValue( aggregateDepthRecordStructure.price );
	    	bid.setSize( aggregateDepthRecordStructure.size );
	    	dbcAggregateDepthRecord.setBid( bid );
	    } else if(aggregateDepthRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
    		MarketDepth.Ask ask = dbcAggregateDepthRecord.new DbcRecord();
	    	ask.setValue( aggregateDepthRecordStructure.price );
	    	ask.setSize( aggregateDepthRecordStructure.size );
	    	dbcAggregateDepthRecord.setAsk( ask );
	    }
	    dbcAggregateDepthRecord.setLevelID( aggregateDepthRecordStructure.levelID );
	    dbcAggregateDepthRecord.setBidAskCountAtPrice( aggregateDepthRecordStructure.bidAskCountAtPrice );
	    dbcAggregateDepthRecord.setOperation( MarketDepth.OPERATION.getOperation( aggregateDepthRecordStructure.action ) );
	    dbcAggregateDepthRecord.setOrderId( String.valueOf( aggregateDepthRecordStructure.levelID ) );
	    dbcAggregateDepthRecord.setMarketMaker( String.valueOf( aggregateDepthRecordStructure.levelID ) );
	    dbcAggregateDepthRecord.setTime( DbcUtil.convertIntegerToDate( aggregateDepthRecordStructure.time ) );
	    dbcAggregateDepthRecord.setSymbol( symbol );
	    marketDepthList.add( dbcAggregateDepthRecord );
	    messageNo++;	    
	}
	return turnAround;
    }

    /**
     * Order-book records are 112 bytes each, so recordCounts 2 needs at least 56+224 = 280 bytes.
     * The order number string fills both order ID and market maker, and the broker, originator and
     * exchange fields are copied as well.
     */
    protected Long processNotifyOrderbookUpdate(String symbol, byte[] buffer_,
	    List<MarketDepth> marketDepthList ) {
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	Long turnAround = depthHeaderDataStructure.turnAround;
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcOrderBookRecord dbcOrderBookRecord = new DbcOrderBookRecord();
	    
	    int fromByte = 56 + (112 * messageNo);
	    int toByte = fromByte + 112;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_ORDERBOOK_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    OrderBookRecordStructure orderBookRecordStructure =
		new OrderBookRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "OrderBookRecordStructure update record : "+ orderBookRecordStructure.toString() );
	    if( orderBookRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode() ) {
	    	MarketDepth.Bid bid = dbcOrderBookRecord.new DbcRecord();
	    	bid.setValue( orderBookRecordStructure.price );
	    	bid.setSize( (int)orderBookRecordStructure.size );
	    	dbcOrderBookRecord.setBid( bid );
	    } else if(orderBookRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
	    	MarketDepth.Ask ask = dbcOrderBookRecord.new DbcRecord();
	    	ask.setValue( orderBookRecordStructure.price );
	    	ask.setSize( (int)orderBookRecordStructure.size );
	    	dbcOrderBookRecord.setAsk( ask );
	    }
	    dbcOrderBookRecord.setOperation( MarketDepth.OPERATION.getOperation( orderBookRecordStructure.action ) );
	    dbcOrderBookRecord.setOrderId( DbcUtil.getStringFromBytesAndTrim( orderBookRecordStructure.orderNumber, true) );
	    dbcOrderBookRecord.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( orderBookRecordStructure.orderNumber, true) );
	    dbcOrderBookRecord.setTime( DbcUtil.convertIntegerToDate( orderBookRecordStructure.time ) );
	    dbcOrderBookRecord.setBrokerID( orderBookRecordStructure.brokerID );
	    dbcOrderBookRecord.setOriginator( DbcUtil.getStringFromBytesAndTrim( orderBookRecordStructure.originator ) );
	    // exchangeID is narrowed to char by a cast before it is stored.
	    dbcOrderBookRecord.setExchangeID( (char)orderBookRecordStructure.exchangeID );
	    dbcOrderBookRecord.setSymbol( symbol );
	    marketDepthList.add( dbcOrderBookRecord );
	    messageNo++;	    
	}
	return turnAround;
    }

    /**
     * Book-by-price records are 40 bytes and carry price, size, order count and exchange. No
     * market maker or order ID is set.
     */
    protected Long processNotifyBookByPriceUpdate(String symbol, byte[] buffer_,
	    List<MarketDepth> marketDepthList ) {
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	Long turnAround = depthHeaderDataStructure.turnAround;
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcBookByPriceRecord dbcBookByPriceRecord = new DbcBookByPriceRecord();
	    
	    int fromByte = 56 + (40 * messageNo);
	    int toByte = fromByte + 40;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_BOOK_BY_PRICE_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    
	    BookByPriceRecordStructure bookByPriceRecordStructure =
		new BookByPriceRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "BookByPriceRecordStructure update record:"+ bookByPriceRecordStructure );
	    if( bookByPriceRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode() ) {
	    	MarketDepth.Bid bid = dbcBookByPriceRecord.new DbcRecord();
	    	bid.setValue( bookByPriceRecordStructure.price );
	    	bid.setSize( bookByPriceRecordStructure.size );
	    	dbcBookByPriceRecord.setBid( bid );
	    } else if(bookByPriceRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
	    	MarketDepth.Ask ask = dbcBookByPriceRecord.new DbcRecord();
	    	ask.setValue( bookByPriceRecordStructure.price );
	    	ask.setSize( bookByPriceRecordStructure.size );
	    	dbcBookByPriceRecord.setAsk( ask );
	    }
	    dbcBookByPriceRecord.setOperation( MarketDepth.OPERATION.getOperation( bookByPriceRecordStructure.action ) );
	    dbcBookByPriceRecord.setTime( DbcUtil.convertIntegerToDate( bookByPriceRecordStructure.time ) );
	    dbcBookByPriceRecord.setSymbol( symbol );
	    dbcBookByPriceRecord.setOrderCount( bookByPriceRecordStructure.orderCount );
	    dbcBookByPriceRecord.setExchangeID( (char)bookByPriceRecordStructure.exchangeID );
	    marketDepthList.add( dbcBookByPriceRecord );
	    messageNo++;	    
	}
	return turnAround;
    }

    /**
     * Extended market-participant records are 72 bytes. Besides side, price and size, they supply
     * the aggregate size and the trimmed market-maker ID.
     */
    protected Long processNotifyBookByMarketParticipentExtUpdate(String symbol, byte[] buffer_,
	    List<MarketDepth> marketDepthList ) {
	
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	Long turnAround = depthHeaderDataStructure.turnAround;
	
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcBookByMarketMakerExtendedRecord dbcBookByMarketMakerExtendedRecord = new DbcBookByMarketMakerExtendedRecord();
	    
	    int fromByte = 56 + (72 * messageNo);
	    int toByte = fromByte + 72;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_BOOK_BY_MARKET_PARTICIPANT_EXT_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    
	    BookByMarketMakerExtendedRecordStructure bookByMarketMakerExtendedRecordStructure =
		new BookByMarketMakerExtendedRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "BookByMarketMakerExtendedRecordStructure update record:"+ bookByMarketMakerExtendedRecordStructure.toString() );
	    if( bookByMarketMakerExtendedRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.BID.getCode() ) {
	    	MarketDepth.Bid bid = dbcBookByMarketMakerExtendedRecord.new DbcRecord();
	    	bid.setValue( bookByMarketMakerExtendedRecordStructure.price );
	    	bid.setSize( bookByMarketMakerExtendedRecordStructure.size );
	    	dbcBookByMarketMakerExtendedRecord.setBid( bid );
	    } else if(bookByMarketMakerExtendedRecordStructure.marketSide == DbcAPIEnums.eMARKET_SIDE.ASK.getCode()) {
	    	MarketDepth.Ask ask = dbcBookByMarketMakerExtendedRecord.new DbcRecord();
	    	ask.setValue( bookByMarketMakerExtendedRecordStructure.price );
	    	ask.setSize( bookByMarketMakerExtendedRecordStructure.size );
	    	dbcBookByMarketMakerExtendedRecord.setAsk( ask );
	    }
	    dbcBookByMarketMakerExtendedRecord.setAggregateSize( bookByMarketMakerExtendedRecordStructure.aggregateSize );
	    dbcBookByMarketMakerExtendedRecord.setOperation( MarketDepth.OPERATION.getOperation( bookByMarketMakerExtendedRecordStructure.action ) );
	    dbcBookByMarketMakerExtendedRecord.setMarketMaker( DbcUtil.getStringFromBytesAndTrim( bookByMarketMakerExtendedRecordStructure.marketMakerID, true) );
	    dbcBookByMarketMakerExtendedRecord.setTime( DbcUtil.convertIntegerToDate( bookByMarketMakerExtendedRecordStructure.time ) );
	    dbcBookByMarketMakerExtendedRecord.setSymbol( symbol );
	    marketDepthList.add( dbcBookByMarketMakerExtendedRecord );
	    messageNo++;	    
	}
	return turnAround;
    }

    /**
     * Imbalance records are 80 bytes each after the 56-byte header. Returns depthSource, which
     * together with the symbol forms the NetOrderSymbolListenerKey that sendNetOrderSymbolEvent
     * looks up.
     */
    protected int processNotifyNetOrderUpdate(String symbol, byte[] buffer_,
	    List<NetOrderImbalanceRecord> netOrderImbalanceList ) {
	DepthHeaderDataStructure depthHeaderDataStructure =
	    new DepthHeaderDataStructure(
	            com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, 0, 56 ) );
	if( log.isDebugEnabled() )
	    log.debug( "DepthHeaderDataStructure record:"+ depthHeaderDataStructure.toString() );
	
	int depthSource = depthHeaderDataStructure.depthSource;
	int iCount = depthHeaderDataStructure.recordCounts;
	int messageNo = 0;
	while( messageNo < iCount ) {
	    DbcNetOrderImabalanceRecord dbcNetOrderImabalanceRecord = new DbcNetOrderImabalanceRecord();
	    
	    int fromByte = 56 + (80 * messageNo);
	    int toByte = fromByte + 80;

	    if( log.isDebugEnabled() )
	    	log.debug( "DBCAPI_NOTIFY_NET_ORDER_UPDATE buffer start:"+ fromByte + ":buffer end:"+toByte );
	    
	    NetOrderImbalanceRecordStructure netOrderImbalanceRecordStructure =
		new NetOrderImbalanceRecordStructure(
		        com.caltarex.jstandard.jna.util.Arrays.copyOfRange( buffer_, fromByte, toByte ) );
	    if( log.isDebugEnabled() )
	    	log.debug( "NetOrderImbalanceRecordStructure update record:"+ netOrderImbalanceRecordStructure.toString() );
	    
	    dbcNetOrderImabalanceRecord.setCurrRefPrice( netOrderImbalanceRecordStructure.currRefPrice );
	    dbcNetOrderImabalanceRecord.setFarIndClearPrice( netOrderImbalanceRecordStructure.farIndClearPrice );
	    dbcNetOrderImabalanceRecord.setImbalanceSide( NetOrderImbalanceRecord.eIMABALNCE_SIDE.getSide( netOrderImbalanceRecordStructure.imbalanceSide ) );
	    dbcNetOrderImabalanceRecord.setNearIndClearPrice( netOrderImbalanceRecordStructure.nearIndClearPrice );
	    // The indicator fields are cast to char before lookup in the record's own enum helpers.
	    dbcNetOrderImabalanceRecord.setNoIndClearPrice( NetOrderImbalanceRecord.NO_IND_CLEAR_PRICE.getNoIndClearPrice( (char)netOrderImbalanceRecordStructure.noIndClearPrice ) );
	    dbcNetOrderImabalanceRecord.setNumSharesImb( netOrderImbalanceRecordStructure.numSharesImb );
	    dbcNetOrderImabalanceRecord.setNumSharesPaired( netOrderImbalanceRecordStructure.numSharesPaired );
	    dbcNetOrderImabalanceRecord.setPriceVarIndicator( NetOrderImbalanceRecord.PRICE_VAR_INDICATOR.getPriceVarIndicator( (char)netOrderImbalanceRecordStructure.priceVarIndicator) );
	    dbcNetOrderImabalanceRecord.setReservedPrice( netOrderImbalanceRecordStructure.reservedPrice );
	    dbcNetOrderImabalanceRecord.setShortSaleRestrictFillPrice( netOrderImbalanceRecordStructure.shortSaleRestrictFillPrice );
	    dbcNetOrderImabalanceRecord.setTime( DbcUtil.convertIntegerToDate( netOrderImbalanceRecordStructure.time ) );
	    dbcNetOrderImabalanceRecord.setSymbol( symbol );
	    netOrderImbalanceList.add( dbcNetOrderImabalanceRecord );
	    messageNo++;	    
	}
	return depthSource;
    }

    /**
     * When entitled, only the listeners under (symbol, type) receive onUpdate. Each listener gets
     * its own event object, but all events share the same marketDepthList instance, and turnAround
     * is fixed at -1.
     */
    private void sendOldDepthTypeEvent(boolean isEntitled, String symbol,
	    MarketDepth.TYPE marketDepthType, MarketDepthRequest.eDEPTH_TYPE newMarketDepthType,
	    List<MarketDepth> marketDepthList) {
	if(isEntitled) {
	    MarketDepthListenerKey marketDepthListenerKey = new MarketDepthListenerKey( symbol,
		    marketDepthType );
	    if(marketDepthList != null && listenersMap.containsKey(marketDepthListenerKey)) {
		Set<MarketDepthListener> listeners = listenersMap.get(marketDepthListenerKey);
		if(listeners != null) {
		    for(MarketDepthListener listener : listeners) {
			if( log.isDebugEnabled() )
			    log.debug( "Notifying listener for depth update on "+ symbol );
			listener.onUpdate( new DbcMarketDepthEvent( EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, marketDepthType,
				newMarketDepthType,
				DbcCodes.DBCAPI.SUCCESS, marketDepthList, -1L ) );
		    }
		}
	    }
	} else {
	    // When not entitled, every key with the same depth type fails, whatever its symbol. For
	    // example, a denial for one LEVEL_II symbol sends NOT_ENTITLED onError to all LEVEL_II
	    // listeners and removes all those keys, with no native delete.
	    Set<MarketDepthListenerKey> marketDepthListenerKeys = listenersMap.keySet();
	    for(MarketDepthListenerKey verifyMarketDepthTypeForKey : marketDepthListenerKeys) {
		if(verifyMarketDepthTypeForKey.marketDepthType.equals(marketDepthType)) {
		    Set<MarketDepthListener> listeners = listenersMap.get(verifyMarketDepthTypeForKey);
		    if(listeners != null) {
			for(MarketDepthListener listener : listeners) {
			    if( log.isDebugEnabled() )
				log.debug( "Notifying listener for entitlement error on: "+verifyMarketDepthTypeForKey.symbol );
			    DbcMarketDepthEvent marketDepthEvent = new DbcMarketDepthEvent( EVENT_SOURCE,
					    StatusEnum.TYPE.ERROR, verifyMarketDepthTypeForKey.symbol,
					    verifyMarketDepthTypeForKey.marketDepthType, newMarketDepthType,
					    DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null, -1L );
			    listener.onError(marketDepthEvent);
			}
		    }
		    // ConcurrentHashMap allows removing entries while its key set is being iterated.
		    listenersMap.remove(verifyMarketDepthTypeForKey);
		}
	    }
	}
    }

    /**
     * Listeners are found by (symbol, turnAround), and turnAround is passed into each event so a
     * listener can tell its requests apart.
     */
    private void sendNewDepthTypeEvent(boolean isEntitled, String symbol,
	    Long turnAround, MarketDepth.TYPE marketDepthType,
	    MarketDepthRequest.eDEPTH_TYPE newMarketDepthType, List<MarketDepth> marketDepthList) {
	NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey( symbol,
		turnAround );
	if(isEntitled) {
	    if(marketDepthList != null && newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
		Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
		if(listeners != null) {
		    for(MarketDepthListener listener : listeners) {
			if( log.isDebugEnabled() )
			    log.debug( "Notifying listener for depth update on "+ symbol );
			listener.onUpdate( new DbcMarketDepthEvent( EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, marketDepthType,
				newMarketDepthType,
				DbcCodes.DBCAPI.SUCCESS, marketDepthList, turnAround ) );
		    }
		}
	    }
	} else {
	    // On a denial, every key with the same turnAround fails and is removed, across all
	    // symbols. Long.equals compares values, so separately boxed turnAround values still match.
	    Set<NewMarketDepthListenerKey> newMarketDepthListenerKeys = newDepthRequestListenersMap.keySet();
	    for(NewMarketDepthListenerKey verifyMarketDepthTypeForKey : newMarketDepthListenerKeys) {
		if(verifyMarketDepthTypeForKey.turnaround.equals(turnAround)) {
		    Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(verifyMarketDepthTypeForKey);
		    if(listeners != null) {
			for(MarketDepthListener listener : listeners) {
			    if( log.isDebugEnabled() )
				log.debug( "Notifying listener for entitlement error on: "+verifyMarketDepthTypeForKey.symbol );
			    DbcMarketDepthEvent marketDepthEvent = new DbcMarketDepthEvent( EVENT_SOURCE,
					    StatusEnum.TYPE.ERROR, verifyMarketDepthTypeForKey.symbol,
					    marketDepthType, newMarketDepthType,
					    DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null, turnAround );
			    listener.onError(marketDepthEvent);
			}
		    }
		    newDepthRequestListenersMap.remove(verifyMarketDepthTypeForKey);
		}
	    }
	}
    }

    private void sendNetOrderSymbolEvent(boolean isEntitled, String symbol,
	    int source, List<NetOrderImbalanceRecord> netOrderImbalanceList) {
	// When entitled, the key is rebuilt from the symbol and the header's source, and each listener
	// receives an event holding the shared imbalance list.
	if(isEntitled) {
	    NetOrderSymbolListenerKey netOrderSymbolListenerKey = new NetOrderSymbolListenerKey( symbol,
		    source );
	    if(netOrderImbalanceList != null && netOrderSymbolListenersMap.containsKey(netOrderSymbolListenerKey)) {
		Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderSymbolListenerKey);
		if(listeners != null) {
		    for(MarketDepthListener listener : listeners) {
			if( log.isDebugEnabled() )
			    log.debug( "Notifying listener for depth update on "+ symbol );
			listener.onUpdate( new DbcNetOrderImbalanceEvent( EVENT_SOURCE,
				StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS,
				netOrderImbalanceList) );
		    }
		}
	    }
	} else {
	    // A denial fails and removes every key with the same source, whatever its symbol.
	    Set<NetOrderSymbolListenerKey> netOrderSymbolListenerKeys = netOrderSymbolListenersMap.keySet();
	    for(NetOrderSymbolListenerKey verifyMarketDepthTypeForKey : netOrderSymbolListenerKeys) {
		if(verifyMarketDepthTypeForKey.source == source) {
		    Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(verifyMarketDepthTypeForKey);
		    if(listeners != null) {
			for(MarketDepthListener listener : listeners) {
			    if( log.isDebugEnabled() )
				log.debug( "Notifying listener for entitlement error on: "+verifyMarketDepthTypeForKey.symbol );
			    DbcNetOrderImbalanceEvent netOrderImbalanceEvent = new DbcNetOrderImbalanceEvent( EVENT_SOURCE,
					    StatusEnum.TYPE.ERROR, verifyMarketDepthTypeForKey.symbol,
					    DbcCodes.DBCAPI_ERROR.NOT_ENTITLED, null);
			    listener.onError(netOrderImbalanceEvent);
			}
		    }
		    netOrderSymbolListenersMap.remove(verifyMarketDepthTypeForKey);
		}
	    }
	}
    }
    
    /**
     * Maps six native status values to error codes. Any other status, success included, returns
     * null, which sendDepthInfoEvent treats as no error. A depth-info message with an unlisted
     * error status is therefore handled as normal info.
     */
    private StatusEnum<DbcCodes.DBCAPI_ERROR> getDbcErrorCode(int iStatus){
    	StatusEnum<DbcCodes.DBCAPI_ERROR> statusEnum = null;
    	switch(iStatus){
		case DbcAPICodes.DBCAPI_ERROR_INVALID_SOURCE:
			statusEnum = DbcCodes.DBCAPI_ERROR.INVALID_SOURCE;
			break;
		case DbcAPICodes.DBCAPI_ERROR_DEPTH_SYMBOL_NOT_FOUND:
			statusEnum = DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_NOT_FOUND;
			break;
		case DbcAPICodes.DBCAPI_ERROR_DEPTH_SYMBOL_LIMIT:
			statusEnum = DbcCodes.DBCAPI_ERROR.DEPTH_SYMBOL_LIMIT;
			break;
		case DbcAPICodes.DBCAPI_ERROR_INVALID_DEPTHTYPE:
			statusEnum = DbcCodes.DBCAPI_ERROR.INVALID_DEPTHTYPE;
			break;
		case DbcAPICodes.DBCAPI_ERROR_CANNOT_RESOLVE_DEPTHTYPE:
			statusEnum = DbcCodes.DBCAPI_ERROR.CANNOT_RESOLVE_DEPTHTYPE;
			break;
		case DbcAPICodes.DBCAPI_ERROR_NOT_ENTITLED:
			statusEnum = DbcCodes.DBCAPI_ERROR.NOT_ENTITLED;
			break;
		default:
			break;
    	}
    	return statusEnum;
    }
    
    /**
     * The error mapping and the two header values together select the target map. Both zero, both
     * non-zero, and zero turnAround with non-zero source each have a branch. A non-zero turnAround
     * with zero source matches no branch, so such an error reaches no listener.
     */
    private void sendDepthInfoEvent(String symbol, String info, int iStatus, Long turnAround, int depthSource ) {
    boolean isError = false;
    	StatusEnum<DbcCodes.DBCAPI_ERROR> statusEnum = getDbcErrorCode(iStatus);
    	if(statusEnum != null) isError = true;
		if(!isError) {
			// Success needs non-null info and a pending request. Every waiting listener gets
			// onInfo, then the entry is removed, so each getDepthInfo is answered once. When info
			// is null, nothing is sent and the request stays pending.
			if(info != null && getDepthInfoListenersMap.containsKey(symbol)) {
				Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get(symbol);
				if(listeners != null) {
					for(MarketDepthListener listener : listeners) {
						if( log.isDebugEnabled() )
							log.debug( "Notifying listener for depth update on "+ symbol );
						listener.onInfo( new DbcMarketDepthInfoEvent( EVENT_SOURCE,
								StatusEnum.TYPE.SUCCESS, symbol, DbcCodes.DBCAPI.SUCCESS,
								info ) );
				    }
					getDepthInfoListenersMap.remove(symbol);
				}
			}
    	} else if(turnAround == 0L && depthSource == 0) {
    		// error for a getDepthInfo request
    		Set<String> symbols = getDepthInfoListenersMap.keySet();
			// The scan over keys only ever matches the entry equal to symbol. Each of its
			// listeners gets onError with the mapped status code and the info text, which may be
			// null.
			for(String verifySymbol : symbols) {
				if(verifySymbol.equals(symbol)) {
					Set<MarketDepthListener> listeners = getDepthInfoListenersMap.get(verifySymbol);
					if(listeners != null) {
						for(MarketDepthListener listener : listeners) {
							if( log.isDebugEnabled() )
							log.debug( "Notifying listener for entitlement error on: "+verifySymbol );
							DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent( EVENT_SOURCE,
								    StatusEnum.TYPE.ERROR, symbol,
								    statusEnum,
								    info);
							listener.onError(marketDepthInfoEvent);
							}
					}
					getDepthInfoListenersMap.remove(verifySymbol);
				}
			}
    	}  else if(turnAround != 0L && depthSource != 0){
    		// error for a depth subscription
    		NewMarketDepthListenerKey newMarketDepthListenerKey = new NewMarketDepthListenerKey(symbol, turnAround);
    		// The error removes the whole subscription entry, without any native unsubscribe call.
    		if(!newDepthRequestListenersMap.isEmpty() && newDepthRequestListenersMap.containsKey(newMarketDepthListenerKey)) {
				Set<MarketDepthListener> listeners = newDepthRequestListenersMap.get(newMarketDepthListenerKey);
				for(MarketDepthListener listener : listeners) {
					DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent( EVENT_SOURCE,
			    		    StatusEnum.TYPE.ERROR, symbol,
			    		    statusEnum,
			    		    info);
					listener.onError(marketDepthInfoEvent);
				}
				newDepthRequestListenersMap.remove(newMarketDepthListenerKey);
    		}
    	}  else if(turnAround == 0L && depthSource != 0){
    		// error for a net order imbalance subscription
    		NetOrderSymbolListenerKey netOrderImbalanceListenerKey = new NetOrderSymbolListenerKey(symbol, depthSource);
    		// The error removes the whole net-order entry for this symbol and source, again with
    		// no native call.
    		if(!netOrderSymbolListenersMap.isEmpty() && netOrderSymbolListenersMap.containsKey(netOrderImbalanceListenerKey)) {
				Set<MarketDepthListener> listeners = netOrderSymbolListenersMap.get(netOrderImbalanceListenerKey);
				for(MarketDepthListener listener : listeners) {
					DbcMarketDepthInfoEvent marketDepthInfoEvent = new DbcMarketDepthInfoEvent( EVENT_SOURCE,
			    		    StatusEnum.TYPE.ERROR, symbol,
			    		    statusEnum,
			    		    info);
					listener.onError(marketDepthInfoEvent);
				}
				netOrderSymbolListenersMap.remove(netOrderImbalanceListenerKey);
    		}
    	}
    }
    
    //********************
    // Protected Utilities
    //********************
    protected class MarketDepthListenerKey {
		/**
		 * Key for type-based subscriptions. Equality uses only symbol and depth type, so each call
		 * can build a new instance and still reach the same map entry.
		 */
		private String symbol;
		private MarketDepth.TYPE marketDepthType;

		protected MarketDepthListenerKey(String symbol,
					 MarketDepth.TYPE marketDepthType) {
		    this.symbol = symbol;
		    this.marketDepthType = marketDepthType;
		}

		/**
		 * Produces text such as "key (LEVEL_II:XYZ)", which appears in the map dumps logged by
		 * subscribe and unsubscribe.
		 */
		public String toString() {
		    return new StringBuffer().append( "key ("+ marketDepthType.name() +":"+ symbol +")" ).toString();
		}
		
		/**
		 * EqualsBuilder compares both fields with null-tolerant equality. This must stay
		 * consistent with hashCode below, which hashes the same two fields.
		 */
		public boolean equals( Object obj ) {
		    if( !(obj instanceof MarketDepthListenerKey) ) {
			return false;
		    }
		    if( this == obj ) {
			return true;
		    }
		    MarketDepthListenerKey key = (MarketDepthListenerKey)obj;
		    return new EqualsBuilder()
		        .append( symbol, key.symbol )
		        .append( marketDepthType, key.marketDepthType )
		        .isEquals();
		}

		public int hashCode() {
		    return new HashCodeBuilder()
		        .append( symbol )
		        .append( marketDepthType )
		        .toHashCode();
		}
    }
    
    protected class NewMarketDepthListenerKey {
    	/**
    	 * Key for request-based subscriptions. turnaround is a boxed Long and is compared by value
    	 * through EqualsBuilder.
    	 */
    	private String symbol;
    	private Long turnaround;
    	
		public NewMarketDepthListenerKey(String symbol, Long turnaround) {
			super();
			this.symbol = symbol;
			this.turnaround = turnaround;
		}

		public String toString() {
		    // Produces text such as "key (5:XYZ)" for the debug logs.
		    return new StringBuffer().append( "key ("+ turnaround +":"+ symbol +")" ).toString();
		}
		
		public boolean equals( Object obj ) {
		    if( !(obj instanceof NewMarketDepthListenerKey) ) {
			return false;
		    }
		    if( this == obj ) {
			return true;
		    }
		    NewMarketDepthListenerKey key = (NewMarketDepthListenerKey)obj;
		    return new EqualsBuilder()
		        .append( symbol, key.symbol )
		        .append( turnaround, key.turnaround )
		        .isEquals();
		}

		public int hashCode() {
		    return new HashCodeBuilder()
		        .append( symbol )
		        .append( turnaround )
		        .toHashCode();
		}
    }
    
    protected class NetOrderSymbolListenerKey {
    	/**
    	 * Key for net-order subscriptions, pairing one trimmed symbol with the numeric source from
    	 * the request or the message header.
    	 */
    	private String symbol;
    	private int source;
    	
		public NetOrderSymbolListenerKey(String symbol, int source) {
			super();
			this.symbol = symbol;
			this.source = source;
		}

		public String toString() {
		    return new StringBuffer().append( "key ("+ source +":"+ symbol +")" ).toString();
		}
		
		public boolean equals( Object obj ) {
		    if( !(obj instanceof NetOrderSymbolListenerKey) ) {
			return false;
		    }
		    if( this == obj ) {
			return true;
		    }
		    NetOrderSymbolListenerKey key = (NetOrderSymbolListenerKey)obj;
		    return new EqualsBuilder()
		        .append( symbol, key.symbol )
		        .append( source, key.source )
		        .isEquals();
		}

		public int hashCode() {
		    return new HashCodeBuilder()
		        .append( symbol )
		        .append( source )
		        .toHashCode();
		}
    }
    
    //****************
    // Private Members
    //****************
    private Map<MarketDepthListenerKey,Set<MarketDepthListener>> listenersMap = new ConcurrentHashMap<MarketDepthListenerKey,Set<MarketDepthListener>>();
    /**
     * Request-based subscriptions keyed by symbol and turnaround. Entries are added only after a
     * successful SubscribeDepthSymbol. They are removed by unsubscribe, entitlement denials,
     * depth-info errors and disconnect.
     */
    private Map<NewMarketDepthListenerKey ,Set<MarketDepthListener>> newDepthRequestListenersMap  = new ConcurrentHashMap<NewMarketDepthListenerKey,Set<MarketDepthListener>>();
    /**
     * Net-order subscriptions keyed by single symbol and source. Entries are added only after a
     * successful native subscribe and removed in the same ways as the map above.
     */
    private Map<NetOrderSymbolListenerKey,Set<MarketDepthListener>> netOrderSymbolListenersMap = new ConcurrentHashMap<NetOrderSymbolListenerKey,Set<MarketDepthListener>>();
	/**
	 * Pending getDepthInfo requests keyed by the raw symbol string. Each entry lives until its
	 * answer or error arrives or a disconnect clears it.
	 */
	private Map<String,Set<MarketDepthListener>> getDepthInfoListenersMap = new ConcurrentHashMap<String,Set<MarketDepthListener>>();
}
