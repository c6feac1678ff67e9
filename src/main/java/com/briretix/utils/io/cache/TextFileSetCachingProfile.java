/*
 * Caches the text of every file in one directory that has a given extension, keyed by file name
 * without the extension. Each constructor forwards to FileSetCachingProfile. The variants that
 * take an AccessControl then set it, and a null value restores the default CACHED. process returns
 * the file text unchanged.
 */
package com.briretix.utils.io.cache;

import com.briretix.utils.io.FileUtil;

public class TextFileSetCachingProfile extends FileSetCachingProfile<String> {

    /**
     * Delegates with FileSetCachingProfile.class as the class reference and PathType.ALL as the
     * lookup type.
     */
    public TextFileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension) {
        super(collectionId, sourceDirectory, filenameExtension);
    }

    /**
     * The setting is applied after the superclass has validated the directory. A
     * FileCachingProfileManager overwrites it when the profile is added there.
     */
    public TextFileSetCachingProfile(AccessControl accessControlSetting, String collectionId, String sourceDirectory, String filenameExtension) {
        super(collectionId, sourceDirectory, filenameExtension);
        setAccessControlSetting(accessControlSetting);
    }

    /**
     * With a class reference but no path type, the superclass resolves sourceDirectory as
     * PathType.RESOURCE.
     */
    public TextFileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz) {
        super(collectionId, sourceDirectory, filenameExtension, clazz);
    }

    public TextFileSetCachingProfile(AccessControl accessControlSetting, String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz) {
        super(collectionId, sourceDirectory, filenameExtension, clazz);
        setAccessControlSetting(accessControlSetting);
    }

    /**
     * The superclass throws IllegalArgumentException if the resolved path is missing or is not a
     * directory.
     */
    public TextFileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz, FileUtil.PathType pathType) {
        super(collectionId, sourceDirectory, filenameExtension, clazz, pathType);
    }

    public TextFileSetCachingProfile(AccessControl accessControlSetting, String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz, FileUtil.PathType pathType) {
        super(collectionId, sourceDirectory, filenameExtension, clazz, pathType);
        setAccessControlSetting(accessControlSetting);
    }

    /**
     * Each document is stored as the raw string returned by FileUtil.readTextFile.
     */
    @Override
    protected String process(String docContents) {
        // Note - nothing needs to be done in this override, Constructs a Text profile directly
        return docContents;
    }
}
