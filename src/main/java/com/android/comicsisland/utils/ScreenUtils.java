package com.android.comicsisland.utils;

/**
 * ScreenUtils2 under this name.
 */
public class ScreenUtils extends ScreenUtils2 {
}
