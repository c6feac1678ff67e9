/*
 * Keeps one process-wide library of caching profiles keyed by string, plus one access-control
 * setting that is pushed onto every profile. Callers must run initializeInstance or
 * initializeInstanceWithoutDefaultProfile before getInstance. Every add goes through
 * addToProfileLibrary, which resolves a blank key to the profile's collectionId and overwrites the
 * profile's own access setting. applyAccessControl and applyProperties change the manager setting
 * and then propagate it to all stored profiles.
 */
package com.briretix.utils.io.cache;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton wrapper class that manages access to file objects on the file system.
 *
 * Provides functionality supporting loading of files into a managed memory template
 * accessed by: key or path. Intended to wrap granular processing profiles. Single
 * point of access allows for profile co-ordination and interchange.
 */
public class FileCachingProfileManager {

    //------------------------------------------------------------------------------------------------------------------
    //
    //  BEGIN: Constants/Variables Section
    //
    //------------------------------------------------------------------------------------------------------------------
    private static final Logger LOGGER = LoggerFactory.getLogger(FileCachingProfileManager.class);
    /**
     * This flag is static and is set once by init, so every caller sees the same state. No method
     * clears it, so the instance can be initialized only once.
     */
    private static boolean initialized = false;

    /**
     * Each key maps to one profile. Adding under an existing key replaces the old profile unless
     * the caller uses putSansReplace.
     */
    private HashMap<String, FileCachingProfile<?>> profileLibrary;

    public static final String DEFAULT_PROFILE_KEY = "___default___";

    /**
     * Each profile added takes on this value, so any setting given in a profile's constructor is
     * lost once the profile is stored here.
     */
    private FileCachingProfile.AccessControl accessControlSetting = FileCachingProfile.DEFAULT_ACCESS_CONTROL;

    public static final String ACCESS_CONTROL_KEY = "com.briretix.utils.io.cache.accessControl";

    //------------------------------------------------------------------------------------------------------------------
    //
    //  END: Constants/Variables Section
    //
    //------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    //
    //  BEGIN: Instance Constructor/Initialization Section
    //
    //------------------------------------------------------------------------------------------------------------------
    private FileCachingProfileManager() {
        LOGGER.info("{} instance created; requires initialization.", FileCachingProfileManager.class.getSimpleName());
        this.profileLibrary = new HashMap<>();
    }
    //------------------------------------------------------------------------------------------------------------------
    //
    //  BEGIN: Singleton Handling Section
    //
    //------------------------------------------------------------------------------------------------------------------
    private static class InstanceHolder {

        /**
         * The JVM builds this the first time InstanceHolder is touched, which gives lazy,
         * thread-safe creation without explicit locking.
         */
        private static final FileCachingProfileManager INSTANCE = new FileCachingProfileManager();
    }

    /**
     * A method to get the instance directly, before that it must be initialized.
     *
     * @return the only instance of the FileCachingProfileManager.
     *
     * @throws IllegalStateException If the instance is not initialized.
     */
    public static FileCachingProfileManager getInstance() {
        // getInstance throws until one of the initialize methods has run, even though the holder
        // itself may already exist.
        if (!isInitialized()) {
            throw new IllegalStateException("Attempting to get an uninitialized instance.");
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * A method to explicitly initialize the only instance.
     *
     * @return the unique instance.
     */
    public static FileCachingProfileManager initializeInstance() {
        // Returns the instance whether or not this call did the initializing. A repeated call only
        // logs a warning.
        InstanceHolder.INSTANCE.init(true); // Default handling; INCLUDES default profile
        return InstanceHolder.INSTANCE;
    }

    public static FileCachingProfileManager initializeInstanceWithoutDefaultProfile() {
        InstanceHolder.INSTANCE.init(false);
        return InstanceHolder.INSTANCE;
    }

    /**
     * Synchronized so that two concurrent initializers cannot both pass the flag check. The return
     * value is true only for the call that initialized the instance.
     */
    private synchronized final boolean init(boolean withDefaultTextProfile) {
        if (initialized) {
            LOGGER.warn("Attempting to re-initialize instance; ignoring request.");
            return false;
        }
        LOGGER.info("{} instance initialized; withDefaultTextProfile=[{}].",
            FileCachingProfileManager.class.getSimpleName(), withDefaultTextProfile);
        // The flag is set before the default profile is added, and put does not read it.
        initialized = true;
        if (withDefaultTextProfile) {
            // The default profile takes the manager's current setting through put, which is CACHED
            // unless it was changed before this call.
            TextFileCachingProfile defaultProfile = new TextFileCachingProfile(DEFAULT_PROFILE_KEY);
            put(defaultProfile);
        }

        return initialized;
    }

    /**
     * A method to determine whether the instance is initialized.
     *
     * @return true if and only if the instance is initialized.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Empties the library but keeps the default profile, if one exists: its cached documents are
     * dropped and it is stored again under the resolved key.
     */
    public synchronized void clear() {
        FileCachingProfile<?> defaultProfile = profileLibrary.get(DEFAULT_PROFILE_KEY);
        profileLibrary.clear();
        if (null != defaultProfile) {
            defaultProfile.clear();
            // put resolves the key from the profile's collectionId. That collectionId is
            // DEFAULT_PROFILE_KEY only if the profile was created with it, as init does.
            put(defaultProfile);
        }
    }

    public FileCachingProfile<?> get(String profileKey) {
        return profileLibrary.get(profileKey);
    }

    /**
     * Returns null both when the key is missing and when the stored profile is not of the
     * requested type. Only the type mismatch is logged.
     */
    public FileCachingProfile<?> get(Class<? extends FileCachingProfile<?>> requiredProfileType, String profileKey) {
        if (null == requiredProfileType) {
            throw new IllegalArgumentException("The requiredProfileType cannot be null.");
        }
        FileCachingProfile<?> candidateProfile = profileLibrary.get(profileKey);
        if (null == candidateProfile) {
            return null;
        }
        // isInstance also accepts subclasses. For example, requesting FileCachingProfile matches a
        // TextFileCachingProfile.
        if (requiredProfileType.isInstance(candidateProfile)) {
            return candidateProfile;
        }
        LOGGER.warn("The profile is not an instance of the required type: [{}]; it is an instance of [{}].",
            requiredProfileType.getName(), candidateProfile.getClass().getName());
        return null;
    }

    /**
     * Convenience method to provides "typed" access to the default profile.
     * @return the TextFileCachingProfile instance mapped to the DEFAULT_PROFILE_KEY, 
     * null if has been removed or replaced by a different profile type.
     */
    public TextFileCachingProfile getDefault() {
        FileCachingProfile<?> candidateProfile = profileLibrary.get(DEFAULT_PROFILE_KEY);
        if (null == candidateProfile) {
            LOGGER.warn("No default profile exists in the profile library.");
            return null;
        }
        // An EntityExtractionXSLTFileCachingProfile stored under this key is not a
        // TextFileCachingProfile, so this method returns null for it.
        if (candidateProfile instanceof TextFileCachingProfile) {
            return (TextFileCachingProfile) candidateProfile;
        }
        LOGGER.warn("The default profile has been replaced by a differnt type; it is an instance of [{}]", candidateProfile.getClass().getName());
        return null;
    }

    /**
     * Turns a null or blank key into the profile's collectionId and trims any other key. For
     * example, key "  " with collectionId "docs" resolves to "docs", and " a " resolves to "a".
     */
    static String resolveProfileKey(String profileKey, FileCachingProfile<?> cachingProfile) {
        if (null == cachingProfile) {
            throw new IllegalArgumentException("The cachingProfile cannot be null.");
        }
        // collectionId is already trimmed and non-empty by the profile constructor, so the
        // fallback never produces a blank key.
        profileKey = (null == profileKey) ? "" : profileKey.trim();
        if (profileKey.isEmpty()) {
            profileKey = cachingProfile.collectionId;
        }
        return profileKey;
    }

    /**
     * Keeps whatever profile already sits under the resolved key. A conflict is logged only at
     * debug level.
     */
    public void putSansReplace(FileCachingProfile<?> cachingProfile) {
        addToProfileLibrary(null, cachingProfile, false);
    }

    public void putSansReplace(String profileKey, FileCachingProfile<?> cachingProfile) {
        addToProfileLibrary(profileKey, cachingProfile, false);
    }

    public void put(FileCachingProfile<?> cachingProfile) {
        addToProfileLibrary(null, cachingProfile, true);
    }

    public void put(String profileKey, FileCachingProfile<?> cachingProfile) {
        addToProfileLibrary(profileKey, cachingProfile, true);
    }

    /**
     * Synchronized with init and clear so that the containsKey check and the put act as one step
     * on the HashMap.
     */
    private synchronized void addToProfileLibrary(String profileKey, FileCachingProfile<?> cachingProfile, boolean replaceProfile) {
        profileKey = resolveProfileKey(profileKey, cachingProfile);
        if (!replaceProfile && profileLibrary.containsKey(profileKey)) {
            LOGGER.debug("Attempted to add a profile that already exists while not in replace mode; profileKey [{}]", profileKey);
            return;
        }
        // This runs only when the profile is actually stored. For example, a profile built as
        // DYNAMIC becomes CACHED here under the default manager setting.
        cachingProfile.setAccessControlSetting(accessControlSetting);
        profileLibrary.put(profileKey, cachingProfile);
    }

    // Returns the removed value
    public FileCachingProfile<?> remove(String profileKey) {
        // Returns null when nothing was stored under the key. The key is used as given, with no
        // trimming or collectionId fallback.
        return profileLibrary.remove(profileKey);
    }

    /**
     * @return the accessControlSetting currently enforced by this manager.
     */
    public FileCachingProfile.AccessControl getAccessControlSetting() {
        return accessControlSetting;
    }

    /**
     * null restores DEFAULT_ACCESS_CONTROL. This affects only profiles added later, until
     * applyAccessControl is called.
     */
    public void setAccessControlSetting(FileCachingProfile.AccessControl accessControlSetting) {
        if (accessControlSetting != null) {
            this.accessControlSetting = accessControlSetting;
        } else {
            this.accessControlSetting = FileCachingProfile.DEFAULT_ACCESS_CONTROL;
        }
    }

    public boolean isCachingEnabled() {
        return FileCachingProfile.AccessControl.CACHED == accessControlSetting;
    }

    public void applyAccessControl(FileCachingProfile.AccessControl accessControlSetting) {
        setAccessControlSetting(accessControlSetting);
        applyAccessControl();
    }

    /**
     * Pushes the current setting onto every stored profile. A profile that switches to DYNAMIC
     * keeps its cached entries, but access no longer reads them.
     */
    public void applyAccessControl() {
        FileCachingProfile<?> profile;
        for (String profileKey : profileLibrary.keySet()) {
            profile = profileLibrary.get(profileKey);
            profile.setAccessControlSetting(accessControlSetting);
        }
    }

    /**
     * Reads the access mode from props, falls back to CACHED when the value is missing or invalid,
     * and applies the result to all profiles. A null props throws.
     */
    public void applyProperties(Properties props) {
        if (null == props) {
            LOGGER.warn("Cannot apply null properties.");
            throw new IllegalArgumentException("props cannot be null.");
        }
        FileCachingProfile.AccessControl derivedAccessControl = null;

        String configAccessControl = props.getProperty(ACCESS_CONTROL_KEY);
        if (null == configAccessControl) {
            LOGGER.warn("Access control key not found: [{}]; applying default.", ACCESS_CONTROL_KEY);
        } else {
            try {
            // Matching ignores case: "dynamic" becomes DYNAMIC. Surrounding spaces are not
            // trimmed, so " cached" fails and falls back to the default.
            derivedAccessControl = FileCachingProfile.AccessControl.valueOf(configAccessControl.toUpperCase()); 
            } catch (NullPointerException | IllegalArgumentException ex) {
                LOGGER.warn("Invalid access control key not found: [{}]; applying default.", configAccessControl);
            }
        }
        if (null == derivedAccessControl) {
            derivedAccessControl = FileCachingProfile.DEFAULT_ACCESS_CONTROL;
        }

        LOGGER.info("Applying AccessControl from props: [{}]", derivedAccessControl);
        applyAccessControl(derivedAccessControl);
    }

    public Set<String> getKeySet() {
        // HashMap.keySet is a live view, so later puts and removes show up in it.
        return this.profileLibrary.keySet();
    }

    public int size() {
        return this.profileLibrary.size();
    }
}
