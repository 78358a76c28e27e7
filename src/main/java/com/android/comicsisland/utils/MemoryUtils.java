/*
 * Returns a file's size in KB as a double, so 1536 bytes gives 1.5.
 */
package com.android.comicsisland.utils;

import java.io.File;

/**
 * File sizes.
 */
public class MemoryUtils {

    /** The file's size in KB (0 if it does not exist). */
    public static double getFileSizeKb(String path) {
        File file = new File(path);
        return file.exists() ? file.length() / 1024d : 0;
    }
}
