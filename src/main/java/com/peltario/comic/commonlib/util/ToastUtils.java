/*
 * Every public call ends in the private show, which builds and shows the toast on the main thread,
 * posting to it when called from another thread. One static toast is kept, and each new one
 * cancels the previous, so rapid calls replace the text instead of queuing.
 */
package com.peltario.comic.commonlib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from a string or a string resource; showToast(context, res, millis) keeps the toast
 * for about the given time (long toast from 2 s up).
 */
public class ToastUtils {

    /**
     * Read and written only inside the runnable, which always runs on the main thread.
     */
    private static Toast toast;

    public static void show(Context context, int resId) {
        if (context != null) {
            showText(context, context.getString(resId));
        }
    }

    public static void showText(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId, int millis) {
        if (context != null) {
            // Example: 1500 ms gives a short toast, while 2000 or 3500 ms gives a long one; the
            // exact time is not kept.
            show(context, context.getString(resId), millis >= 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                // Uses the application context when there is one, and otherwise the given context.
                toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        text, duration);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
