/*
 * Checks FileUtil's reading of resources and files, path resolution by PathType, file and
 * directory creation, and log truncation. The tests use the test resource root and a JUnit
 * temporary directory.
 */
package com.briretix.utils.io;

import static org.junit.jupiter.api.Assertions.*;

import com.briretix.utils.io.FileUtil.PathType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileUtilTest {

    private static final String ROOT = FileUtil.getUnencodedResourcePath("/");

    @TempDir
    Path tmp;

    @Test
    public void readsResourcesAndResolvesFullPaths() throws Exception {
        assertTrue(new File(ROOT).isDirectory());
        assertTrue(ROOT.endsWith("/"));
        // Resource readers accept paths with or without a leading slash and keep a final newline.
        assertEquals("alpha\n", FileUtil.readResourceTextFile("docs/a.txt"));
        assertEquals("alpha\n", FileUtil.loadResourceTextFile("/docs/a.txt"));
        // UTF-8 bytes decode to text with a newline appended.
        assertEquals("caf\u00e9\n", FileUtil.stream2string(new ByteArrayInputStream("caf\u00e9".getBytes(StandardCharsets.UTF_8))));
        // For an absent resource the load variant returns an empty string while the read variant
        // throws.
        assertEquals("", FileUtil.loadResourceTextFile("/docs/absent.txt"));
        assertThrows(IllegalArgumentException.class, () -> FileUtil.readResourceTextFile("/docs/absent.txt"));
        // getTextFile returns the text without its final newline.
        assertEquals("alpha", FileUtil.getTextFile("/docs/a.txt"));
        assertThrows(FileNotFoundException.class, () -> FileUtil.getTextFile("/docs/absent.txt"));

        assertEquals(ROOT + "docs/a.txt", FileUtil.getFullPath("/docs/a.txt", PathType.RESOURCE));
        assertEquals(ROOT + "docs/a.txt", FileUtil.getFullPath("docs/a.txt"));
        // As a system path, /docs/a.txt names no existing file, giving null.
        assertNull(FileUtil.getFullPath("/docs/a.txt", PathType.SYSTEM));
        File spaced = tmp.resolve("with space.txt").toFile();
        assertTrue(FileUtil.writeFile(spaced, "text"));
        String encoded = tmp + "/with%20space.txt";
        // The %20 is decoded for a system path, and the untyped call falls back to that when no
        // resource matches.
        assertEquals(spaced.getAbsolutePath(), FileUtil.getFullPath(encoded, PathType.SYSTEM));
        assertNull(FileUtil.getFullPath(encoded, PathType.RESOURCE));
        assertEquals(spaced.getAbsolutePath(), FileUtil.getFullPath(encoded));
        // Spaces in the resulting path are escaped with a backslash.
        assertEquals(spaced.getAbsolutePath().replace(" ", "\\ "),
                FileUtil.fileUriToFilepath(spaced.toURI().toString()));
    }

    @Test
    public void writesReadsAndCreatesFiles() throws Exception {
        String path = tmp.resolve("out.txt").toString();
        assertTrue(FileUtil.writeFile(path, "first"));
        // writeFile returns false when the file exists, while overwriteFile replaces it.
        assertFalse(FileUtil.writeFile(path, "second"));
        assertTrue(FileUtil.overwriteFile(path, "second"));
        assertEquals("second", FileUtil.readTextFile(path));
        assertEquals("second", FileUtil.loadTextFile(path));
        assertNull(FileUtil.loadTextFile(tmp.resolve("absent.txt").toString()));

        String dir = tmp.resolve("a/b").toString();
        assertTrue(FileUtil.createDir(dir));
        assertTrue(new File(dir).isDirectory());
        // A path that is already a file is not made into a directory.
        assertFalse(FileUtil.createDir(path));
        // Creates directories under ROOT, and the next assertion shows the argument must start
        // with a slash.
        FileUtil.createResourceRelativeDirectories("/made/dir");
        assertTrue(new File(ROOT + "made/dir").isDirectory());
        assertThrows(IllegalArgumentException.class, () -> FileUtil.createResourceRelativeDirectories("made"));

        String longText = "a".repeat(100) + "b".repeat(100);
        // 200 characters with limit 10 keep 25 from each end, so 200 - 25 - 25 = 150 are reported
        // as truncated.
        assertEquals("a".repeat(25) + "\n...(chars truncated: 150)...\n" + "b".repeat(25), FileUtil.truncateForLog(longText, 10));
        assertEquals("short", FileUtil.truncateForLog("short"));
    }
}
