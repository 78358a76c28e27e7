/*
 * Holds a path that may point inside a container, written as an outer and an inner path joined by
 * '|'. parse and join convert between that joined string and the two fields, and toFilePath
 * flattens a joined string into a slash-separated path. The remaining methods test or normalize
 * the outer path.
 */
package com.peltario.txtreaderlib.file;

import com.peltario.txtreaderlib.util.ByteArrayUtils;

public final class PathPair
{
    public String primaryPath;
    public String secondaryPath;

    public PathPair(String primaryPath)
    {
        this.primaryPath = primaryPath;
        this.secondaryPath = null;
    }

    public PathPair(String primaryPath, String secondaryPath)
    {
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
    }

    public static PathPair parse(String path)
    {
        PathPair result = null;
        if (ByteArrayUtils.isValid(path))
        {
            int separatorIndex = path.indexOf('|');
            // Index 0 is rejected as well as -1, so a string starting with '|' stays whole. Only
            // the first '|' splits: "/a.zip|x|y.txt" gives "/a.zip" and "x|y.txt".
            if (separatorIndex > 0)
            {
                String primary = path.subSequence(0, separatorIndex).toString();
                String secondary = path.subSequence(separatorIndex + 1, path.length()).toString();

                result = new PathPair(primary, secondary);
            }
        }

        // Anything not split, including input that ByteArrayUtils.isValid rejects, becomes a pair
        // with the whole input as primaryPath.
        if (result == null) {
            result = new PathPair(path);
        }

        return result;
    }

    public static String toFilePath(String anInternalPath)
    {
        String punktPath = null;

        // Any exception or error raised in here is swallowed and leaves the result null.
        try
        {
            if (anInternalPath != null)
            {
                PathPair pair = parse(anInternalPath);
                if (pair != null)
                {
                    // A root primary already ends in '/', so "/|a.txt" becomes "/a.txt" while
                    // "/b.zip|a.txt" becomes "/b.zip/a.txt".
                    if (pair.primaryPath.equalsIgnoreCase("/"))
                    {
                        punktPath = pair.primaryPath + pair.secondaryPath;
                    }
                    else
                    {
                        punktPath = pair.primaryPath + '/' + pair.secondaryPath;
                    }
                }

            }
        }
        catch (Exception ex) {
        }
        catch (Error ex) {
        }
        return punktPath;
    }

    public static boolean hasSeparator(String path)
    {
        // Uses the same greater-than-zero rule as parse, so it is true exactly when parse would
        // split.
        return path.indexOf('|') > 0;
    }

    public static String join(String primaryPath, String secondaryPath)
    {
        // A null primary gives null and a null secondary gives the primary unchanged. Otherwise
        // "/a.zip" and "b.txt" give "/a.zip|b.txt", which parse splits back into the same two
        // parts.
        String result = null;

        if (primaryPath != null)
        {
            result = primaryPath;

            if (secondaryPath != null)
            {
                result = new String(result + "|" + secondaryPath);
            }
        }
        return result;
    }

    public String toJoinedString()
    {
        return join(this.primaryPath, this.secondaryPath);
    }

    public String getPrimaryPath()
    {
        return this.primaryPath;
    }

    // An "...EPUB2" path loses its trailing "2"
    public String getNormalizedPath() {
        // The suffix test ignores case but keeps the original spelling: "/b/Book.epub2" becomes
        // "/b/Book.epub".
        return (this.primaryPath != null) && (this.primaryPath.length() > 1) && this.primaryPath.toUpperCase().endsWith("EPUB2")
                ? this.primaryPath.substring(0, this.primaryPath.length() - 1) : this.primaryPath;
    }

    public boolean hasSecondaryPath()
    {
        // Also false when primaryPath is null, even if secondaryPath is set.
        return (this.primaryPath != null) && (this.secondaryPath != null);
    }

    public boolean hasPrimaryPath() {
        return this.primaryPath != null;
    }

    public boolean isWebsitePath() {
        // The prefix test is case-sensitive.
        return (hasPrimaryPath()) && (this.primaryPath.startsWith("/website/"));
    }

    public boolean isSamePath(PathPair another)
    {
        boolean result = false;

        // Either primary being null gives false. Differing lengths reject early, before the
        // case-insensitive comparison.
        if ((hasPrimaryPath()) && (another.hasPrimaryPath()) && (this.primaryPath.length() == another.primaryPath.length()))
        {
            result = this.primaryPath.equalsIgnoreCase(another.primaryPath);
        }

        return result;
    }
}
