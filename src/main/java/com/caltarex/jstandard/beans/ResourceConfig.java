package com.caltarex.jstandard.beans;

import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the resources loaded from their properties files. This is a singleton.
   <p/>
 */
public class ResourceConfig {

    private static final Log log = LogFactory.getLog(ResourceConfig.class);

    // properties file names
    private static final String DBCAPI_DEFAULT_FILE = "dbcapi-defaults.properties";
    private static final String JSTANDARD_DEFAULT_FILE = "jstandard-defaults.properties";
    private static final String JSTANDARD_FILE = "/jstandard.properties";
    /**
     * Each load adds to this one configuration rather than replacing it, so the load order decides
     * which value a lookup sees for keys present in several files.
     */
    private PropertiesConfiguration configuration = new PropertiesConfiguration();
    private static ResourceConfig resourceConfig;

    /**
     *  Constructor for ResourceConfig.  This will load the dbcapi defaults and
     *  the jstandard.properties file, if present.  The jstandard defaults file
     *  will then be loaded.
     */
    private ResourceConfig() {
        try {
            // Found through the library's own file lookup, while the override file is taken from
            // the class path root through getResource.
            configuration.load(DBCAPI_DEFAULT_FILE);

            // check for an override file
            URL jstandardFileUrl = ResourceConfig.class.getResource(JSTANDARD_FILE);
            if (jstandardFileUrl != null) {
                if (log.isDebugEnabled()) {
                    log.debug("Overriding default configurations with ... " + JSTANDARD_FILE);
                }
                configuration.load(jstandardFileUrl);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Default configurations will be used.");
                }
            }

            // Loaded last, after the optional override file.
            configuration.load(JSTANDARD_DEFAULT_FILE);
        } catch (ConfigurationException e) {
            if (log.isErrorEnabled()) {
                log.error("Could not load jstandard properties files", e);
            }
        }
    }

    /**
     *  Returns a single instance of this class.
     *  <p/>
     *  @return the ResourceConfig object for this client instance.
     */
    public static synchronized ResourceConfig getInstance() {
        // Created on the first call; the constructor never rethrows load failures, so this never
        // throws a ConfigurationException.
        if (resourceConfig == null) {
            resourceConfig = new ResourceConfig();
        }

        return resourceConfig;
    }

    /**
     *  Proxies the call to addConfigurationListener.
     *  <p/>
     *  @param listener instance of ConfigurationListener
     */
    public void addConfigurationListener(ConfigurationListener listener) {
        configuration.addConfigurationListener(listener);
    }

    /**
     *  Proxies the call to removeConfigurationListener.
     *  <p/>
     *  @param listener instance of ConfigurationListener
     */
    public void removeConfigurationListener(ConfigurationListener listener) {
        configuration.removeConfigurationListener(listener);
    }

    /**
     *  Sets the property value.  If the property exists, it will be overwritten.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @param propertyValue    value of the ResourceBundle property.
     */
    public void setProperty(String propertyName, Object propertyValue) {
        if (configuration.containsKey(propertyName)) {
            configuration.setProperty(propertyName, propertyValue);
        } else {
            configuration.setProperty(propertyName, propertyValue);
        }
    }

    /**
     *  Returns the String value for the specified property.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @return  the string value.
     */
    public String getString(String propertyName) {
        // Returns null for a missing key rather than throwing.
        return configuration.getString(propertyName);
    }

    /**
     *  Returns the int value for the specified property.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @return  the int value.
     */
    public int getInt(String propertyName) {
        // A missing key throws NoSuchElementException from the library; use the overload with a
        // default to avoid that.
        return configuration.getInt(propertyName);
    }

    /**
     *  Returns the int value for the specified property.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @param defaultValue     int value to use if property not found.
     *  @return  the int value.
     */
    public int getInt(String propertyName, int defaultValue) {
        return configuration.getInt(propertyName, defaultValue);
    }

    /**
     *  Returns the Double value for the specified property.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @return  the Double value.
     */
    public Double getDouble(String propertyName) {
        // The library's primitive is boxed here, so this never returns null; a missing key throws
        // instead.
        return configuration.getDouble(propertyName);
    }

    /**
     *  Returns the boolean value for the specified property.
     *  <p/>
     *  @param propertyName    name of the ResourceBundle property name.
     *  @return  the boolean value.
     */
    public boolean getBoolean(String propertyName) {
        // A missing key throws NoSuchElementException; the overload below takes a default instead.
        return configuration.getBoolean(propertyName);
    }

    /**
     *  Returns the boolean value for the specified property.
     *  <p/>
     *  @param propertyName     name of the ResourceBundle property name.
     *  @param defaultValue     boolean value to use if property not found.
     *  @return  the boolean value.
     */
    public boolean getBoolean(String propertyName, boolean defaultValue) {
        return configuration.getBoolean(propertyName, defaultValue);
    }

}
