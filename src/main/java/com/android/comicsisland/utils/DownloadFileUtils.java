/*
 * Helpers for download targets and small files. prepareDownloadFile sets the two static fields
 * that callers read afterwards, so it must run before downloadApkFile is used, and each call
 * replaces the previous target. The other methods check image extensions, hash a text through
 * CommonUtils.md5, and read or write text files under a folder path.
 */
package com.android.comicsisland.utils;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * The target file of an APK download, file-type checks by extension and small text files.
 */
public class DownloadFileUtils {

    /** Whether external storage was writable at the last prepareDownloadFile. */
    public static boolean externalStorageReady;
    /** The file the last prepared APK download goes to. */
    public static File downloadApkFile;

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /** Picks {@code <external storage>/appDownload/<appName>.apk} (where NotificationService2 installs from) and makes its folder. */
    public static void prepareDownloadFile(String appName) {
        // Starts true only when storage is mounted; a failed mkdirs then makes it false, but
        // downloadApkFile is still set either way.
        externalStorageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File dir = new File(Environment.getExternalStorageDirectory(), "appDownload");
        if (externalStorageReady && !dir.exists()) {
            externalStorageReady = dir.mkdirs();
        }
        // A null or empty name gives "download.apk". "Comic.APK" is kept as is because the check
        // ignores case, and "comic" becomes "comic.apk".
        String name = appName == null || appName.length() == 0 ? "download" : appName;
        downloadApkFile = new File(dir, name.toLowerCase(Locale.US).endsWith(".apk") ? name : name + ".apk");
    }

    /** The extension of the file's name, lower case, without the dot ("" if none). */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot: "a.tar.GZ" gives "gz", and a name without a dot or with a trailing
        // dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isImageFile(File file) {
        // Requires an existing regular file, so a missing path is false even with an image
        // extension.
        if (file == null || !file.isFile()) {
            return false;
        }
        String extension = getFileExtension(file);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** MD5 hex of the text (a file name for a URL). */
    public static String hashString(String text) {
        // String.valueOf turns null into the text "null", which is then hashed; getBytes() uses
        // the platform default charset.
        return CommonUtils.md5(String.valueOf(text).getBytes());
    }

    /** The text of {@code dir/name}, "" if absent. */
    public static String readTextFile(String dir, String name) {
        return CommonUtils.readFile(dir + "/" + name);
    }

    /** Writes {@code content} to {@code dir/name}, creating the folder. */
    public static boolean writeTextFile(String content, String dir, String name) {
        File folder = new File(dir);
        // The mkdirs result is ignored; if the folder can't be made, opening the stream throws and
        // the method returns false.
        folder.mkdirs();
        java.io.OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so old content is replaced; null
            // content writes an empty file.
            out = new java.io.FileOutputStream(new File(folder, name));
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
