package com.briretix.utils.io.cache;

/**
 * The file caching profile that manages resources as simple strings.
 */
public class TextFileCachingProfile extends FileCachingProfile<String> {

    /**
     * An access control set here is replaced by the manager's setting once the profile is
     * registered with the manager.
     */
    public TextFileCachingProfile(AccessControl accessControlSetting, String collectionId) {
        super(collectionId);
        setAccessControlSetting(accessControlSetting);
    }

    public TextFileCachingProfile(String collectionId) {
        super(collectionId);
    }

    @Override
    protected String process(String docContents) {
        // Note - nothing needs to be done in this override, Constructs a Text profile directly
        return docContents;
    }
}
