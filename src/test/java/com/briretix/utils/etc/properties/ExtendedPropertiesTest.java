/*
 * Checks that getTrimmedProperty trims both the stored value and a supplied default, and returns
 * null for an absent key with no default.
 */
package com.briretix.utils.etc.properties;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class ExtendedPropertiesTest {

    @Test
    public void getsTrimmedValues() {
        ExtendedProperties props = new ExtendedProperties();
        props.setProperty("key", "  value \t");
        assertEquals("value", props.getTrimmedProperty("key"));
        assertEquals("fallback", props.getTrimmedProperty("missing", " fallback "));
        assertNull(props.getTrimmedProperty("missing"));
    }
}
