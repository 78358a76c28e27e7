/*
 * Times GIF playback with its own clock on top of GifMovieView. The first frame drawn sets the
 * start time, and each later draw derives the run number and progress from the time since then.
 * Pausing shifts the start time by the paused span. The ended flag stops these checks once the run
 * count is reached, and setGifResource resets all of it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

/**
 * GIF view that plays a drawable GIF a given number of times (play(times), 0 = endlessly) and
 * reports its progress to an OnPlayListener; after the last run it stops on the last frame and
 * calls onPlayEnd(). Built on GifMovieView.
 */
public class GifView extends GifMovieView {

    public interface OnPlayListener {
        void onPlayStart();

        void onPlaying(float progress);

        void onPlayRestart();

        void onPlayPause(boolean paused);

        void onPlayEnd();
    }

    private int playTimes;
    /**
     * 0 means playback has not started; the pause and draw logic both key off it.
     */
    private long startTime;
    private long pauseStart;
    private int lastRun;
    private boolean ended;
    private OnPlayListener listener;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** How many runs to play; 0 plays endlessly. */
    public void play(int times) {
        this.playTimes = times;
    }

    public void setGifResource(int resId, OnPlayListener listener) {
        this.listener = listener;
        setMovieResource(resId);
        startTime = 0;
        lastRun = 0;
        ended = false;
        setPaused(false);
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            if (pauseStart == 0 && startTime != 0) {
                pauseStart = SystemClock.uptimeMillis();
            }
        } else {
            if (pauseStart != 0 && startTime != 0) {
                // Example: start at 1000, paused at 3000, resumed at 5000. The start becomes 3000,
                // so elapsed time resumes at 2000.
                startTime += SystemClock.uptimeMillis() - pauseStart;
            }
            pauseStart = 0;
        }
        super.setPaused(paused);
        // No pause callback fires before playback starts, so the resume inside setGifResource
        // stays silent.
        if (listener != null && startTime != 0) {
            listener.onPlayPause(paused);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getMovie() == null || ended || isPaused()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
            if (listener != null) listener.onPlayStart();
        }
        // A zero duration falls back to 1000 ms, so the divisions below never divide by zero.
        int duration = getMovie().duration() > 0 ? getMovie().duration() : 1000;
        long elapsed = now - startTime;
        int run = (int) (elapsed / duration);
        if (playTimes > 0 && run >= playTimes) {
            ended = true;
            // Example: duration 800 ms and two runs. At 1700 ms the run is 2, so play ends on time
            // 799, the last frame. super.setPaused skips this class's pause bookkeeping and
            // callback.
            setMovieTime(duration - 1);
            super.setPaused(true);
            if (listener != null) listener.onPlayEnd();
            return;
        }
        if (run != lastRun) {
            lastRun = run;
            if (listener != null) listener.onPlayRestart();
        }
        if (listener != null) {
            listener.onPlaying((elapsed % duration) / (float) duration);
        }
    }
}
