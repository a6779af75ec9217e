/*
 * Builds, at most once per JVM, the object whose construction prepares the native DBC libraries.
 * Construction sets the JNA library path and, if configured, JNA protected mode. It then forces
 * the libraries to load, registers a log listener, initializes the DBC API with version
 * information taken from `ResourceConfig`, and enforces a minimum API build. Every failure
 * surfaces as a `ResourceManagerException`. `getInstance` uses double-checked locking, and if
 * construction throws, `instance` stays null so a later call tries again.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.jna.DbcAPI;
import com.caltarex.jstandard.jna.LogAPI;
import com.caltarex.jstandard.jna.PortLibThreadAPI;
import com.caltarex.jstandard.jna.structures.DbcApiVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcApplicationVersionStructure;
import com.caltarex.jstandard.jna.structures.DbcStructureException;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcApiSingleton {

	/** The log. */
	private static final Log log = LogFactory.getLog(DbcApiSingleton.class);
	
	/**
	 * Declared `volatile` so that double-checked locking in `getInstance` never publishes a partly
	 * constructed instance to other threads.
	 */
	private static volatile DbcApiSingleton instance = null;

	private DbcApiSingleton() throws ResourceManagerException{
		
		ResourceConfig resourceConfig = ResourceConfig.getInstance();

		// A `jna.library.path` system property that is already set takes precedence. The
		// configured value is copied into the system property only when none exists.
		if (System.getProperty("jna.library.path") == null) {
			
			if (resourceConfig == null || resourceConfig.getString("jna.library.path") == null) {
				
				throw new ResourceManagerException("Could not locate caltaRex (*.so/*.dll) libraries, set \"jna.library.path\" property in the properties file.");	
			}
			
			System.setProperty("jna.library.path", resourceConfig.getString("jna.library.path"));
		}

		if (resourceConfig != null 
				&& resourceConfig.getString("jna.protected") != null 
				&& Boolean.parseBoolean(resourceConfig.getString("jna.protected"))) {

			// Turns on JNA protected mode, where the platform supports it, only when the
			// configured value parses as true. A missing or non-boolean value leaves it off.
			Native.setProtected(true);
		}
		
		try {
			
			if (log.isDebugEnabled()) {
				
				log.debug("Trying to load all the libraries (*.so/*.dll) as part of the initialization.");
			}
			
			// This call and the next are made only to trigger loading of both native libraries. A
			// missing library shows up here as an `UnsatisfiedLinkError`, which is converted to a
			// `ResourceManagerException`.
			PortLibThreadAPI.portapi.GetCreatePortableEvent(Pointer.NULL, false, false, null);
			
			DbcAPI.dbcapi.DbcIsInternationalSymbol("");
			
			if (log.isInfoEnabled()) {
				
				log.info("Libraries (*.so/*.dll) loaded successfully.");
			}
			
		} catch (UnsatisfiedLinkError ule) {
			
			throw new ResourceManagerException("Could not load caltaRex (*.so/*.dll) libraries, please make sure the \"jna.library.path\" points to the right directory with appropriate library links.", ule);
			
		} catch (Exception e) {
			
			throw new ResourceManagerException("Could not load caltaRex (*.so/*.dll) libraries, please make sure the \"jna.library.path\" points to the right directory with appropriate library links.", e);
		}
			
		try {
			DbcApiVersionStructure apiVersion = new DbcApiVersionStructure();
			DbcApplicationVersionStructure appVersion = new DbcApplicationVersionStructure();
			
			if (log.isDebugEnabled()) {
				
				log.debug("Initializing DBCAPI vesion.");
			}
			
			// Program, build number and date are required. The extra-info key is optional and is
			// applied only when present.
			if (resourceConfig == null
					|| resourceConfig.getString("jstandard.DBC.program") == null
					|| resourceConfig.getString("jstandard.DBC.buildnumber") == null
					|| resourceConfig.getString("jstandard.DBC.date") == null) {

				throw new ResourceManagerException("Could not load default DBCAPI application properties.");
			}

			appVersion.setProgramName(resourceConfig.getString("jstandard.DBC.program"));
			// The build number key is checked as a string above but read here as an int.
			appVersion.setBuildNumber(resourceConfig.getInt("jstandard.DBC.buildnumber"));
			appVersion.setDate(resourceConfig.getString("jstandard.DBC.date"));
			if (resourceConfig.getString("jstandard.DBC.extra") != null) {

				appVersion.setExtraInfo(resourceConfig.getString("jstandard.DBC.extra"));
			}

			DbcLogListener logListener = new DbcLogListener();
			// The log listener is registered before `DbcInitializeEx` is called.
			LogAPI.logapi.DbcSetLogListener(logListener, logListener.getLogLevel());
			
			if (log.isDebugEnabled()) {
				
				log.debug("Initializing DBCAPI.");
			}
			
			// 195 is the minimum required dbcapi build
			int initializeEx = DbcAPI.dbcapi.DbcInitializeEx((short) 195, appVersion, apiVersion);

			// Any nonzero return from `DbcInitializeEx` counts as failure.
			if (initializeEx != 0) {

				throw new ResourceManagerException("Can't initialize DBCAPI.");
			}
			
			if (log.isDebugEnabled()) {
				
				log.debug("DBCAPI initialized successfully.  ApiVersionInfo:" + apiVersion.toString());
			}
			
			// Checks the build that the library itself reports in `apiVersion`, in addition to the
			// minimum requested in the call above. For example, a reported build of 194 is
			// rejected.
			if (apiVersion.wBuildNumber < 195) {

				throw new ResourceManagerException("This application requires dbcapi build of 195 or greater.  Please upgrade.");
			}
			
			if (log.isInfoEnabled()) {
				
				log.info("JStandard initialized successfully.");
			}
		} catch(DbcStructureException dse) {
			
			throw new ResourceManagerException(dse);
		}
	}

	/**
	 * Static factory method to get the singleton instance.
	 *
	 * @return the instance
	 * @throws ResourceManagerException in case of failure.
	 */
	public static DbcApiSingleton getInstance() throws ResourceManagerException{

		if (instance == null) {

			synchronized (DbcApiSingleton.class) {

				// The second check inside the lock stops two threads that both saw null from each
				// running the constructor.
				if (instance == null) {

					instance = new DbcApiSingleton();
				}
			}
		}
		
		return instance;
	}
}
