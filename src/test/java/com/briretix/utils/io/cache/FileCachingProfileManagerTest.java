/*
 * Checks the FileCachingProfileManager singleton: profiles are stored and fetched by key,
 * optionally by class, clearing keeps the default profile, and access control is set on every
 * profile from Properties.
 */
package com.briretix.utils.io.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.briretix.utils.io.cache.FileCachingProfile.AccessControl;

import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class FileCachingProfileManagerTest {

    /**
     * Every initialize call returns this same instance, so all tests share it and clear resets it
     * after each one.
     */
    private final FileCachingProfileManager manager = FileCachingProfileManager.initializeInstance();

    @AfterEach
    public void clear() {
        manager.clear();
    }

    @Test
    public void keepsProfilesByKey() {
        assertSame(manager, FileCachingProfileManager.initializeInstanceWithoutDefaultProfile());
        assertSame(manager, FileCachingProfileManager.getInstance());
        assertNotNull(manager.getDefault());
        TextFileSetCachingProfile docs = new TextFileSetCachingProfile("docs", "/docs", "txt");
        manager.put(docs);
        // The existing key is kept, so docs stays the file-set profile.
        manager.putSansReplace(new TextFileCachingProfile("docs"));
        // The explicit key texts is used in place of the profile's own name.
        manager.put("texts", new TextFileCachingProfile("other"));
        assertSame(docs, manager.get(TextFileSetCachingProfile.class, "docs"));
        // Asking with a class that does not match the stored profile gives null.
        assertNull(manager.get(TextFileCachingProfile.class, "docs"));
        // File-set entries are found by base name without the extension.
        assertEquals("alpha", manager.get("docs").access("a"));
        assertNotNull(manager.remove("texts"));
        assertNull(manager.get("texts"));

        manager.clear();
        assertEquals(Set.of(FileCachingProfileManager.DEFAULT_PROFILE_KEY), manager.getKeySet());
    }

    @Test
    public void appliesAccessControlFromProperties() {
        TextFileCachingProfile profile = new TextFileCachingProfile("text");
        manager.put(profile);
        Properties props = new Properties();
        props.setProperty(FileCachingProfileManager.ACCESS_CONTROL_KEY, "Dynamic");
        // The value is matched ignoring case and applied to all profiles, the default included.
        manager.applyProperties(props);
        assertEquals(AccessControl.DYNAMIC, profile.getAccessControlSetting());
        assertEquals(AccessControl.DYNAMIC, manager.getDefault().getAccessControlSetting());

        props.setProperty(FileCachingProfileManager.ACCESS_CONTROL_KEY, "sometimes");
        manager.applyProperties(props);
        // An unknown value falls back to CACHED.
        assertEquals(AccessControl.CACHED, profile.getAccessControlSetting());

        manager.applyAccessControl(AccessControl.DYNAMIC);
        manager.applyProperties(new Properties());
        // Properties without the key also set CACHED, undoing the earlier DYNAMIC.
        assertEquals(AccessControl.CACHED, profile.getAccessControlSetting());
    }
}
