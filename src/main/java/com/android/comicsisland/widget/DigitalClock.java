/*
 * Writes the current time into the text on construction, on each whole minute while attached, and
 * whenever the 12/24-hour system setting changes. A ticker on a main-looper handler reschedules
 * itself until detach clears the running flag. A content observer on the same handler watches the
 * setting until unegisterContentObserver drops it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The time of day in the reader's bottom bar, updated every minute and when the 12/24-hour
 * setting changes; the reader calls unegisterContentObserver() when it closes.
 */
public class DigitalClock extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Calendar calendar = Calendar.getInstance();
    /**
     * True only between attach and detach; a ticker run already queued at detach stops here.
     */
    private boolean running;
    private ContentObserver formatObserver;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            updateTime();
            long now = System.currentTimeMillis();
            // Waits until the next minute boundary: at 45.3 s past the minute, 60000 - 45300 =
            // 14700 ms.
            handler.postDelayed(this, 60000 - now % 60000);
        }
    };

    public DigitalClock(Context context) {
        this(context, null);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        formatObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                updateTime();
            }
        };
        try {
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.TIME_12_24), true, formatObserver);
        } catch (Exception e) {
            // If registration fails the observer is dropped, so unegisterContentObserver then does
            // nothing.
            formatObserver = null;
        }
        updateTime();
    }

    private void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        String format = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm aa";
        setText(DateFormat.format(format, calendar));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        // Shows the time at once and starts the per-minute loop.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        handler.removeCallbacks(ticker);
    }

    public void unegisterContentObserver() {
        if (formatObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(formatObserver);
            // Cleared so a second call does not unregister again.
            formatObserver = null;
        }
    }
}
