package com.android.comicsisland.preferences;

import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes on the storage: how much the downloads take and how much room is left.
 */
public class DiskUtils {
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /** Bytes taken by a file, or by a directory and everything in it. */
    public static long getDirectorySize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /** Size of a file or directory as text, e.g. "12.5MB". */
    public static String getFileSize(File file) {
        return formatSize(getDirectorySize(file));
    }

    /** Same as {@link #getFileSize(File)}. */
    public static String getDirSizeText(File file) {
        return getFileSize(file);
    }

    /** Bytes as text: "512B", "3.2KB", "12.5MB", "1.04GB". */
    public static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes < KB) {
            return bytes + "B";
        } else if (bytes < MB) {
            return format.format((double) bytes / KB) + "KB";
        } else if (bytes < GB) {
            return format.format((double) bytes / MB) + "MB";
        }
        return format.format((double) bytes / GB) + "GB";
    }

    /** Free room on the storage that holds path, as text. */
    public static String formatSize(String path) {
        return getAvailableSizeText(path);
    }

    /** Free room on the storage that holds path, as text ("0B" when it cannot be read). */
    public static String getAvailableSizeText(String path) {
        return formatSize(getAvailableBytes(path));
    }

    /** Free room on the storage that holds path, in MB. */
    public static long getFreeSpace(String path) {
        return getAvailableBytes(path) / MB;
    }

    private static long getAvailableBytes(String path) {
        if (path == null || path.length() == 0) {
            return 0L;
        }
        try {
            File file = new File(path);
            while (file != null && !file.exists()) {
                file = file.getParentFile();
            }
            if (file == null) {
                return 0L;
            }
            StatFs stat = new StatFs(file.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }
}
