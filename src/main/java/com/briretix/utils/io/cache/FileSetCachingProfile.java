package com.briretix.utils.io.cache;

import com.briretix.utils.io.FileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * The FileSetCachingProfile is an in memory store of a specified set of files. The profile 
 * will load all of the specified documents into memory for access. 
 */
public abstract class FileSetCachingProfile<T> extends FileCachingProfile<T> {

    protected final String sourceDirectory;
    protected final String filenameExtension;

    /**
     * See the other constructor for details
     */
    public FileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension) {
        // With no class given, the directory is resolved with PathType.ALL against this class.
        this(collectionId, sourceDirectory, filenameExtension, FileSetCachingProfile.class, FileUtil.PathType.ALL);
    }

    /**
     * See the other constructor for details
     */
    public FileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz) {
        // Supplying a class switches resolution to PathType.RESOURCE.
        this(collectionId, sourceDirectory, filenameExtension, clazz, FileUtil.PathType.RESOURCE);
    }


    /**
     * This Profile definition will look for the indicated sourceDirectory by resolving it 
     * based on the pathType.
     * @param collectionId The id associated with this profile
     * @param sourceDirectory The directory where all documents exist, the profile will cache these files. 
     * When doing any other calls involving Document Paths, the passed in path must exist within this directory. 
     * @param filenameExtension The document search is restricted to files with this suffix.
     * @param clazz The class that provides the initial classloader reference
     * @param pathType How to interpret the sourceDirectory.
     */
    public FileSetCachingProfile(String collectionId, String sourceDirectory, String filenameExtension, Class<?> clazz, FileUtil.PathType pathType) {
        super(collectionId);
        String fullPath = FileUtil.getFullPath(clazz, sourceDirectory, pathType);
        if (fullPath == null) {
            throw new IllegalArgumentException("Invalid sourceDirectory, it does not exist: [" + sourceDirectory + "]");
        }
        File srcDir = new File(fullPath);
        if (!srcDir.isDirectory()) {
            throw new IllegalArgumentException("Invalid sourceDirectory, it is not a directory: [" + sourceDirectory + "]");
        }
        // Ends with the separator so convertDocIdToPath can append the id directly.
        this.sourceDirectory = fullPath + FileUtil.FS;

        // Normalised to start with a dot, so "xml" becomes ".xml". A null or empty extension
        // throws here.
        if ('.' != filenameExtension.charAt(0)) {
            this.filenameExtension = '.' + filenameExtension;
        } else {
            this.filenameExtension = filenameExtension;
        }
    }

    /**
     * @return the directory location of resources for this processing profile. All documents 
     * accessed will be identified relative to the sourceDirectory.
     */
    public String getSourceDirectory() {
        return this.sourceDirectory;
    }

    /**
     * @return the designated file extension for this Process. For all 
     * document level operations the extension is appended to the id.
     */
    public String getFilenameExtension() {
        return this.filenameExtension;
    }

    /**
     * @param docId The id of the document to be read in, resolved relative 
     * to the sourceDirectory.
     * @return null if issue with access or resolution, the data object reflecting 
     * file at the indicated path.
     */
    @Override
    protected T readDoc(String docId) {
        // There is no cache check here, so every call reads the file; e.g. id "a" with extension
        // ".xml" reads sourceDirectory + "a.xml".
        String fullPath = convertDocIdToPath(docId);
        T docText = null;
        try {
            docText = process(FileUtil.readTextFile(fullPath));
        } catch (IOException ioException) {
            LOGGER.error("Problem loading resource document file located at: {}; collectionId: {}", docId, collectionId);
            return null;
        }
        if (docText == null) {
            LOGGER.error("Failed to read in document from path: [{}]", docId);
            return null;
        }
        container.put(docId, fullPath, docText);
        return docText;
    }

    /**
     * Actions: 
     * - Query for the full set of resource documents, filtered by the filename extension
     * @return null if the directory does not exist, otherwise the indicated collection of file
     * objects.
     */
    protected File[] getRelevantFileList() {
        File[] resourceDocumentFiles = null;
        File dir = new File(sourceDirectory);
        if (!dir.exists()) {
            LOGGER.error("Could not locate directory: {}; collectionId: {}", sourceDirectory, collectionId);
            return resourceDocumentFiles;
        }
        LOGGER.debug("Parsing directory for resourceDocuments: {}; collectionId: {}", sourceDirectory, collectionId);
        resourceDocumentFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The file name is lowercased but the extension is not, so matching ignores case
                // only when the extension is all lowercase.
                return name.toLowerCase().endsWith(filenameExtension);
            }
        });

        return resourceDocumentFiles;
    }

    /**
     * Responsibilities: 
     *  - clears existing data store
     *  - regenerates it based on the related source files.
     */
    @Override
    public void reload() {
        // Unlike the base reload, keys are dropped too, and only files now present in the
        // directory come back.
        clear();
        LOGGER.debug("Reading in resource documents from directory: {}; and storing them in the collection: {};", sourceDirectory, collectionId);
        String fileName;
        int fileNameExtensionIndex;
        for (File currentFile : getRelevantFileList()) {
            // listFiles is not recursive, and entries that are directories are skipped even when
            // their names end in the extension.
            if (!currentFile.isDirectory()) {
                fileName = currentFile.getName();
                fileNameExtensionIndex = fileName.lastIndexOf(filenameExtension);
                if (fileNameExtensionIndex >= 0) {
                    // Strip the extension so the id round-trips: "report.xml" becomes "report",
                    // which convertDocIdToPath turns back into the full path.
                    fileName = fileName.substring(0, fileNameExtensionIndex);
                }
                readDoc(fileName);
            }
        }
    }

    /**
     * Builds the full file path of a document from its id.
     * @param docId the id of the document
     * @return the source directory, the id and the filename extension joined
     */
    protected String convertDocIdToPath(String docId) {
        return sourceDirectory + docId + filenameExtension;
    }

    @Override
    protected abstract T process(String docContents);
}
