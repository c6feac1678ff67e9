/*
 * Checks adding, merging and verifying required keys, and the switch that turns verification off.
 */
package com.briretix.utils.etc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import javax.naming.ConfigurationException;

import org.junit.jupiter.api.Test;

public class RequiredKeysTest {

	@Test
	public void verifiesRequiredKeys() throws Exception {
		Properties props = new Properties();
		props.setProperty("a", "1");
		props.setProperty("b", "2");
		RequiredKeys keys = new RequiredKeys();
		// Keys are trimmed and null or blank entries are dropped, which the count of 4 below
		// confirms.
		keys.add(" a ", "b", "c", null, " ");
		keys.remove("c");
		assertTrue(keys.verify(props));

		RequiredKeys others = new RequiredKeys();
		others.add("c", "d");
		keys.addAll(others);
		assertArrayEquals(new String[] {"c", "d"}, keys.findMissingKeys(props));
		ConfigurationException ex = assertThrows(ConfigurationException.class, () -> keys.verify(props));
		// Missing c and d out of a, b, c and d gives 2 of 4.
		assertEquals("Missing [2] of [4] required keys.", ex.getExplanation());

		// The switch value is trimmed before use.
		props.setProperty(RequiredKeys.REQUIRED_KEY_VERIFICATION_ENABLED, " false ");
		assertTrue(keys.verify(props));
	}
}
