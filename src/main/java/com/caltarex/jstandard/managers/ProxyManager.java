package com.caltarex.jstandard.managers;

/**
 * ProxyManager is a wrapper interface for AnalyticsManager and ContentManager
 * methods.  Allows the client to deal with one general Manager Class.
 * 
 *
 */
public interface ProxyManager extends AnalyticsManager, ContentManager, ResourceManager {

}
