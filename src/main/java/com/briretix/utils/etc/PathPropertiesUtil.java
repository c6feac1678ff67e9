package com.briretix.utils.etc;

import com.briretix.utils.io.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

import javax.naming.ConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>The Path Properties Util class offers Properties as validated
 * and expanded paths.</p>
 *
 * <p>
 * Notes:<br/><br/>
 *
 * - This is a static implementation because expanded paths are with respect
 *   to system resources, which are the same application-wide.<br/><br/>
 *
 * - Expanded paths are full-system paths to files, or file URLs.
 *   A resource path is relative to the system resources root and it is
 *   not a full-system file path.<br/><br/>
 *
 * - See the FileUtil class for details about file path and resource path usage.<br/><br/>
 *
 * - All property values are trimmed of leading and trailing whitespace.
 *
 * </p>
 */
public class PathPropertiesUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(PathPropertiesUtil.class);
	
	/** A boolean value that determines whether properties undergo path validation and expansion. */
	public static final String PATH_VALIDATION_AND_EXPANSION_ENABLED="com.briretix.utils.properties.pathValidationAndExpansionEnabled";
	/** A comma separated list of strings, with no escaping. Whitespacing around each entry is trimmed. */
	public static final String PATH_IDENTIFICATION_PREFIXES="com.briretix.utils.properties.pathIdentificationPrefixes";
	
	private PathPropertiesUtil() {
		// prevents instantiation - stateless code only allowed.
	}
	
	/**
	 * Computed once when the class loads, so every call expands paths against the same root.
	 * Doubled slashes from joining it to a value are collapsed where it is used.
	 */
	private static final String FULL_ROOT_RESOURCE_PATH = FileUtil.getUnencodedResourcePath("/");
	
	// valid if found either as a resource or as a file under the resource root
	private static boolean isResourcePathValid(String candidateResourcePath) {
		// The leading "/" makes getResource resolve from the classpath root rather than this
		// class's package. The file check also accepts paths that exist under the root but are not
		// visible as resources.
		return null != PathPropertiesUtil.class.getResource("/"+candidateResourcePath) || 
				new File(FULL_ROOT_RESOURCE_PATH+candidateResourcePath).exists();
	}

	/**
	 * <p>Validates and expands paths, with action taken depending on
	 * the identification prefix, inplace for the given properties.</p>
	 *
	 * @param props Properties to configure.
	 * @throws URISyntaxException
	 * @throws ConfigurationException
	 * @throws FileNotFoundException
	 * @see #validateAndExpandPaths(java.util.Properties)
	 */
	public static void validateAndExpandPathsInplace(Properties props) throws URISyntaxException, ConfigurationException, FileNotFoundException {
		// Nothing is written to props until this returns, so if it throws, props is left
		// unchanged.
		Properties expandedProps = validateAndExpandPaths(props);
		// Overwrites every key with its trimmed or expanded value. Keys are never removed.
		props.putAll(expandedProps);
	}
	/**
	 * <p>A new set of Properties is built in which paths are validated and expanded.
	 * This is not performed inplace because the properties are iterated to build the new
	 * properties.
	 * Properties are trimmed of any leading or trailing whitespace.
	 * The prefixes in PATH_IDENTIFICATION_PREFIXES ("/etc, etc/, :etc/" by default)
	 * are used to identify paths.</p>
	 *
	 * <p>Properties that are not paths are returned trimmed.</p>
	 *
	 * <p>Note: This validation checks for the existence of files and resources.
	 * </p>
	 *
	 * @param originalProps
	 * @throws URISyntaxException
	 * @throws ConfigurationException if a path identification prefix contains no slash.
	 * @throws FileNotFoundException if any identified path does not exist.
	 */
	public static Properties validateAndExpandPaths(Properties originalProps) throws URISyntaxException, ConfigurationException, FileNotFoundException {
		// A missing key means enabled. Any value other than "true" (ignoring case) disables
		// expansion.
		boolean pathValidationAndExpansionEnabled = Boolean.parseBoolean(originalProps.getProperty(PATH_VALIDATION_AND_EXPANSION_ENABLED, "true").trim());

		LinkedHashSet<String> pathIdentificationPrefixSet = new LinkedHashSet<>();
		if(!pathValidationAndExpansionEnabled) {
			LOGGER.info("Path expansion and validation are disabled.");
		
		} else {
			LOGGER.info("Expanding and validating property paths.");
	
			String pathIdentificationPrefixes = originalProps.getProperty(PATH_IDENTIFICATION_PREFIXES, "/etc, etc/, :etc/").trim();
			if(pathIdentificationPrefixes.isEmpty()) {
				pathValidationAndExpansionEnabled = false;
				LOGGER.warn("The path identification prefixes property is empty; hence no paths match.");
				
			} else {
				// Entries that are empty after trimming, as in "a,,b", are skipped below.
				String[] candidatePrefixAry = pathIdentificationPrefixes.split(",");
				for(String candidatePrefix : candidatePrefixAry) {
					candidatePrefix = candidatePrefix.trim();
					if(!candidatePrefix.isEmpty()) {
						// Throwing here aborts before any property is processed.
						if(!candidatePrefix.contains("/")) {
							throw new ConfigurationException("The path identification prefix does not contain a slash: [" +candidatePrefix +"]");
						}
						String candidateResourcePath;
						// A leading ":" marks a file-URL prefix. The colon is stripped only for
						// this existence check; the set keeps it, so matching below uses the raw
						// prefix.
						if(candidatePrefix.startsWith(":")) {
							candidateResourcePath = candidatePrefix.substring(1);
						} else {
							candidateResourcePath = candidatePrefix;
						}
						// A missing prefix only warns. Properties using it fail later, when their
						// own paths are checked.
						if(!isResourcePathValid(candidateResourcePath)) {
							LOGGER.warn("The path identification prefix does not exist: [{}]", candidatePrefix);
						}
						// Insertion order is kept, and the first prefix a value starts with
						// decides how that value is handled.
						pathIdentificationPrefixSet.add(candidatePrefix);
					}
				}
				if(pathIdentificationPrefixSet.isEmpty()) {
					pathValidationAndExpansionEnabled = false;
					LOGGER.warn("The path identification prefixes are all empty; hence no paths match.");
				}
			}
	
			LOGGER.info("Path identification prefixes: [{}]: {}", pathIdentificationPrefixSet.size(), pathIdentificationPrefixSet);
			LOGGER.info("Full system path to resource root: [{}]", FULL_ROOT_RESOURCE_PATH);
		}
		
		Properties expandedProps = new Properties();
		LinkedHashMap<String, String> invalidProps = new LinkedHashMap<>();
		int validatedCount = 0;
		// stringPropertyNames also includes keys supplied through the Properties defaults.
		for(String key : originalProps.stringPropertyNames()) {
			String val = originalProps.getProperty(key);
			if(null == val) {
				LOGGER.debug("prop [{}] was null; skipping it.", key);
				continue;
			}
			val = val.trim();
			
			// The prefixes property is exempt, so its own value, such as "/etc, etc/", is never
			// checked as a path.
			if(!pathValidationAndExpansionEnabled || PATH_IDENTIFICATION_PREFIXES.equals(key) || val.isEmpty()) {
				addToResult(key, val, expandedProps, "exempt");
				continue;
			}
			// still here, the value is a candidate path.
			boolean validatedPath = false;
			for(String pathIdPrefix : pathIdentificationPrefixSet) {
				if(!val.startsWith(pathIdPrefix)) continue;
					// This branches on the value's first character, so a "/etc" prefix gives a
					// resource lookup. The stored value is the collapsed path, not a URL.
					if (val.startsWith("/")) { // resource path
						// For example, "/etc//a.txt" becomes "/etc/a.txt".
						val = val.replaceAll("//+", "/");
						URL resourcePath = PathPropertiesUtil.class.getResource(val);
						if (null == resourcePath) {
							LOGGER.error("Property resource-path does not exist: [{}={}]", key, val);
							invalidProps.put(key, val);
						} else {
							addToResult(key, val, expandedProps, "validated resource path");
							validatedPath = true;
						}
	
					} else {
						String expandedPath;
						if (val.startsWith(":")) {
							// For example, ":etc/a.txt" becomes FULL_ROOT_RESOURCE_PATH +
							// "etc/a.txt".
							expandedPath = FULL_ROOT_RESOURCE_PATH + val.substring(1);
						} else {
							expandedPath = FULL_ROOT_RESOURCE_PATH + val;
						}
						expandedPath = expandedPath.replaceAll("//+", "/");
						File testFile = new File(expandedPath);
						if (!testFile.exists()) {
							LOGGER.error("Property path does not exist: [{}={}]", key, expandedPath);
							// The unexpanded value is recorded. Failures are thrown only after the
							// loop, so every bad path gets logged.
							invalidProps.put(key, val);
	
						} else {
							String validPath;
							String action;
							switch (pathIdPrefix.charAt(0)) {
								case ':':
									validPath = "file://" + expandedPath;
									action = "expanded to file ULR";
									break;
								default:
									validPath = expandedPath;
									action = "expanded system path";
							}
							addToResult(key, validPath, expandedProps, action);
							validatedPath = true;
						}
					}
					// Only the first matching prefix is tried, even when its path does not exist.
					break; // Found and processed prefix, jump out of loop.
				}

			if(validatedPath) {
				validatedCount++;
			} else {
				// Values matching no prefix pass through unchanged.
				addToResult(key, val, expandedProps, "non-path");
			}
		}
		// Non-path values are not counted. Each invalid key counts once, because invalidProps is
		// keyed by property key.
		int attemptedValidationCount = validatedCount + invalidProps.size();
		LOGGER.info("Validated and/or expanded [{}] of [{}] path(s) attempted.\n", validatedCount, attemptedValidationCount);
		if(invalidProps.size() > 0) {
			String msg = String.format("Could not validate [%s] of [%s] path(s) attempted.", invalidProps.size(), attemptedValidationCount);
			LOGGER.error(msg);
			for(Map.Entry<String, String> invalidProp : invalidProps.entrySet()) {
				LOGGER.error(" * invalid property path: [{}={}]", invalidProp.getKey(), invalidProp.getValue());
			}
			// No partial result is returned. One bad path fails the whole call.
			throw new FileNotFoundException(msg);
		}
		return expandedProps;
	}
	
	private static void addToResult(String key, String newVal, Properties targetProps, String action) {
		targetProps.setProperty(key, newVal);
		LOGGER.debug("{}: prop [{}={}]", action, key, newVal);
	}
}
