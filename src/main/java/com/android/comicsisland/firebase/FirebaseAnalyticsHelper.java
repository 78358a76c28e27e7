/*
 * A lazily created singleton keeps a bounded, thread-safe list of text entries. Every logging
 * entry point ends in logEvent, which formats the entry, writes it to the log and appends it.
 * getRecentEvents hands out a copy of the list.
 */
package com.android.comicsisland.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the app's analytics events locally (no analytics service is connected): each event
 * goes to the log and into an in-memory list of the most recent events.
 */
public class FirebaseAnalyticsHelper {
    private static final String TAG = "Analytics";
    /**
     * The cap on kept entries; the oldest are dropped beyond it.
     */
    private static final int MAX_EVENTS = 200;

    private static FirebaseAnalyticsHelper instance;

    private final List<String> recentEvents = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseAnalyticsHelper() {
    }

    /**
     * The context is not used. The instance is created on first call under the class lock, so
     * concurrent first calls still share one.
     */
    public static synchronized FirebaseAnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalyticsHelper();
        }
        return instance;
    }

    /** Records an event with its description. */
    public void logEvent(String eventName, String description) {
        // For example, ("Open", "home") gives "Open: home", while a null or empty description
        // leaves just "Open".
        String entry = eventName + (description == null || description.length() == 0 ? "" : ": " + description);
        Log.i(TAG, entry);
        // Locks the synchronized list on its own lock, so the add and the trim happen as one step;
        // the 201st entry drops the first.
        synchronized (recentEvents) {
            recentEvents.add(entry);
            while (recentEvents.size() > MAX_EVENTS) {
                recentEvents.remove(0);
            }
        }
    }

    /** Same as {@link #logEvent(String, String)}. */
    public void trackEvent(String eventName, String description) {
        logEvent(eventName, description);
    }

    /** Records a view (clicked false) or a click (clicked true) of a subject list. */
    public static void logSubjectEvent(Context context, String subjectName, boolean clicked) {
        getInstance(context).logEvent(clicked ? "Subject_Click" : "Subject_View", subjectName);
    }

    /** The most recent events, oldest first. */
    public List<String> getRecentEvents() {
        synchronized (recentEvents) {
            // Returns a copy, so callers can iterate without holding the lock while events keep
            // arriving.
            return new ArrayList<String>(recentEvents);
        }
    }
}
