package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.news.NewsRequest;
import com.caltarex.jstandard.beans.news.StoryRequest;
import com.caltarex.jstandard.event.NewsListener;
import com.caltarex.jstandard.event.NewsRequestListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

/**
 * Interface that provides News Request, News Request Subscription and
 * UnSubscribe, and a method for requesting a news story
 * 
 *
 */
public interface NewsManager extends ResourceManager {

	/**
	 * Make a request for the specified News demand with the parameters
	 * specified in NewsRequest object
	 * 
	 * @param newsRequest NewsRequest Object for News Request Details
	 * @param newsRequestListener NewsRequestListener to process results
	 *            callbacks
	 * @throws ResourceManagerException If validations fails for the newsRequest
	 *             or newsRequestListener input arguments or connection
	 *             exception
	 */
	public void request(NewsRequest newsRequest, NewsRequestListener newsRequestListener)
			throws ResourceManagerException;

	/**
	 * Subscribes to the News demand in order to get live results
	 * 
	 * @param newsRequest NewsRequest Object for News Request Details
	 * @param newsListener NewsListener to process and handle live news stories
	 * @throws ResourceManagerException if newsRequest supplied has 0-Turnaround
	 *             time, If validations fails for the newsRequest or
	 *             newsRequestListener input arguments or connection exception
	 */
	public void subscribe(NewsRequest newsRequest, NewsListener newsListener)
			throws ResourceManagerException;

	/**
	 * Unsubscribe to the streaming the specified News demand that was requested
	 * with subscription id
	 * 
	 * @param requestId Subscription ID that was returned when you subscribed
	 * @param newsListener NewsListener to process and handle live news stories
	 * @throws ResourceManagerException If validations fails for the newsRequest
	 *             or newsListener input arguments or connection exception
	 */
	public void unsubscribe(Long requestId, NewsListener newsListener)
			throws ResourceManagerException;

	/**
	 * Make a story request for the specified StoryRequest demand
	 * 
	 * @param storyRequest StoryRequest Object for Story Request Details
	 * @param newsRequestListener NewsRequestListener Object to process and
	 *            handle live news stories
	 * @throws ResourceManagerException if newsRequest supplied has 0-Turnaround
	 *             time, If validations fails for the newsRequest or
	 *             newsRequestListener input arguments or connection exception
	 */
	public void getStory(StoryRequest storyRequest, NewsRequestListener newsRequestListener)
			throws ResourceManagerException;

}
