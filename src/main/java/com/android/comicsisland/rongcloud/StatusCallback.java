/*
 * Receives the raw body of each successful heartbeat while the app is in the foreground.
 */
package com.android.comicsisland.rongcloud;

public interface StatusCallback {
    void onStatusReceived(String onlineStatus);
}
