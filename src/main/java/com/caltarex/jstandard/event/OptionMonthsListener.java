/*
 * Callbacks for an option months request: requested, response, complete, and error in plain and
 * symbol-bearing forms.
 */
package com.caltarex.jstandard.event;

import java.util.EventListener;

public interface OptionMonthsListener extends EventListener
{
	public void onRequested(SymbolEvent event);
	public void onResponse(OptionMonthsEvent event);
	public void onComplete(SymbolEvent event);
	public void onError(StatusEvent event);
	public void onError(SymbolEvent event);
}
