/*
 * Checks a map whose values sit under a data key, with alternate keys that point at that data key.
 */
package com.briretix.utils.etc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

public class TwoKeyHashMapTest {

	@Test
	public void findsValuesByDataKeyOrAnyAlternateKey() {
		TwoKeyHashMap<String, String> map = new TwoKeyHashMap<>();
		map.put("alt", "data", "value");
		map.associate("other", "data");
		assertEquals("value", map.get("alt"));
		assertEquals("value", map.get("other"));
		assertEquals("value", map.get("data"));

		// Values go but associations stay, and the key map holds only the alternate keys, not the
		// data key.
		map.clearDataPreserveKeyMap();
		assertNull(map.get("alt"));
		assertEquals(Set.of("alt", "other"), map.keyMapKeySet());

		map.put("alt", "data", "again");
		// Removing through other also clears what alt finds.
		assertEquals("again", map.remove("other"));
		assertNull(map.get("alt"));

		map.put("alt", "data", "value");
		assertEquals("value", map.remove("data"));
		assertNull(map.get("data"));
	}
}
