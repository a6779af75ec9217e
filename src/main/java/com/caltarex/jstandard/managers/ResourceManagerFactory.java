package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.dbc.DbcResourceManagerFactory;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory to create ResourseManagers
 * 
 *
 */
public abstract class ResourceManagerFactory {

    private static final Log log = LogFactory.getLog(ResourceManagerFactory.class);
	/**
	 * Used only when the configuration property is absent (null).
	 */
	private static final IMPLEMENTATION DEFAULT_IMPLEMENTATION = IMPLEMENTATION.DBC;
	/**
	 * Its value must exactly match an IMPLEMENTATION constant name, because Enum.valueOf is
	 * case-sensitive. For example, "LIGHTWEIGHT" works but "lightweight" fails.
	 */
	private static final String DEFAULT_IMPLEMENTATION_PROPERTY_NAME = "jstandard.resourcemanagerfactory.name";

	/**
	 * Each constant names a concrete factory class that is loaded reflectively. That class must
	 * extend ResourceManagerFactory and have an accessible no-argument constructor.
	 */
	public static enum IMPLEMENTATION {
		DBC() {
			public String getClassName() {
				return DbcResourceManagerFactory.class.getName();
			}
		},
		LIGHTWEIGHT() {
			public String getClassName() {
				return LightWeightResourceManagerFactory.class.getName();
			}
		};

		abstract public String getClassName();
		
	}

	/**
	 * Create an AuthenticationManager for this implementation.
	 * 
	 * @return AuthenticationManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract AuthenticationManager createAuthenticationManager()
			throws ResourceManagerException;

	/**
	 * Create a QuoteManager for this implementation.
	 * 
	 * @return QuoteManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract QuoteManager createQuoteManager() throws ResourceManagerException;

	/**
	 * Create a MarketDepthManager for this implementation.
	 * 
	 * @return MarketDepthManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract MarketDepthManager createMarketDepthManager()
			throws ResourceManagerException;

	/**
	 * Create a TickHistoryManager for this implementation.
	 * 
	 * @return TickHistoryManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract TickHistoryManager createTickHistoryManager()
			throws ResourceManagerException;

	/**
	 * Create a HistoryManager for this implementation.
	 * 
	 * @return HistoryManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract HistoryManager createHistoryManager() throws ResourceManagerException;

	/**
	 * Create an AnalyticsManager for this implementation.
	 * 
	 * @return AnalyticsManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract AnalyticsManager createAnalyticsManager()
			throws ResourceManagerException;

	/**
	 * Create a ContentManager for this implementation.
	 * 
	 * @return ContentManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract ContentManager createContentManager() throws ResourceManagerException;

	/**
	 * Create a ProxyManager for this implementation.
	 * 
	 * @return ProxyManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract ProxyManager createProxyManager() throws ResourceManagerException;

	/**
	 * Create a NewsManager for this implementation.
	 * 
	 * @return NewsManager for this implementation
	 * @throws ResourceManagerException if problem during manager creation
	 */
	public abstract NewsManager createNewsManager() throws ResourceManagerException;

	/**
	 * Get an instance of an implementation of ResourceManagerFactory based on
	 * property jstandard.resourcemanagerfactory.name. If no
	 * property found, then get instance of default
	 * implementation.
	 * 
	 * @return ResourceManagerFactory instance
	 * @throws ResourceManagerException if problem getting ResourceManagerFactory instance.
	 */
	public static ResourceManagerFactory getFactory() throws ResourceManagerException {
		ResourceConfig config = ResourceConfig.getInstance();
		String resourceManagerImplementation = config.getString(DEFAULT_IMPLEMENTATION_PROPERTY_NAME);

		// Any non-null value goes to name lookup, even one naming no constant. Such a value fails
		// there with an exception and never falls back to the default.
		if (resourceManagerImplementation != null) {
			return getFactory(resourceManagerImplementation);
		} else {
			return getFactory(DEFAULT_IMPLEMENTATION);
		}
	}

	/**
	 * Get an instance of an implementation of ResourceManagerFactory based on
	 * supplied name.
	 * 
	 * @param resourceManagerImplementation implementation name of ResourceManagerFactory as a String.
	 * @return ResourceManagerFactory instance based on supplied name.
	 * @throws ResourceManagerException throws Exception if problem on IMPLEMENTATION.
	 */
	public static ResourceManagerFactory getFactory(String resourceManagerImplementation)
			throws ResourceManagerException {
		IMPLEMENTATION instanceImpl = null;
		try {
			// valueOf throws IllegalArgumentException for an unknown name and NullPointerException
			// for null. Both are caught and reported as the checked ResourceManagerException.
			instanceImpl = IMPLEMENTATION.valueOf(resourceManagerImplementation);
		} catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(resourceManagerImplementation
                        + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
            }
			throw new ResourceManagerException(resourceManagerImplementation
					+ " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
		}
		return getFactory(instanceImpl);
	}

	/**
	 * Get an instance of an implementation of ResourceManagerFactory based on
	 * supplied implementation type.
	 * 
	 * @param implementation IMPLEMENTATION enum used for the ResourceManagerFactory.
	 * @return ResourceManagerFactory instance
	 * @throws ResourceManagerException throws Exception with message and root cause.
	 */
	public static ResourceManagerFactory getFactory(IMPLEMENTATION implementation)
			throws ResourceManagerException {
		ResourceManagerFactory factory = null;
		try {
			// A null implementation skips the switch and leaves factory null, which the check
			// below turns into an exception.
			if (implementation != null) {
				switch (implementation) {
				case DBC:
				case LIGHTWEIGHT:
					// A new factory instance is created on every call; nothing is cached.
					factory = (ResourceManagerFactory) Class.forName(implementation.getClassName())
							.newInstance();
					break;
				// add any additional implementations here as needed
				default:
					// Reached only by a constant missing from the cases above, which leaves
					// factory null.
					break;
				}
			}

			if (factory == null) {
                if (log.isErrorEnabled()) {
                    // String.valueOf is used here because implementation may be null. The catch
                    // blocks below call name() directly, since reflection runs only for a non-null
                    // implementation.
                    log.error(String.valueOf(implementation)
                            + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
                }
				throw new ResourceManagerException(String.valueOf(implementation)
						+ " is not a valid IMPLEMENTATION name of ResourceManagerFactory.");
			}
		} catch (ClassNotFoundException cnfe) {
            if (log.isErrorEnabled()) {
                log.error(implementation.name()
                        + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", cnfe);
            }
			throw new ResourceManagerException(implementation.name()
					+ " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", cnfe);
		} catch (InstantiationException ie) {
            if (log.isErrorEnabled()) {
                log.error(implementation.name()
                        + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", ie);
            }
			throw new ResourceManagerException(implementation.name()
					+ " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", ie);
		} catch (IllegalAccessException iae) {
            if (log.isErrorEnabled()) {
                log.error(implementation.name()
                        + " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", iae);
            }
			throw new ResourceManagerException(implementation.name()
					+ " is not a valid IMPLEMENTATION name of ResourceManagerFactory.", iae);
		}

		// The null check above guarantees a non-null result here.
		return factory;
	}

}
