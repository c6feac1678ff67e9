/*
 * Checks that values read as paths are validated and expanded against the test resource root while
 * other values are only trimmed, and that two control keys in the same Properties choose which
 * values count as paths and can switch the work off.
 */
package com.briretix.utils.etc;

import static org.junit.jupiter.api.Assertions.*;

import com.briretix.utils.io.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

import javax.naming.ConfigurationException;

import org.junit.jupiter.api.Test;

public class PathPropertiesUtilTest {

	/**
	 * Resource-root directory ending in a slash, so ROOT plus a relative path is a full file path.
	 */
	private static final String ROOT = FileUtil.getUnencodedResourcePath("/");

	@Test
	public void validatesAndExpandsPathsInplace() throws Exception {
		Properties props = new Properties();
		props.setProperty("resource", " /etc/service.properties ");
		props.setProperty("system", "etc/service.properties");
		props.setProperty("url", ":etc/service.properties");
		props.setProperty("plain", "  text  ");
		PathPropertiesUtil.validateAndExpandPathsInplace(props);
		assertEquals("/etc/service.properties", props.getProperty("resource"));
		assertEquals(ROOT + "etc/service.properties", props.getProperty("system"));
		assertTrue(new File(props.getProperty("system")).isFile());
		// A leading colon yields a file URL built from ROOT.
		assertEquals("file://" + ROOT + "etc/service.properties", props.getProperty("url"));
		assertEquals("text", props.getProperty("plain"));
	}

	@Test
	public void appliesTheConfiguredPrefixesAndSwitch() throws Exception {
		Properties props = new Properties();
		props.setProperty("missing", "etc/absent.properties");
		// By default this etc/ value counts as a path, so the absent file fails validation.
		assertThrows(FileNotFoundException.class, () -> PathPropertiesUtil.validateAndExpandPaths(props));

		props.setProperty(PathPropertiesUtil.PATH_IDENTIFICATION_PREFIXES, "docs/");
		// With only docs/ listed, the same value is no longer a path and comes back as is.
		assertEquals("etc/absent.properties", PathPropertiesUtil.validateAndExpandPaths(props).getProperty("missing"));

		props.setProperty(PathPropertiesUtil.PATH_IDENTIFICATION_PREFIXES, "etc/, docs");
		assertThrows(ConfigurationException.class, () -> PathPropertiesUtil.validateAndExpandPaths(props));

		props.setProperty(PathPropertiesUtil.PATH_VALIDATION_AND_EXPANSION_ENABLED, "false");
		// Switched off, nothing is checked even though etc/ is now a listed prefix.
		assertEquals("etc/absent.properties", PathPropertiesUtil.validateAndExpandPaths(props).getProperty("missing"));
	}
}
