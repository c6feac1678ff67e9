/*
 * Checks the text-file caching profiles. Cached access serves what was read first until reload,
 * while dynamic access rereads the disk each time. File-set profiles load every file of one
 * extension in a directory, and the XSLT profile inlines a config document.
 */
package com.briretix.utils.io.cache;

import static org.junit.jupiter.api.Assertions.*;

import com.briretix.utils.io.FileUtil;
import com.briretix.utils.io.FileUtil.PathType;
import com.briretix.utils.io.cache.FileCachingProfile.AccessControl;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileCachingProfileTest {

    @TempDir
    Path tmp;

    @Test
    public void cachedServesFromMemoryAndReloadsEveryPathWhileDynamicReadsEachTime() {
        String path = tmp.resolve("one.txt").toString();
        FileUtil.writeFile(path, "v1");
        TextFileCachingProfile cached = new TextFileCachingProfile(AccessControl.CACHED, "cached");
        TextFileCachingProfile dynamic = new TextFileCachingProfile(AccessControl.DYNAMIC, "dynamic");
        assertEquals("v1", cached.access(path));
        assertEquals("v1", dynamic.access(path));
        FileUtil.overwriteFile(path, "v2");
        // The cached profile still holds v1 after the file changed, while the dynamic one sees v2.
        assertEquals("v1", cached.access(path));
        assertEquals("v2", dynamic.access(path));

        // Reload rereads every path already cached, picking up v2 before the file is deleted.
        cached.reload();
        assertTrue(new File(path).delete());
        assertEquals(1, cached.size());
        // The deleted file is still served from memory, but reading it dynamically gives null.
        assertEquals("v2", cached.access(path));
        assertNull(dynamic.access(path));

        cached.clear();
        assertEquals(0, cached.size());
        // After clear the cache is empty and the file is gone, so access gives null.
        assertNull(cached.access(path));
    }

    @Test
    public void fileSetProfilesLoadEveryFileWithTheExtension() {
        String systemDir = FileUtil.getFullPath("/docs");
        // Each variant yields the same set: default or explicit access, a directory with or
        // without a leading slash, an extension with or without a dot, a class argument, or a
        // system path.
        List<TextFileSetCachingProfile> profiles = List.of(
                new TextFileSetCachingProfile("set", "/docs", "txt"),
                new TextFileSetCachingProfile(AccessControl.CACHED, "set", "docs", ".txt"),
                new TextFileSetCachingProfile("set", "/docs", "txt", getClass()),
                new TextFileSetCachingProfile(AccessControl.DYNAMIC, "set", "/docs", "txt", getClass()),
                new TextFileSetCachingProfile("set", systemDir, "txt", getClass(), PathType.SYSTEM),
                new TextFileSetCachingProfile(AccessControl.CACHED, "set", systemDir, "txt", getClass(), PathType.SYSTEM));
        for (TextFileSetCachingProfile profile : profiles) {
            // Reload loads a.txt and b.txt, keyed by base name.
            profile.reload();
            assertEquals(2, profile.size());
            assertEquals("alpha", profile.access("a"));
            assertEquals("beta", profile.access("b"));
        }
        // A missing directory or a path to a file is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new TextFileSetCachingProfile("set", "/absent", "txt"));
        assertThrows(IllegalArgumentException.class, () -> new TextFileSetCachingProfile("set", "/docs/a.txt", "txt"));
    }

    @Test
    public void xsltProfileInlinesTheConfig() {
        String xsl = "<xsl:variable name=\"configLocation\"><xsl:value-of select=\"'config/config.xml'\"/></xsl:variable>"
                + "<xsl:copy-of select=\"document($configLocation)\"/>";
        String path = tmp.resolve("style.xsl").toString();
        FileUtil.writeFile(path, xsl);
        FileUtil.writeFile(tmp.resolve("config.xml").toString(), "<config/>");
        // The configLocation variable and its document() call are replaced by a configXml variable
        // holding the config text and an exsl:node-set reference to it.
        assertEquals("<xsl:variable name=\"configXml\"><config/></xsl:variable><xsl:copy-of select=\"exsl:node-set($configXml)\"/>",
                new EntityExtractionXSLTFileCachingProfile("xslt", "/config.xml").access(path));
        // When the config is not found, the stylesheet comes back unchanged.
        assertEquals(xsl, new EntityExtractionXSLTFileCachingProfile("xslt", "/absent.xml").access(path));
    }
}
