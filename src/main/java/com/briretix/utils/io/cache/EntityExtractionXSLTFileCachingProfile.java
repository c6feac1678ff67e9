/*
 * Caches XSLT text files and inlines a configuration file from the same directory into each
 * stylesheet before storing it. readDoc resolves the provided path, reuses text cached under the
 * full path when caching is on, and otherwise reads the file and hands it, with its full path, to
 * the two-argument process. That step replaces the fixed configLocation variable with a configXml
 * variable holding the config text, and rewrites document($configLocation) to
 * exsl:node-set($configXml).
 */
package com.briretix.utils.io.cache;

import com.briretix.utils.io.FileUtil;

import java.io.File;
import java.io.IOException;

public class EntityExtractionXSLTFileCachingProfile extends FileCachingProfile<String> {

    /**
     * Matching is exact, character for character, so a stylesheet whose declaration differs in
     * quoting or spacing keeps its original declaration.
     */
    private static final String REPLACE_TEXT = "<xsl:variable name=\"configLocation\"><xsl:value-of select=\"'config/config.xml'\"/></xsl:variable>";
    private final String configFile;

    public EntityExtractionXSLTFileCachingProfile(String collectionId, String configFile) {
        super(collectionId);
        this.configFile = configFile;
    }


    @Override
    protected String readDoc(String providedPath) {
        String docText = null;
        String fullPath;
        try {
            fullPath = FileUtil.getFullPath(providedPath);
            if (fullPath == null) {
                LOGGER.error("Problem loading resource document file located at: {}; collectionId: {}", providedPath, collectionId);
                return null;
            }
            // On a hit under the full path, the provided path is linked to that entry, so later
            // lookups by that path find the text directly.
            if (isCachingEnabled()) {
                docText = container.get(fullPath);
                if (docText != null) {
                    container.associate(providedPath, fullPath);
                    return docText;
                }
            }
            // The full path is passed along so process can find the config file next to the
            // stylesheet.
            docText = process(FileUtil.readTextFile(fullPath), fullPath);
        } catch (IOException ioException) {
            LOGGER.error("Problem loading resource document file located at: {}; collectionId: {}", providedPath, collectionId);
            return null;
        }
        if (docText == null) {
            LOGGER.error("Failed to read in document from path: [{}]", providedPath);
            return null;
        }
        container.put(providedPath, fullPath, docText);
        return docText;
    }

    private String process(String docContents, String fullPath) {
        // The parent directory and configFile are joined with no separator between them, so
        // configFile must begin with one.
        String configXmlContent = FileUtil.loadTextFile(new File(fullPath).getParent() + this.configFile);
        // When no config text is obtained, the stylesheet is cached exactly as it was read.
        if (configXmlContent == null) {
            return docContents;
        }
        final String ret = docContents.replace(REPLACE_TEXT, "<xsl:variable name=\"configXml\">" + configXmlContent + "</xsl:variable>");
        return ret.replace("document($configLocation)", "exsl:node-set($configXml)");
    }
    /**
     * The readDoc above calls the two-argument form, so this overload just returns its input.
     */
    @Override
    protected String process(String docContents) {
        return docContents;
    }
}
