package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.content.ContentRequest;
import com.caltarex.jstandard.event.ContentRequestListener;

/**
 * <p>Provides methods for requesting and processing current and historical Content data.
 *  Requests content prices using a ContentRequestListener object. 
 *  A ContentRequestListener object handles callbacks from the request.
 *  
 */
public interface ContentManager extends ResourceManager {
	
	/**
	 * Make Content request to <code>caltaRex</code> Content Service. 
	 * <code>request</code> method receives prices as <code>List&lt;ContentReply&gt;</code> objects. 
	 * 
	 * @param request ContentRequest object specifying request parameters such as symbol, message type, number of prices, and etc.
	 * @param listener ContentRequestListener object responsible for processing callbacks.
	 */
	public void request(ContentRequest request, ContentRequestListener listener);
	
}
