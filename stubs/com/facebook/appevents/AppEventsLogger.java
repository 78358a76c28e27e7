// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): no app events are reported.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    /**
     * Empty in this stub; the SDK logs an app activation event.
     */
    public static void activateApp(Application application) {
    }
}
