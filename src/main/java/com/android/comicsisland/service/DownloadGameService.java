/*
 * Holds one process-wide DownloadManager in a static field and keeps the service started while it
 * is in use. getDownloadManager and onDestroy lock the same class monitor, so a manager is never
 * created while the downloads are being paused and saved.
 */
package com.android.comicsisland.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.comicsisland.download.DownloadManager;

/**
 * Keeps the game downloads alive: holds the one download.DownloadManager of the game center
 * while the downloads run; when the service ends, the running downloads are paused and their
 * state saved.
 */
public class DownloadGameService extends Service {
    /**
     * Shared by all callers and never cleared, so it survives the service's destruction and the
     * next call returns the same instance.
     */
    private static DownloadManager downloadManager;

    /** The game download manager; starts the service if needed. */
    public static synchronized DownloadManager getDownloadManager(Context context) {
        // Prefers the application context, so the manager does not keep an Activity alive; it
        // falls back to the given context when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (downloadManager == null) {
            downloadManager = new DownloadManager(app);
        }
        try {
            // The service is started on every call. Repeated starts only reach onStartCommand,
            // which does nothing.
            app.startService(new Intent(app, DownloadGameService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (DownloadGameService.class) {
            if (downloadManager != null) {
                try {
                    // Pauses before saving, so the stored states are the paused ones; an error in
                    // either step is only printed.
                    downloadManager.pauseAll();
                    downloadManager.saveStates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }
}
