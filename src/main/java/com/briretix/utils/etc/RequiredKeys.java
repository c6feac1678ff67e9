/*
 * Keeps an insertion-ordered set of property keys and checks a Properties instance against it. add
 * and remove trim each key and skip null or blank entries, addAll merges another instance's set
 * through getKeys, and verify and findMissingKeys both walk the set in insertion order. verify
 * reads its on/off switch from the very props it checks, so a config can turn its own check off.
 */
package com.briretix.utils.etc;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import javax.naming.ConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Verifies required keys exist in a Properties instance.</p>
 */
public class RequiredKeys {
	private static final Logger LOGGER = LoggerFactory.getLogger(RequiredKeys.class);
	
	/** A boolean value that determines whether required keys will be verified. */
	public static final String REQUIRED_KEY_VERIFICATION_ENABLED="com.briretix.utils.properties.requiredKeyVerificationEnabled";
	
	private LinkedHashSet<String> requiredKeys = new LinkedHashSet<>();
	
	/**
	 * <p>Verifies that the given properties contain all required keys.
	 * Required Key Verification can be disabled (on by default) via
	 * the <b>com.briretix.utils.properties.requiredKeyVerificationEnabled</b> property.
	 * </p>
	 *
	 * @param props
	 * @return true if verification is complete.
	 * @throws ConfigurationException if the props are null, or are missing required keys.
	 */
	public boolean verify(Properties props) throws ConfigurationException {
		boolean result = false;
		if(null == props) throw new ConfigurationException("Properties are null, cannot verify reqired keys.");
		// The default "true" means verification runs when the key is absent; any other value, such
		// as "yes", parses to false and disables it.
		boolean requiredKeyVerificationEnabled = Boolean.parseBoolean(props.getProperty(REQUIRED_KEY_VERIFICATION_ENABLED, "true").trim());
		if(!requiredKeyVerificationEnabled) {
			LOGGER.warn("Required Key Verification is disabled.");
			result = true;
			
		} else {
			List<String> missingKeys = new ArrayList<>();
			int foundKeyCount = 0;
			for (String key : requiredKeys) {
				// Only the key's presence counts, so a key mapped to an empty string passes.
				if (props.containsKey(key)) {
					LOGGER.debug("Verified key exists: [{}].", key);
					foundKeyCount++;
				} else {
					LOGGER.error("Required key does not exist: [{}].", key);
					missingKeys.add(key);
				}
			}
			LOGGER.info("Verified required keys exist: [{}] of [{}].\n", foundKeyCount, requiredKeys.size());
			// With three required keys and two found, this fails and the exception reads "Missing
			// [1] of [3] required keys."; an empty set passes, since 0 equals 0. verify therefore
			// never returns false.
			if(requiredKeys.size() == foundKeyCount) {
				result = true;
			} else {
				LOGGER.warn("Missing key count: [{}]", missingKeys.size());
				for(String missingKey : missingKeys) {
					LOGGER.error(" * missing key: [{}].", missingKey);
					
				}
				throw new ConfigurationException("Missing ["+missingKeys.size()+"] of ["+requiredKeys.size()+"] required keys.");
			}
		}
		return result;
	}
	
	public String[] findMissingKeys(Properties props) {
		List<String> missingKeys = new ArrayList<>();
		// With null props every required key is reported missing.
		if(null == props) return toArray();
		for (String key : requiredKeys) {
			if (!props.containsKey(key)) {
				missingKeys.add(key);
			} 
		}
		return missingKeys.toArray(new String[missingKeys.size()]);		
	}

	public String[] toArray() {
		return this.requiredKeys.toArray(new String[this.requiredKeys.size()]);
	}

	/**
	 * Returns the live set rather than a copy; addAll reads another instance's keys through it.
	 */
	LinkedHashSet<String> getKeys() {
		return this.requiredKeys;
	}
	
	public int size() {
		return requiredKeys.size();
	}
	
	public void addAll(RequiredKeys otherReqKeys) {
		if(null == otherReqKeys) {
			return;
		}
		this.requiredKeys.addAll(otherReqKeys.getKeys());
	}
	
	public void add(String ...keyArray) {
		if(null == keyArray) {
			return;
		} else {
			for(String key : keyArray) {
				if(null == key) continue;
				// Trimming makes " a " and "a" the same entry, and the set drops duplicates.
				key = key.trim();
				if(key.isEmpty()) continue;
				this.requiredKeys.add(key);
			}
		}
	}
	
	public void remove(String ...keyArray) {
		if(null == keyArray) {
			return;
		} else {
			for(String key : keyArray) {
				if(null == key) continue;
				// Trimmed the same way as in add so that it matches the stored form of the key.
				key = key.trim();
				if(key.isEmpty()) continue;
				this.requiredKeys.remove(key);
			}
		}
	}
	
	public void clear() {
		this.requiredKeys.clear();
	}
}
