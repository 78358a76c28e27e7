/*
 * A pure string helper that takes the file name from a path written with either slash style.
 */
package com.peltario.txtreaderlib.file;

/**
 * File name helpers.
 */
public class FileUtil {

    /** The last part of a path (after the last '/' or '\\'). */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Whichever separator comes later wins, so "a\\b/c.txt" gives "c.txt".
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return cut >= 0 ? path.substring(cut + 1) : path;
    }
}
