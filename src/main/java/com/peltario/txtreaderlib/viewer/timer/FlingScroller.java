/*
 * Plays a fling of a fixed distance as a series of position deltas fed to controller.hasPage. The
 * constructor derives a duration from the distance and the system scroll friction, and start()
 * fixes the base time once. Each step() advances a simulated clock and sends the change since the
 * last step, until the end is passed and controller.isAtEnd() is called. isFinished() reports when
 * the clock has passed start plus duration.
 */
package com.peltario.txtreaderlib.viewer.timer;

import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;
import com.peltario.txtreaderlib.viewer.gesture.ReaderConstants;

public class FlingScroller {

    private TextViewer reader = null;

    private LayoutReader controller = null;
    private Interpolator interpolator = null;
    private float distance = 0;
    private int lastPosition = 0;

    private long startTime = 0;
    private long duration = ReaderConstants.MIN_DURATION;
    private long currentTime = 0;
    private int frameInterval = 25;

    public FlingScroller(LayoutReader controller, float dest) {
        this.controller = controller;
        this.reader = this.controller.getHost();
        this.distance = dest;

        float frictionFactor = ViewConfiguration.getScrollFriction();
        float inches_per_sec = ReaderConstants.SCALE * 160.0f * 386.0878f;
        float decel = inches_per_sec * frictionFactor;
        // Duration grows linearly with the absolute distance and is held at no less than
        // MIN_DURATION.
        this.duration = (int) (1000.0f * Math.abs(dest) / decel);
        if (this.duration < ReaderConstants.MIN_DURATION) {
            this.duration = ReaderConstants.MIN_DURATION;
        }

        this.interpolator = new LinearInterpolator();
    }

    synchronized public void start() {
        // Runs only once: after startTime is set, later calls do nothing.
        if (this.startTime == 0 && this.reader != null && this.reader.hasEngine()) {
            this.currentTime = this.startTime = System.currentTimeMillis();
            this.lastPosition = 0;
            this.reader.notifyListener(false, null);
        }
    }

    synchronized public void extend() {
        if (this.startTime > 0) {
            // Restarts the timing from the current time, so the end time lies one full duration
            // from now, and resets the position base, so the next steps measure their offsets
            // again from zero.
            this.startTime = this.currentTime;
            this.lastPosition = 0;
        }
    }

    synchronized public boolean isFinished() {
        return (this.startTime + this.duration) < this.currentTime;
    }

    public void step() {
        // Time advances by a fixed 25 ms per call rather than being read from the clock, so the
        // fling's pace follows how often step() is called.
        this.currentTime += this.frameInterval;
        float scale = (float) (this.currentTime - this.startTime) / this.duration;
        if (scale > 1 || scale < 0) {
            scale = 1;
        }
        scale = this.interpolator.getInterpolation(scale);

        if (scale < 1) {
            // With distance 500 and duration 250, the first step gives scale 0.1 and pos 50, so
            // hasPage(50); the second gives pos 100 and sends 100-50 = 50.
            int pos = (int) (scale * this.distance + 0.5F);

            this.controller.hasPage(pos - this.lastPosition);
            this.lastPosition = pos;
        } else {
            this.controller.isAtEnd();
        }
    }
}
