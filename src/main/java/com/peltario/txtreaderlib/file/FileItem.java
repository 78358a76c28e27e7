/*
 * Wraps a snapshot of a java.io.File (name, file flag, length, modification time and a checked
 * flag) for listing and sorting, and gathers static helpers that work on path strings. Items sort
 * directories before files and then by the locale collation of their names. parseName splits a
 * file name into prefix, trailing number and extension and stores them in the protected fields.
 * The static helpers treat '/' as the separator for names and parents, '.' as the extension mark
 * and '#' as the fragment mark, and resolvePath joins a relative reference onto a base directory,
 * with testResolvePath listing its expected results.
 */
package com.peltario.txtreaderlib.file;

import java.io.File;
import java.text.Collator;

import com.peltario.txtreaderlib.viewer.geom.Range;

import junit.framework.Assert;

public final class FileItem implements Comparable {
    private static final String[] SIZE_UNITS = {" B", " KB", " MB", " GB"};
    protected String prefix = null;
    protected String number = null;
    protected String extension = null;
    public String name = null;
    public boolean isFile = true;
    public long length = 0;
    public long lastModified = 0;
    public File file = null;
    public boolean checked = false;

    /**
     * Captures the file's state once at construction; length stays 0 for directories, and the
     * values do not follow later changes on disk.
     */
    public FileItem(File f) {
        this.isFile = f.isFile();
        this.name = f.getName();
        this.lastModified = f.lastModified();
        this.file = f;
        if (this.isFile) {
            this.length = f.length();
        }
    }

    /**
     * Multiplies d by 1024 until size fits below it or GB is reached, then steps d back one unit.
     * Integer division truncates the value to one decimal: 1536 gives i=1 and d=1024, so
     * (15360/1024)/10.0 gives "1.5 KB", and 500 gives "500.0 B".
     */
    public static String formatSize(long size) {
        int i = 0;
        long d = 1024;
        while (true) {
            if (i < SIZE_UNITS.length) {
                if (size < d || i == SIZE_UNITS.length - 1) {
                    d /= 1024;
                    break;
                }
                d *= 1024;
                i++;
            } else {
                break;
            }
        }
        return Float.toString(((10 * size) / d) / 10.0f) + SIZE_UNITS[i];
    }

    public String getSizeText() {
        if (this.isFile) {
            return formatSize(this.length);
        }
        return null;
    }

    /**
     * Directories sort before files whatever their names; within the same kind the default-locale
     * Collator decides.
     */
    public int compareByName(FileItem item) {
        if (this.isFile != item.isFile) {
            if (this.isFile) {
                return 1;
            }
            return -1;
        }
        Collator collator = Collator.getInstance();
        return collator.compare(this.name, item.name);
    }

    @Override
    public int compareTo(Object another) {
        FileItem item = (FileItem) another;
        return compareByName(item);
    }

    /**
     * Example: for "chap12.txt" the extension is "txt" and end is 6, the index of the dot. The
     * scan stops at 'p' at index 3, so start becomes 4, number is "12" and prefix is "chap". For a
     * directory or a null name, all three fields are cleared.
     */
    protected void parseName() {
        char ch;
        if (!this.isFile || this.name == null) {
            this.extension = null;
            this.number = null;
            this.prefix = null;
            return;
        }
        Range range = new Range();
        this.extension = getExtension(this.name);
        if (this.extension != null) {
            range.end = (this.name.length() - this.extension.length()) - 1;
        } else {
            // When there is no dot after index 0, the extension is empty and the whole name is
            // scanned for a trailing number.
            this.extension = "";
            range.end = this.name.length();
        }
        // Scans left from the last character before the dot until it meets a non-digit; start then
        // points just past that character.
        range.start = range.end - 1;
        while (true) {
            if (range.start <= 0) {
                break;
            }
            char ch2 = this.name.charAt((int) range.start);
            if (ch2 < '0' || ch2 > '9') {
                range.start++;
                break;
            }
            range.start--;
        }
        // If the scan reached index 0 without meeting a non-digit, start is set to 1 when the first
        // character is not a digit, so that character stays in the prefix.
        if (range.start == 0 && ((ch = this.name.charAt(0)) < '0' || ch > '9')) {
            range.start = 1L;
        }
        if (range.isNonEmpty()) {
            this.number = this.name.substring((int) range.start, (int) range.end);
        } else {
            this.number = "";
        }
        if (range.start > 0) {
            this.prefix = this.name.substring(0, (int) range.start);
        } else {
            this.prefix = "";
        }
    }

    /**
     * Skips leading "./" or ".\" parts and raises level for each leading "../" or "..\", so n ends
     * at the first character after them. A path with no such prefix that doesn't start with a
     * separator is appended to basePath, with one '/' added unless basePath is a single separator.
     * An absolute path is returned as given. path must be non-empty, since its first character is
     * read.
     */
    public static String resolvePath(String basePath, String path) {
        int n = 0;
        int level = 0;
        // Skip leading "./" parts and count "../" parts
        for (; path.charAt(n) == '.' && n + 1 < path.length(); n++) {
            n++;
            switch (path.charAt(n)) {
                case '.':
                    n++;
                    if (path.charAt(n) != '\\' && path.charAt(n) != '/') {
                        break;
                    }
                    level++;
                    continue;
                case '/':
                case '\\':
                    continue;
                default:
                    break;
            }
            break;
        }
        if (n == 0 && path.charAt(0) != '/' && path.charAt(0) != '\\') {
            if (basePath.length() == 1 && (basePath.charAt(0) == '/' || basePath.charAt(0) == '\\')) {
                path = String.valueOf(basePath) + path;
            } else {
                path = String.valueOf(basePath) + "/" + path;
            }
        } else if (n > 0 && basePath.length() > 0) {
            // Walks basePath backwards; each separator lowers level, and r stops on the separator
            // that brings level to 0. For "/test/2" and "../1.txt", level is 1 and r stops at
            // index 5, so the base becomes "/test/" and the result "/test/1.txt". If basePath has
            // too few separators, r drops below 0 and path is returned unchanged.
            int r = basePath.length() - 1;
            while (r >= 0 && level > 0) {
                if ((basePath.charAt(r) != '\\' && basePath.charAt(r) != '/') || (level = level - 1) != 0) {
                    r--;
                }
            }
            if (r >= 0 && level == 0) {
                String basePath2 = basePath.substring(0, r + 1);
                if (basePath2.endsWith("/") || basePath2.endsWith("\\")) {
                    path = String.valueOf(basePath2) + path.substring(n);
                } else {
                    path = String.valueOf(basePath2) + "/" + path.substring(n);
                }
            }
        }
        return path;
    }

    public static boolean isHidden(String path) {
        return false;
    }

    /**
     * Cuts at the last '#', so "a.html#c2" becomes "a.html" and a path starting with '#' becomes
     * empty.
     */
    public static String stripFragment(String path) {
        if (path == null) {
            return path;
        }
        int pointer = path.lastIndexOf(35);
        if (pointer != -1) {
            if (pointer > 0) {
                path = path.substring(0, pointer);
            } else {
                path = "";
            }
        }
        return path;
    }

    /**
     * Only '/' counts as a separator, so a path separated by backslashes comes back whole.
     */
    public static String getFileName(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        int position = path.lastIndexOf(47);
        if (position != -1) {
            return path.substring(position + 1);
        }
        return path;
    }

    public static boolean isReadable(String path) {
        return true;
    }

    /**
     * Returns "/" for a path with no '/' or only a leading one, such as "a" or "/a". It differs
     * from getParentDirectory only in returning "" instead of null for empty input.
     */
    public static String getParentPath(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }
        int pos = path.lastIndexOf(47);
        if (pos < 1) {
            return "/";
        }
        return path.substring(0, pos);
    }

    /**
     * The last '.' anywhere in the path is used, not only in the final segment; a dot at index 0,
     * as in ".txt", or no dot at all gives null.
     */
    public static String getExtension(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        int pos = path.lastIndexOf(46);
        if (pos > 0) {
            return path.substring(pos + 1);
        }
        return null;
    }

    /**
     * Returns an extension only for a regular file that exists on disk.
     */
    public static String getFileExtension(String path) {
        if (path == null || path.length() <= 0 || !FileUtils.isFile(path)) {
            return null;
        }
        return getExtension(path);
    }

    /**
     * Returns null, not the path, when there is no dot after index 0.
     */
    public static String stripExtension(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        int pos = path.lastIndexOf(46);
        if (pos > 0) {
            return path.substring(0, pos);
        }
        return null;
    }

    public static String getParentDirectory(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        int pos = path.lastIndexOf(47);
        if (pos < 1) {
            return "/";
        }
        return path.substring(0, pos);
    }

    /**
     * Checks the file system: an existing file gives its parent directory, an existing directory
     * gives the path itself, and a missing path gives null.
     */
    public static String getDirectoryOf(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }
        File f = new File(path);
        if (f.exists()) {
            if (!f.isDirectory()) {
                return f.getParent();
            }
            return path;
        }
        return null;
    }

    /**
     * Checks resolvePath with JUnit's Assert; each case compares ignoring case, and a mismatch
     * throws.
     */
    public static void testResolvePath() {
        Assert.assertEquals(true, resolvePath("/", "1.txt").equalsIgnoreCase("/1.txt"));
        Assert.assertEquals(true, resolvePath("/", "./1.txt").equalsIgnoreCase("/1.txt"));
        Assert.assertEquals(true, resolvePath("/", ".\\1.txt").equalsIgnoreCase("/1.txt"));
        Assert.assertEquals(true, resolvePath("\\", "./1.txt").equalsIgnoreCase("\\1.txt"));
        Assert.assertEquals(true, resolvePath("/test", "1.txt").equalsIgnoreCase("/test/1.txt"));
        Assert.assertEquals(true, resolvePath("/test", "./1.txt").equalsIgnoreCase("/test/1.txt"));
        Assert.assertEquals(true, resolvePath("/test", ".\\1.txt").equalsIgnoreCase("/test/1.txt"));
        Assert.assertEquals(true, resolvePath("\\test", "./1.txt").equalsIgnoreCase("\\test/1.txt"));
        Assert.assertEquals(true, resolvePath("/test", "../1.txt").equalsIgnoreCase("/1.txt"));
        Assert.assertEquals(true, resolvePath("/test", "../test2/1.txt").equalsIgnoreCase("/test2/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "1.txt").equalsIgnoreCase("/test/2/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "./1.txt").equalsIgnoreCase("/test/2/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", ".\\1.txt").equalsIgnoreCase("/test/2/1.txt"));
        Assert.assertEquals(true, resolvePath("\\test/2", "./1.txt").equalsIgnoreCase("\\test/2/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "../1.txt").equalsIgnoreCase("/test/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "../../1.txt").equalsIgnoreCase("/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "../../test1/1.txt").equalsIgnoreCase("/test1/1.txt"));
        Assert.assertEquals(true, resolvePath("/test/2", "../../test1/1/1.txt").equalsIgnoreCase("/test1/1/1.txt"));
    }

    /**
     * Each '%' followed by two hex digits becomes one char of that value, so "%41b" gives "Ab",
     * and escapes for a multi-byte character are not combined into one char. When either digit is
     * not hex, the '%' is dropped and the following characters are copied as plain text, so "%zz"
     * gives "zz". A '%' in the last two positions is copied as is.
     */
    public static String urlDecode(String encodedText) {
        char por;
        char ch;
        int size = encodedText.length();
        StringBuffer result = new StringBuffer(size);
        for (int i = 0; i < size; i++) {
            if (encodedText.charAt(i) == '%' && i + 2 < size) {
                char p_start = encodedText.charAt(i + 1);
                char p_end = encodedText.charAt(i + 2);
                if (p_start >= '0' && p_start <= '9') {
                    por = (char) (p_start - '0');
                } else if (p_start >= 'a' && p_start <= 'f') {
                    por = (char) (p_start - 'a' + 10);
                } else if (p_start >= 'A' && p_start <= 'F') {
                    por = (char) (p_start - 'A' + 10);
                } else {
                    continue;
                }
                if (p_end >= '0' && p_end <= '9') {
                    ch = (char) (p_end - '0');
                } else if (p_end >= 'a' && p_end <= 'f') {
                    ch = (char) (p_end - 'a' + 10);
                } else if (p_end >= 'A' && p_end <= 'F') {
                    ch = (char) (p_end - 'A' + 10);
                } else {
                    continue;
                }
                result.append((char) ((por * 16) + ch));
                i += 2;
            } else {
                result.append(encodedText.charAt(i));
            }
        }
        return result.toString();
    }
}
