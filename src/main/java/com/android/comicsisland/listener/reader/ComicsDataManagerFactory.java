package com.android.comicsisland.listener.reader;

import android.content.Context;

/**
 * Hands out the one {@link ComicDataRepository} of the comic reader.
 */
public class ComicsDataManagerFactory {
    private static ComicsDataManager instance;

    public static synchronized ComicDataRepository getDataManager(Context context) {
        if (instance == null) {
            instance = new ComicsDataManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
