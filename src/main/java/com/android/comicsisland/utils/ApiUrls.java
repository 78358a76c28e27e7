package com.android.comicsisland.utils;

/**
 * The second name of the URL table: every ApiConstants field (endpoints, CURRENT_USER, ...)
 * reads and writes through ApiUrls as the same static field.
 */
public class ApiUrls extends ApiConstants {
}
