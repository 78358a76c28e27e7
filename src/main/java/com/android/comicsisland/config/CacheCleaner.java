/*
 * Empties the shared shelf lists so the next main screen starts from empty data.
 */
package com.android.comicsisland.config;

/**
 * Drops the shared in-memory data the screens keep in {@link AppConstants} when the main screen
 * goes away.
 */
public class CacheCleaner {

    public static void clear() {
        AppConstants.collectionBooks.clear();
        AppConstants.bookshelfAds.clear();
    }
}
