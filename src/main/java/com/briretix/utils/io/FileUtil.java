/*
 * Static helpers for logging, text I/O and path resolution: they read classpath resources and
 * files into strings, write strings to files, turn file URIs into shell-ready paths, and find
 * files first on the classpath and then on disk. Most overloads delegate down to one fully
 * parameterised method, filling in UTF-8, FileUtil.class as the resource anchor, or PathType.ALL.
 * getFullPath is the main resolver; getTextFile and createResourceRelativeDirectories build on it,
 * and it in turn relies on urlDecode and getUnencodedResourcePath. The class keeps no mutable
 * state, and the private constructor stops it from being instantiated.
 */
package com.briretix.utils.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);

    private FileUtil() {
        // Default private constructor
    }

    /**
     * Holds the same value as FS and is kept only for existing callers.
     */
    @Deprecated
    public static final char separator = File.separatorChar;
    /**
     * Platform line separator read from the system property once, at class initialisation.
     */
    public static final String LS = System.getProperty("line.separator");
    // File Chars
    public static final char FS = File.separatorChar;
    /**
     * Separator between entries in a path list, such as ';' on Windows and ':' elsewhere.
     */
    public static final char PS = File.pathSeparatorChar;

    /**
     * Uses a 500-character budget, so a longer string keeps its first 250 and last 250 characters.
     */
    public static String truncateForLog(String str) {
        return truncateForLog(str, 500);
    }

    public static String truncateForLog(String str, int maxlen) {
        if (null == str) {
            return "";
        }
        // Budgets below 50 are raised to 50, so the head and tail each keep at least 25
        // characters.
        if (maxlen < 50) {
            maxlen = 50;
        }
        final int lhs = maxlen / 2;
        int rhs = lhs;
        int len = str.length();
        // Example with maxlen 50 and a 120-char string: lhs and rhs are both 25, so the result is
        // chars 0-24, the marker "(chars truncated: 70)" on its own line, then the last 25 chars.
        if (len > maxlen) {
            return str.substring(0, lhs) +
                    "\n...(chars truncated: " + (len - maxlen) + ")...\n" +
                    str.substring(len - rhs);
        } else {
            return str;
        }
    }

    /**
     * A missing leading "/" is added so that Class.getResourceAsStream resolves the name from the
     * classpath root instead of from FileUtil's package.
     */
    public static String loadResourceTextFile(String resourcePathname) {
        if ((null != resourcePathname)
                && !resourcePathname.startsWith("/")) {
            resourcePathname = "/" + resourcePathname;
        }
        return loadResourceTextFile(FileUtil.class, resourcePathname);
    }

    /**
     * Never throws for a missing resource: the null stream makes stream2string throw
     * IllegalArgumentException, which is caught here, logged as a warning and turned into an empty
     * string.
     */
    public static String loadResourceTextFile(Class<?> clazz, String resourcePathname) {
        LOGGER.debug("Loading resource text file [" + resourcePathname + "].");
        if (null == clazz) {
            String errMsg = "Invalid clazz; cannot be null. ["
                    + clazz + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        try {
            return stream2string(clazz.getResourceAsStream(resourcePathname));
        } catch (Exception e) {
            LOGGER.warn("Failed to load resource [{}]", resourcePathname, e);
            return "";
        }
    }

    /**
     * Normalises the name the same way as loadResourceTextFile, but lets failures propagate to the
     * caller instead of returning an empty string.
     */
    public static String readResourceTextFile(String resourcePathname) throws IOException {
        if ((null != resourcePathname)
                && !resourcePathname.startsWith("/")) {
            resourcePathname = "/" + resourcePathname;
        }
        return readResourceTextFile(FileUtil.class, resourcePathname);
    }

    public static String readResourceTextFile(Class<?> clazz, String resourcePathname)
            throws IOException {
        if (null == clazz) {
            String errMsg = "Invalid clazz; cannot be null. ["
                    + clazz + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (null == resourcePathname) {
            String errMsg = "Invalid resourcePathname; cannot be null. ["
                    + resourcePathname + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        // A resource that is not found yields a null stream, so stream2string throws
        // IllegalArgumentException.
        return stream2string(clazz.getResourceAsStream(resourcePathname));
    }

    /**
     * Reads line by line, so every line ending becomes '\n' and a trailing '\n' is added even when
     * the source's last line had none; an empty stream gives "".
     */
    public static String stream2string(InputStream is) throws IOException {
        if (null == is) {
            String errMsg = "Invalid input stream; cannot be null. ["
                    + is + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');
                }
            } catch (IOException e) {
                LOGGER.error("Exception while reading input stream.", e);
            } finally {
                if (null != br) {
                    br.close();
                }
            }
        } catch (IOException e) {
            LOGGER.error("Exception while closing input stream.", e);
            throw e;
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when UTF-8 is reported unsupported; other I/O errors still
     * propagate.
     */
    public static String readTextFile(String filePathname) throws IOException {
        try {
            return readTextFile(filePathname, "UTF-8");
        } catch (UnsupportedEncodingException uex) {
            LOGGER.error("UTF-8 not supported, while reading text file.", uex);
        }
        return null;
    }

    /**
     * Copies characters in 1024-char chunks, so unlike stream2string it keeps the original line
     * endings and adds nothing at the end.
     */
    public static String readTextFile(String filePathname, String charsetName)
            throws IOException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(1024);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(filePathname), charsetName));
        try {
            char[] chars = new char[1024];
            int numRead = 0;
            // Reader.read returns -1 only at end of stream, so the loop stops exactly there.
            while ((numRead = reader.read(chars)) > -1) {
                sb.append(chars, 0, numRead);
            }
        } finally {
            if (null != reader) {
                reader.close();
            }
        }

        return sb.toString();
    }

    /**
     * Never throws: a missing file or any other I/O error is logged and turned into null.
     */
    public static String loadTextFile(String filePathname) {
        LOGGER.info("Loading text file [" + filePathname + "].");
        try {
            return readTextFile(filePathname);
        } catch (FileNotFoundException e) {
            LOGGER.error("Error, file not found.", e);
        } catch (IOException e) {
            LOGGER.error("IO error.", e);
        }
        return null;
    }

    /**
     * Resolves the name with PathType.ALL, so a classpath resource takes precedence over a file of
     * the same name on disk.
     */
    public static String getTextFile(String filePathname) throws IOException {
        try {
            return getTextFile(filePathname, PathType.ALL, "UTF-8");
        } catch (UnsupportedEncodingException uex) {
            LOGGER.error("UTF-8 not supported, while reading text file.", uex);
        }
        return null;
    }

    public static String getTextFile(String filePathname, PathType pathType)
            throws IOException {
        try {
            return getTextFile(filePathname, pathType, "UTF-8");
        } catch (UnsupportedEncodingException uex) {
            LOGGER.error("UTF-8 not supported, while reading text file.", uex);
        }
        return null;
    }

    /**
     * Returns null for a null name, but throws FileNotFoundException when getFullPath cannot
     * resolve a non-null one.
     */
    public static String getTextFile(String filePathname, PathType pathType,
            String charsetName) throws IOException, UnsupportedEncodingException {
        if (null == filePathname) {
            return null;
        }
        String fullPath = getFullPath(filePathname, pathType);
        if (null == fullPath) {
            throw new FileNotFoundException("Could not find file:[" + filePathname + "]");
        }
        return readTextFile(fullPath, charsetName);
    }

    /**
     * Refuses to replace an existing file; that refusal arrives as an IOException and, like any
     * other I/O failure, becomes false here.
     */
    public static boolean writeFile(File file, String content) {
        try {
            return writeFile(file, content, false);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFile(String filePathname, String content) {
        try {
            return writeFile(new File(filePathname), content, false);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces any existing file; failures are reported as false.
     */
    public static boolean overwriteFile(File file, String content) {
        try {
            return writeFile(file, content, true);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean overwriteFile(String filePathname, String content) {
        try {
            return writeFile(new File(filePathname), content, true);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * UTF-8 variant; an unsupported-charset error becomes false, while the existing-file refusal
     * still propagates as IOException.
     */
    public static boolean writeFile(File file, String content, boolean overwrite)
            throws IOException {
        try {
            return writeFile(file, content, "UTF-8", overwrite);
        } catch (UnsupportedEncodingException uex) {
            LOGGER.error("UTF-8 not supported, while writing text file.", uex);
        }
        return false;
    }

    public static boolean writeFile(File file, String content, String charsetName,
            boolean overwrite)
            throws IOException, UnsupportedEncodingException {
        // Null content returns false before the file is looked at, so nothing is created or
        // truncated.
        if (null == content) {
            return false;
        }
        // With overwrite false an existing file is left untouched and an IOException is thrown to
        // the caller instead of false.
        if (file.exists()) {
            if (!overwrite) {
                throw new IOException(
                        "File aready exists; cannot write to it without overwriting set. [{}]");
            }
            LOGGER.trace("Overwriting file: [{}]", file);
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream without an append flag truncates the file, so the old content is
            // fully replaced.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file.getAbsoluteFile()), charsetName));
            try {
                bufferedWriter.write(content);
            } finally {
                if (null != bufferedWriter) {
                    bufferedWriter.close();
                }
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("Could not write to file: [{}]", file, e);
        }
        return false;
    }

    public static String fileUriToFilepath(String fileUri) throws URISyntaxException {
        return fileUriToFilepath(fileUri, null);
    }

    /**
     * A null system name falls back to the running JVM's os.name; passing one in allows Windows
     * and Unix output to be produced on either platform.
     */
    protected static String fileUriToFilepath(String fileUri, String operatingSystemName)
            throws URISyntaxException {
        String osName;
        if (operatingSystemName == null) {
            osName = System.getProperty("os.name");
        } else {
            osName = operatingSystemName;
        }
        String tmp = fileUri.trim();
        if (!tmp.startsWith("file:/")) {
            throw new URISyntaxException(fileUri, "Invalid URI: only 'file:/' URI's are allowed.");
        }

        if (osName.contains("Windows")) {
            tmp = tmp.replaceFirst("^(file:/+.)\\|", "$1:");
        }
        // Get rid of extraneous forward slashes.
        tmp = tmp.replaceAll("//+", "/");
        // Collapsing the slashes first leaves a single "file:/" prefix; URI.getPath then drops the
        // scheme and percent-decodes, e.g. "file:/C:/tmp/a.txt" gives "/C:/tmp/a.txt".
        tmp = new URI(tmp).getPath();

        // A Windows path must look like "/X:..." at this point, so the length and index-2 checks
        // reject inputs with no drive letter.
        if (osName.contains("Windows")) {
            if (tmp.length() < 3) {
                throw new URISyntaxException(fileUri, "Invalid Windows file path");
            }
            if (tmp.charAt(2) != ':') {
                throw new URISyntaxException(
                        fileUri, "Invalid Windows file path; missing drive specifier.");
            }
            // Dropping the leading slash and flipping separators turns "/C:/tmp/a.txt" into
            // "C:\tmp\a.txt".
            tmp = tmp.substring(1);
            tmp = tmp.replaceAll("/", "\\\\");

            if (tmp.contains(" ")) {
                tmp = "\"" + tmp + "\"";
            }
        } else {
            // Use a regexp to escape _all_ non-unix-filepath-safe chars with
            // a preceding backslash.
            tmp = tmp.replaceAll("([^A-Za-z0-9_\\-./])", "\\\\$1");
        }

        return tmp;
    }

    /**
     * Returns the resource's location as a decoded path string, or null when the class loader
     * finds no such resource.
     */
    public static String getUnencodedResourcePathRaw(Class<?> clazz, String resourceName)
            throws URISyntaxException {
        if (null == clazz) {
            String errMsg = "Invalid clazz; cannot be null. ["
                    + clazz + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (null == resourceName) {
            String errMsg = "Invalid resourceName; cannot be null. ["
                    + resourceName + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        // Runs of slashes are collapsed to one before lookup, so "//conf///x" is looked up as
        // "/conf/x".
        resourceName = resourceName.replaceAll("/+", "/");
        URL url = clazz.getResource(resourceName);
        if (null == url) {
            return null;
        }
        // Going through URI.getPath decodes escapes such as %20 that URL.toString keeps, giving a
        // path usable with java.io.File.
        return new URI(url.toString()).getPath();
    }

    public static String getUnencodedResourcePathRaw(String resourceName)
            throws URISyntaxException {
        return getUnencodedResourcePathRaw(FileUtil.class, resourceName);
    }

    public static String getUnencodedResourcePath(String resourceName) {
        return getUnencodedResourcePath(FileUtil.class, resourceName);
    }

    /**
     * Wraps the raw lookup so that a malformed resource URI is logged and reported as null, just
     * like a missing resource.
     */
    public static String getUnencodedResourcePath(Class<?> clazz, String resourceName) {
        try {
            return getUnencodedResourcePathRaw(clazz, resourceName);
        } catch (URISyntaxException ex) {
            LOGGER.warn("invalid resource name: [{}]", resourceName, ex);
        }
        return null;
    }

    /**
     * ALL tries the classpath first and then the file system; RESOURCE tries only the classpath;
     * SYSTEM tries only the file system.
     */
    public enum PathType {

        ALL,
        RESOURCE,
        SYSTEM;
    }

    public static String getFullPath(String path) {
        return getFullPath(path, PathType.ALL);
    }

    public static String getFullPath(Class<?> clazz, String path) {
        return getFullPath(clazz, path, PathType.ALL);
    }

    /**
     * true maps to ALL and false to RESOURCE.
     */
    @Deprecated
    public static String getFullPath(String path, boolean checkSystemFiles) {
        if (checkSystemFiles) {
            return getFullPath(path, PathType.ALL);
        } else {
            return getFullPath(path, PathType.RESOURCE);
        }
    }

    public static String getFullPath(String path, PathType pathType) {
        return getFullPath(FileUtil.class, path, pathType);
    }

    /**
     * Returns an absolute path string or null; a null clazz throws, a null pathType is treated as
     * ALL and a null path returns null.
     */
    public static String getFullPath(Class<?> clazz, String path, PathType pathType) {
        if (null == clazz) {
            String errMsg = "Invalid clazz; cannot be null. ["
                    + clazz + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (null == pathType) {
            pathType = PathType.ALL;
            LOGGER.warn("pathType was null; set to default:[{}]", pathType);
        }
        LOGGER.debug("pathType:[{}]; path:[{}]", pathType, path);
        if (null == path) {
            LOGGER.info("Path was null.");
            return null;
        }

        // Allow for URL encoded path-strings.
        path = urlDecode(path);

        switch (pathType) {
            case ALL:
            case RESOURCE:
                String resourcePath = getUnencodedResourcePath(clazz, path);
                if (null != resourcePath) {
                    LOGGER.debug("resourcePath:[{}]", resourcePath);
                    return resourcePath;
                } else {
                    // When the class loader does not find the name, it is appended to the
                    // classpath root directory and checked as a plain file; path needs its own
                    // leading "/" for the concatenation to form a valid path.
                    String rootResourcePath = getUnencodedResourcePath(clazz, "/");
                    LOGGER.debug("classpath:[{}]", rootResourcePath);
                    File file2 = new File(rootResourcePath + path);
                    if (file2.exists()) {
                        resourcePath = file2.getAbsolutePath();
                        LOGGER.debug("File exists, returning classpath + path:[{}]", resourcePath);
                        return resourcePath;
                    }
                }
                break;
            default:
                break;
        }

        // Only reached after the classpath lookups failed or were skipped; a relative path is
        // resolved against the JVM's working directory.
        switch (pathType) {
            case ALL:
            case SYSTEM:
                File file = new File(path);
                LOGGER.debug("file.getAbsolutePath():[{}]", file.getAbsolutePath());
                if (file.exists()) {
                    String absolutePath = file.getAbsolutePath();
                    LOGGER.debug("File exists, returning file.getAbsolutePath:[{}]", absolutePath);
                    return absolutePath;
                }
                break;
            default:
                break;
        }

        LOGGER.warn("Could not find java resource OR file [{}].", path);
        return null;
    }

    /**
     * If path seems to contain percent-delimited URL encoded tokens
     * (%20, %dd), assume it as url encoded and return decoded data.
     *
     * @param str The target strings for URL-decoding.
     *
     * @return URL-decoded string or original, if expressions not found.
     */
    static String urlDecode(String str) {
        // Decoding happens only when a %XX escape is present; because URLDecoder also turns '+'
        // into a space, "a+b%20c" becomes "a b c" while "a+b" alone is returned unchanged.
        if (
            (null != str) &&
                str.matches(".*%[0-9A-Fa-f]{2}.*")) {
            LOGGER.debug("Applying URL Decoder to [{}]", str);
            String result;
            try {
                result = URLDecoder.decode(str, "UTF-8");
                LOGGER.debug("URL Decoded result: [{}]", result);
            } catch (UnsupportedEncodingException e) {
                // On failure the original string is returned, so callers always get a usable value
                // for non-null input.
                LOGGER.error("URL Decoding using 'UTF-8' failed.");
                result = str;
            }
            return result;
        }
        return str;
    }

    /**
     * Returns true when the directory was created or already exists as a directory, and false when
     * mkdirs fails or a non-directory entry already has that name.
     */
    public static boolean createDir(String dirPathname) {
        File dir = new File(dirPathname);
        boolean status = false;
        if (!dir.exists()) {
            LOGGER.info("creating directory: [{}].", dirPathname);
            status = dir.mkdirs();
        } else if (dir.isDirectory()) {
            status = true;
        } else {
            LOGGER.error("cannot create directory due to a name conflict.");
        }
        return status;
    }

    public static void createResourceRelativeDirectories(String resourceDirPathname)
            throws IOException {
        createResourceRelativeDirectories(FileUtil.class, resourceDirPathname);
    }

    /**
     * Creates the directory and any missing parents under the classpath root directory, decoding
     * %XX escapes in the name first.
     */
    public static void createResourceRelativeDirectories(Class<?> clazz, String resourceDirPathname)
            throws IOException {
        if (null == clazz) {
            String errMsg = "Invalid clazz; cannot be null. ["
                    + clazz + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        if (null == resourceDirPathname) {
            String errMsg = "Invalid resourceDirPathname; cannot be null. ["
                    + resourceDirPathname + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        // Allow for URL encoded directory-names.
        resourceDirPathname = urlDecode(resourceDirPathname);
        // The leading "/" is required because the name is appended directly to the root path
        // string.
        if (!resourceDirPathname.startsWith("/")) {
            String errMsg = "Invalid resourceDirPathname; must start with '/'. ["
                    + resourceDirPathname + "]";
            LOGGER.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        String basePath = getFullPath(clazz, "/", PathType.RESOURCE);
        File dir = new File(basePath + resourceDirPathname);
        // Files.createDirectories does not fail when the directory already exists, so repeated
        // calls are harmless; it throws if an entry along the path is not a directory.
        Files.createDirectories(dir.toPath());
        LOGGER.info("Created resource dir: [{}]", resourceDirPathname);
    }
}
