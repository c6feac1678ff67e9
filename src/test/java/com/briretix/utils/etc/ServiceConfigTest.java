/*
 * Checks the ServiceConfig singleton: initializing loads a properties file from the resources and
 * getInstance returns it. resetInstance runs after each test, so each test starts uninitialized,
 * and the last test relies on that.
 */
package com.briretix.utils.etc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ServiceConfigTest {

	@AfterEach
	public void reset() {
		ServiceConfig.resetInstance();
	}

	@Test
	public void loadsTheDefaultConfigWithTrimmedValues() throws Exception {
		ServiceConfig config = ServiceConfig.initializeInstance();
		assertSame(config, ServiceConfig.getInstance());
		assertEquals("/etc/service.properties", config.getConfigPathName());
		assertEquals(8080, config.getPropertyInt("port"));
		// Typed and string getters read the same stored value.
		assertEquals("8080", config.getProperty("port"));
		assertTrue(config.getPropertyBool("flag"));
		// A present key wins over the supplied default, while absent keys on the next lines give
		// the default.
		assertTrue(config.getPropertyBool("flag", false));
		assertEquals(7, config.getPropertyInt("missing", 7));
		assertTrue(config.getPropertyBool("missing", true));
		config.setProperty("name", "  padded  ");
		assertEquals("padded", config.getProperty("name"));
	}

	@Test
	public void resolvesPathStemsAndIgnoresASecondInitialize() throws Exception {
		// A bare stem resolves to /etc/ with the .properties extension added.
		assertEquals("/etc/service.properties", ServiceConfig.initializeInstance("service").getConfigPathName());
		ServiceConfig.resetInstance();
		ServiceConfig config = ServiceConfig.initializeInstance("/etc/service.properties");
		assertEquals("/etc/", config.getDirPath());
		assertEquals("service.properties", config.getConfigName());
		// While initialized, a second initialize is ignored, so even an absent name throws nothing
		// and the instance stays the same.
		ServiceConfig.initializeInstance("absent");
		assertEquals("/etc/service.properties", ServiceConfig.getInstance().getConfigPathName());
	}

	@Test
	public void failsBeforeInitializationAndOnAMissingConfig() {
		assertThrows(IllegalStateException.class, ServiceConfig::getInstance);
		assertThrows(FileNotFoundException.class, () -> ServiceConfig.initializeInstance("absent"));
		// A failed initialize leaves no instance behind.
		assertFalse(ServiceConfig.isInitialized());
	}
}
