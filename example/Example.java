/*
 * Starts a service from its configuration: it checks three required keys, expands path properties
 * in place, registers a profile named docs, reloads it, and prints service and document details.
 * The same properties object passes through each step, so checks and expansion finish before the
 * cache manager applies it.
 */
import com.briretix.utils.etc.PathPropertiesUtil;
import com.briretix.utils.etc.RequiredKeys;
import com.briretix.utils.etc.ServiceConfig;
import com.briretix.utils.io.cache.FileCachingProfile;
import com.briretix.utils.io.cache.FileCachingProfileManager;
import com.briretix.utils.io.cache.TextFileSetCachingProfile;

/**
 * Plays a service that starts up with com.briretix.utils: its settings are in
 * example/etc/service.properties and its documents in example/docs/.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ServiceConfig config = ServiceConfig.initializeInstance();
		RequiredKeys requiredKeys = new RequiredKeys();
		requiredKeys.add("service.name", "service.port", "service.config");
		requiredKeys.verify(config.getProperties());
		PathPropertiesUtil.validateAndExpandPathsInplace(config.getProperties());

		FileCachingProfileManager manager = FileCachingProfileManager.initializeInstance();
		manager.put(new TextFileSetCachingProfile("docs", "/docs", "txt"));
		manager.applyProperties(config.getProperties());
		// The lookup uses the name given to the profile when it was registered.
		FileCachingProfile<?> docs = manager.get("docs");
		docs.reload();

		System.out.println("service.name: [" + config.getProperty("service.name") + "] on port " + config.getPropertyInt("service.port"));
		System.out.println("service.config: " + config.getProperty("service.config"));
		System.out.println("docs: " + docs.size() + " documents, " + docs.getAccessControlSetting());
		// Uses print, not println, so no newline follows the access result.
		System.out.print("hello: " + docs.access("hello"));
	}
}
