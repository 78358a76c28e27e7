package com.android.comicsisland.utils;

/**
 * Byte counts for display (see AppUtils.formatSize).
 */
public class FileSizeUtils {

    public static String formatSize(long bytes) {
        return AppUtils.formatSize(bytes);
    }
}
