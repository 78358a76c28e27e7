/*
 * Inherits CommonUtils and adds isCurrentActivity, which returns contains(text, part), and
 * saveText, which calls writeFile with the same arguments.
 */
package com.android.comicsisland.utils;

/**
 * CommonUtils' helpers under this name, with two more names for its jobs.
 */
public class NetUtils extends CommonUtils {

    public static boolean isCurrentActivity(String text, String part) {
        return contains(text, part);
    }

    /** Writes {@code content} to {@code dir/name.txt}. */
    public static boolean saveText(String dir, String name, String content) {
        return writeFile(dir, name, content);
    }
}
