package com.briretix.utils.io.cache;

import com.briretix.utils.etc.TwoKeyHashMap;
import com.briretix.utils.io.FileUtil;

import java.io.IOException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class wrapper that manages access to file objects on the file system.
 * 
 * Provides functionality supporting loading of files into a managed memory 
 * template accessed by: key or path. Intended to wrap granular processing 
 * profiles. Single point of access allows for profile co-ordination and interchange.
 * 
 * @param <T> Defines the retained Object Type
 */
public abstract class FileCachingProfile<T> {

    protected static final Logger LOGGER = LoggerFactory.getLogger(FileCachingProfile.class);

    /**
     * DYNAMIC: The profile will read documents on demand every time.
     * CACHED: The profile will cache all documents loaded into memory.
     */
    public static enum AccessControl {
        DYNAMIC,
        CACHED;
    }
    public static final AccessControl DEFAULT_ACCESS_CONTROL = AccessControl.CACHED;
    private AccessControl accessControlSetting = DEFAULT_ACCESS_CONTROL;
    protected final String collectionId;
    protected TwoKeyHashMap<String, T> container;

    public FileCachingProfile(String collectionId) {
        if (null == collectionId) {
            throw new IllegalArgumentException("The collectionId cannot be null.");
        }
        // Stored trimmed; a blank id is rejected because the manager falls back to it as a profile
        // key.
        this.collectionId = collectionId.trim();
        if (this.collectionId.isEmpty()) {
            throw new IllegalArgumentException("The collectionId cannot be the empty string nor all spaces: [" + collectionId + "]");
        }
        this.container = new TwoKeyHashMap<>();
    }

    /**
     * Handles the retrieval of the underlying resource Object.
     * @param docId Can be either the file name or relative path, but must be 
     * contained within the location defined for this profile. 
     * @return The object reflecting the indicated resource. Return null if 
     * resource can not be resolved.
     */
    public T access(String docId) {
        // DYNAMIC skips the container lookup and re-reads the file on every call.
        if (AccessControl.DYNAMIC.equals(accessControlSetting)){
            return readDoc(docId);
        } else {
            // Looked up by the id as given; on a miss readDoc resolves the full path. A null
            // result is not stored, so a missing file is retried on every call.
            T resource = container.get(docId);
            if (resource == null) {
                resource = readDoc(docId);
            }
            return resource;
        }
    }

    /**
     * For efficiency performs a clear on all items.
     */
    public void clear() {
        this.container.clear();
    }

    public Set<String> getKeySet(){
        return this.container.keySet();
    }

    public int size() {
        return this.container.size();
    }

    /**
     * Drops current data, but maintains the existing key map,
     * then loops through the key map, rebuilds the data store.
     */
    public void reload() {
        // Keys are captured before the data is dropped, and each one is read again through
        // readDoc. A file that now fails to load leaves its key without data.
        Set<String> keySet = this.container.keyMapKeySet();
        this.container.clearDataPreserveKeyMap();
        for (String currentPath : keySet) {
            readDoc(currentPath);
        }
    }

    /**
     * Will process document with a file read, converting text into 
     * a string. 
     * @param providedPath represents the provided path, resolved to a full path.
     * @return null if issue with access or resolution, the data object reflecting 
     * file at the indicated path.
     */
    protected T readDoc(String providedPath) {
        T docText = null;
        String fullPath;
        try {
            fullPath = FileUtil.getFullPath(providedPath);
            if (fullPath == null) {
                LOGGER.error("Problem loading resource document file located at: {}; collectionId: {}", providedPath, collectionId);
                return null;
            }
            // A file already cached under its resolved path is shared by every provided path that
            // resolves to it, instead of being read again.
            if (isCachingEnabled()) {
                docText = container.get(fullPath);
                if (docText != null) {
                    container.associate(providedPath, fullPath);
                    return docText;
                }
            }
            docText = process(FileUtil.readTextFile(fullPath));
        } catch (IOException ioException) {
            LOGGER.error("Problem loading resource document file located at: {}; collectionId: {}", providedPath, collectionId);
            return null;
        }
        if (docText == null) {
            LOGGER.error("Failed to read in document from path: [{}]", providedPath);
            return null;
        }
        // Stored even in DYNAMIC mode; access never reads it then, but size, getKeySet and reload
        // still see it.
        container.put(providedPath, fullPath, docText);
        return docText;
    }

    protected abstract T process(String docContents);

    public AccessControl getAccessControlSetting() {
        return accessControlSetting;
    }

    public void setAccessControlSetting(AccessControl accessControlSetting) {
        // null falls back to CACHED rather than leaving the setting unset.
        if (accessControlSetting != null) {
            this.accessControlSetting = accessControlSetting;
        } else {
            this.accessControlSetting = DEFAULT_ACCESS_CONTROL;
        }
    }

    public boolean isCachingEnabled() {
        return AccessControl.CACHED == accessControlSetting;
    }
}
