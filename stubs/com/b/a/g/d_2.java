// Stand-in for the download library's minified LogUtils (com.b.a.g.d_2): a(msg) debug, b(msg[, error]) error.
package com.b.a.g;

import android.util.Log;

public class d_2 {

    private static final String TAG = "LogUtils";

    public static void a(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void b(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void b(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
