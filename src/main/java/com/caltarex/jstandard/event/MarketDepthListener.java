/*
 * Callbacks for a market depth subscription: depth updates, symbol added or deleted, info messages
 * and net order imbalance updates. Each kind has its own onError overload, chosen by the
 * argument's compile-time type.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface MarketDepthListener extends EventListener
{
	public void onUpdate(MarketDepthEvent marketDepthEvent);
	public void onAdded(SymbolEvent event);
	public void onDeleted(SymbolEvent event);
	public void onError(StatusEvent event);
	public void onError(MarketDepthEvent event);
	
	public void onInfo(MarketDepthInfoEvent event);
	public void onError(MarketDepthInfoEvent event);
	
	public void onUpdate(NetOrderImbalanceEvent event);
	public void onError(NetOrderImbalanceEvent event);
}
