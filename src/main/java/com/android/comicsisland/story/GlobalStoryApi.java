/*
 * Holds one process-wide instance that hands out both halves of the novel service and the database
 * they share. instance() creates the holder lazily. init(Context) stores the application context,
 * builds the remote service from it and opens the database. Every getter then reads that state
 * under the same lock. The local service needs no context and exists from construction, while the
 * remote service and the database depend on init having run with a non-null context.
 */
package com.android.comicsisland.story;

import android.content.Context;

import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.story.service.StoryLocalService;
import com.android.comicsisland.story.service.StoryLocalServiceImpl;
import com.android.comicsisland.story.service.StoryRemoteService;

/**
 * Entry point of the novel service: {@link #getService()} sends requests to the server through
 * the app's HTTP client, {@link #getLocalService()} works on the novels kept in the app's
 * database ({@link #getDbo()}). {@link #init(Context)} is called at app start and may be called
 * again at any time.
 */
public class GlobalStoryApi {
    private static GlobalStoryApi instance;

    private Context context;
    private DatabaseOperator dbo;
    private StoryRemoteService remoteService;
    private final StoryLocalService localService = new StoryLocalServiceImpl();

    private GlobalStoryApi() {
    }

    public static synchronized GlobalStoryApi instance() {
        if (instance == null) {
            instance = new GlobalStoryApi();
        }
        return instance;
    }

    /** Keeps the application context and opens the database; returns this. */
    public synchronized GlobalStoryApi init(Context context) {
        // Only the first non-null context is kept. A later call with another context replaces
        // nothing, but it still opens the database if that is missing. A remote service that
        // getService built before init is replaced here, because this.context was still null then.
        if (context != null && this.context == null) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
            remoteService = new StoryRemoteService(this.context);
        }
        if (this.context != null && dbo == null) {
            dbo = DatabaseOperator.getInstance(this.context);
        }
        return this;
    }

    public synchronized StoryRemoteService getService() {
        if (remoteService == null) {
            // not initialised: every request answers onError
            remoteService = new StoryRemoteService(context);
        }
        return remoteService;
    }

    public StoryLocalService getLocalService() {
        return localService;
    }

    /** The app's database; null before init. */
    public synchronized DatabaseOperator getDbo() {
        // A database that was closed since init is reopened here, so callers always get an open
        // one once init ran.
        if (dbo != null && !dbo.isOpen()) {
            dbo.open();
        }
        return dbo;
    }
}
