package com.android.comicsisland.utils;

/**
 * DownloadFileUtils' file-type checks under this name.
 */
public class ImageFileUtils extends DownloadFileUtils {
}
