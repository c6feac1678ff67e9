package com.briretix.utils.etc;

import com.briretix.utils.etc.properties.TrimmedProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>The Service Config singleton is primarily responsible for central configuration by means of get and set methods.
 * The Service Config is initialized via one of its initializeInstance() methods; the default
 * path name is /etc/service.properties. Getting the instance before initialization throws an exception.
 * Note that <b>no validation or expansion</b> is performed beyond trimming white space via the
 * {@link com.briretix.utils.etc.properties.TrimmedProperties} class.
 * The other utilities in the etc package are independent and
 * can be used on a manually acquired Properties instance.
 * See the {@link com.briretix.utils.etc.PathPropertiesUtil}
 * and the {@link com.briretix.utils.etc.RequiredKeys} classes
 * for details about validation, path expansion and testing for required keys.</p>
 */
public class ServiceConfig {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceConfig.class);
	
	/**
	 * Set only after a config has loaded successfully. resetInstance clears it again.
	 */
	private static boolean initialized = false;
	
	public static final String DEFAULT_CONFIG_DIR = "/etc/";
	public static final String DEFAULT_CONFIG_NAME = "service.properties";
	public static final String CONFIG_EXTENSION = ".properties";
	
	private String configPathName;
	private String dirPath;
	private String configName;
		
	private ServiceConfig() {
		LOGGER.info("{} instance created; requires initialization.", ServiceConfig.class.getSimpleName());
	}
	
	/**
	 * The JVM creates INSTANCE when InstanceHolder is first used, and class initialization makes
	 * that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static final ServiceConfig INSTANCE = new ServiceConfig();
	}
	
	/**
	 * <p>Initialize ServiceConfig.</p>
	 * 
	 * <p>If the pathStem doesn't start with a forward slash,
	 * the {@link ServiceConfig#DEFAULT_CONFIG_DIR} is prepended to it.
	 * If the pathStem doesn't end in the {@link ServiceConfig#CONFIG_EXTENSION},
	 * the {@link ServiceConfig#CONFIG_EXTENSION} is appended to pathStem.</p>
	 * 
	 * @param pathStem
	 * @return the instance
	 * @throws IOException
	 */
	public static ServiceConfig initializeInstance(String pathStem) throws IOException {
		// Later calls are ignored by init, so a second call with a different stem still returns
		// the first config.
		InstanceHolder.INSTANCE.init(pathStem);		
		return InstanceHolder.INSTANCE; 		
	}
	
	/**
	 * <p>Initialize ServiceConfig via the default config name.</p>
	 * 
	 * @see ServiceConfig#DEFAULT_CONFIG_NAME
	 * @return the instance
	 * @throws IOException 
	 */
	public static ServiceConfig initializeInstance() throws IOException {
		InstanceHolder.INSTANCE.init();		
		return InstanceHolder.INSTANCE; 		
	}
	
	/**
	 * <p>To get an instance, initialize must be called first via
	 * one of the {@link #initializeInstance(java.lang.String)} or
	 * {@link #initializeInstance()} methods.</p>
	 * 
	 * @return the instance
	 */
	public static ServiceConfig getInstance() {
		if(!isInitialized()) throw new IllegalStateException("Attempting to get an uninitialized instance.");
		return InstanceHolder.INSTANCE; 		
	}
	
	// **********************************************************************************
	// The methods above follow an "initialize-on-demand singleton pattern". Attempting
	// to get the instance before initialization throws an exception. All other
	// methods depend on the above method set to properly initialize the singleton.
	// **********************************************************************************
	
	private final Properties PROPS = new TrimmedProperties();
	
	// default to the default config name.
	private boolean init() throws IOException {
		return init(ServiceConfig.DEFAULT_CONFIG_NAME);
	}
	
	/**
	 * Loads the properties for the given path stem.
	 * Each property from the properties file is 
	 * trimmed of whitespace by the TrimmedProperties class.
	 *
	 * @param pathStem
	 * @return true if property instance is successfully initialized, false if already initialized.
	 * @throws IOException on reading underlying file.
	 * @see TrimmedProperties
	 */
	private synchronized final boolean init(String pathStem) throws IOException {
		boolean result = false;
		if(initialized) {
			LOGGER.warn("Attempting to re-initialize instance with pathstem [{}]; ignoring request.", pathStem);
		
		} else if(null == pathStem || pathStem.isEmpty()) {
			throw new IllegalArgumentException("Invalid pathStem; it is either null or empty. ["+pathStem+"]");
		
		} else { // all flags ok, now start work with pathStem
			pathStem = pathStem.trim();
			StringBuilder sb = new StringBuilder();
			// For example, "db" becomes "/etc/db.properties", while "/opt/x.properties" is kept as
			// given.
			if(!pathStem.startsWith("/")) sb.append(DEFAULT_CONFIG_DIR);
			sb.append(pathStem);
			if(!pathStem.endsWith(CONFIG_EXTENSION)) sb.append(CONFIG_EXTENSION);
			configPathName = sb.toString();
			File file = new File(configPathName);
			// For "/etc/service.properties", getParent gives "/etc", so dirPath is "/etc/".
			dirPath = file.getParent()+"/";
			configName = file.getName();
			// The config is read as a classpath resource, not from the file system. The leading
			// "/" resolves it from the classpath root.
			InputStream instream = getClass().getResourceAsStream(configPathName);
			if(null == instream) {
				throw new FileNotFoundException("The config was not found: ["+configPathName+"].");
			}
			// note that all whitespacing is trimmed from properties.
			PROPS.load(instream);
			LOGGER.info("{} instance initialized with [{}].", ServiceConfig.class.getSimpleName(), configPathName);
			// This is set only after load succeeds. A missing config or a read error leaves the
			// instance uninitialized, so init can be retried.
			initialized = true;
			result = true;
		}
		return result;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
		
	/**
	 * Clears the configuration and marks the instance uninitialized.
	 * This should be used with great care!
	 */
	public synchronized static void resetInstance() {
		if(!initialized || null == InstanceHolder.INSTANCE) {
			LOGGER.warn("Attempting to reset an uninitialized instance.");
		} else {
			InstanceHolder.INSTANCE.configPathName = null;
			InstanceHolder.INSTANCE.dirPath = null;
			InstanceHolder.INSTANCE.configName = null;
			InstanceHolder.INSTANCE.PROPS.clear();
			// After a reset, getInstance throws until one of the initializeInstance methods loads
			// a config again.
			initialized = false;
		}
	}
	
	public final String getDirPath() {return dirPath;}
	public final String getConfigName() {return configName;}
	public final String getConfigPathName() {return configPathName;}
	
	// --------------------------------------------------------------------------------------------------
	/**
	 * Returns the underlying Properties instance.
	 * @return the properties
	 */
	public final Properties getProperties() {
		// This is the live object, so any change is seen by every caller.
		return PROPS;
	}
	
	/*
	 * @param props
	 * @see Properties.putAll(Map)
	 */
	public final void putAll(Properties props) {
		PROPS.putAll(props);
	}
	
	/**
	 * Forwards to Properties.setProperty()
	 * @param key
	 * @param value
	 * @return the previous value, or null
	 * @see Properties.setProperty(String, String) 
	 */
	public final String setProperty(String key, String value) {
		return (String)PROPS.setProperty(key, value);
	}
	
	/**
	 * Forwards to Properties.getProperty(key).
	 * @param key
	 * @return the value, or null
	 * @see Properties.getProperty()
	 */
	public final String getProperty(String key) {
		return PROPS.getProperty(key);
	}
	/**
	 * Parses property as integer; throws NumberFormatException if the property is missing or
	 * improperly formatted
	 * @param key
	 * @return int represented by property.
	 */
	public final int getPropertyInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(PROPS.getProperty(key));
	}
	/**
	 * Parses property as boolean.
	 * @param key
	 * @return true if the property equals "true" ignoring case,
	 * 		otherwise false, including if the key is not found.
	 */
	public final boolean getPropertyBool(String key) {
		return Boolean.parseBoolean(PROPS.getProperty(key));
	}
	
	/**
	 * Forwards to PROPS.getProperty(key, defaultValue);
	 * @param key
	 * @param defaultValue
	 * @return the value, or defaultValue if the key is missing
	 * @see Properties.getProperty()
	 */
	public final String getProperty(String key, String defaultValue) {
		return PROPS.getProperty(key, defaultValue);
	}
	/**
	 * Returns the value as an int,
	 * or if key is missing or cannot be formatted as an integer,
	 * the default is returned. 
	 * @param key
	 * @param defaultValue
	 * @return int value as in the property, or default if the property is missing or malformed.
	 */
	public final int getPropertyInt(String key, int defaultValue) {
		String candidateInt = PROPS.getProperty(key);
		try {
			// A missing key also lands in the catch, because parseInt(null) throws
			// NumberFormatException.
			return Integer.parseInt(candidateInt);
		} catch(NumberFormatException nfe) {
			LOGGER.warn("Could not parse [{}] as an int; using default [{}].", candidateInt, defaultValue);
		}
		return defaultValue;
	}
	/**
	 * Returns the value as boolean, ignoring case,
	 * or if key is missing or cannot be formatted as a boolean,
	 * the default is returned. 
	 * @param key
	 * @param defaultValue
	 * @return boolean value as in the property, or default if the property is missing or malformed.
	 */
	public final boolean getPropertyBool(String key, boolean defaultValue) {
		String candidateBool = PROPS.getProperty(key);
		if(null == candidateBool) return defaultValue;
		// Only "true" or "false" (any case) are accepted. getPropertyBool(key) instead treats
		// anything else as false.
		switch(candidateBool.toLowerCase()) {
			case "true":
				return true;
			case "false":
				return false;
			default:
				return defaultValue;
		}
	}

	/**
	 * 
	 * @see Properties#list(java.io.PrintStream)
	 * @param out 
	 */
	public final void list(PrintStream out) {
		PROPS.list(out);
	}
	
	/**
	 * @see Properties#elements()
	 * @return enum of values 
	 */
	public final Enumeration<?> elements() {
		return PROPS.elements();
	}
	
	/**
	 * <p>Returns an unmodifiable set of properties for iteration.</p>
	 *
	 * @return an unmodifiable set of properties
	 */
	public final Set<Map.Entry<Object, Object>> getMapEntrySet() {
		// The view is read-only but backed by PROPS, so it reflects later changes.
		return Collections.unmodifiableSet(PROPS.entrySet());
	}
	
	/**
	 * @return See: Properties.size().
	 */
	public int size() {
		return PROPS.size();
	}
	
} // ServiceConfig.java
