package com.android.comicsisland.utils;

/**
 * CommonUtils under this name.
 */
public class CommonUtil extends CommonUtils {
}
