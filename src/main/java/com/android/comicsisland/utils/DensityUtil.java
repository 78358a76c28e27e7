package com.android.comicsisland.utils;

/**
 * DensityUtils under this name.
 */
public class DensityUtil extends DensityUtils {
}
