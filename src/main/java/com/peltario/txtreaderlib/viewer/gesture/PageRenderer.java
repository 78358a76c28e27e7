/*
 * Animates one page turn between two captured bitmaps. The constructor fixes the style kind, a
 * duration clamped to 100 to 1000 ms and a background colour. start stamps the start time and
 * invalidates the view. Each draw fills the background, paints the new page and slides the old
 * page across it in proportion to elapsed time. While the animation runs, draw invalidates the
 * listener view to request the next frame. Once progress reaches 1 it stops doing so, and recycle
 * may free the bitmaps. capture makes page bitmaps from views and remembers the latest one in a
 * static field, which recycle never frees.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.layout.ColorValue;
import com.peltario.txtreaderlib.viewer.layout.TextStyle;

/**
 * A page-turn animation between two captured pages: the old page slides off (to the left for a
 * forward turn, an odd style kind; to the right for a backward one, an even kind) and uncovers
 * the new page. The style width is the duration in milliseconds; kind 0 turns without animation.
 * The view it is started on is invalidated until the animation ends.
 */
public class PageRenderer {

    /**
     * The latest bitmap made by capture, shared by all instances; recycle skips it, and clearCache
     * drops the reference without recycling it.
     */
    private static Bitmap cachedCapture;

    private final TextViewer viewer;
    private Bitmap oldPage;
    private Bitmap newPage;
    private final int kind;
    private final long duration;
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadow = new Paint();
    private long startTime = -1;
    private View listener;

    public PageRenderer(TextViewer viewer, Activity activity, Bitmap oldPage, Bitmap newPage, TextStyle style,
                        ColorValue background) {
        this.viewer = viewer;
        this.oldPage = oldPage;
        this.newPage = newPage;
        // With no style the kind is 0, so progress reports 1 at once and the turn shows no
        // animation.
        this.kind = style != null ? style.kind : 0;
        int width = style != null ? style.width : TextStyle.DEFAULT_WIDTH;
        // Clamps the style width to 100–1000 ms. Example: 50 gives 100 and 1500 gives 1000.
        this.duration = Math.max(100, Math.min(1000, width));
        // With no background the canvas is filled with opaque white before the pages are drawn.
        this.backgroundColor = background != null ? background.getEffectiveColor() : 0xffffffff;
        shadow.setColor(0x40000000);
    }

    /** Draws the view into a new bitmap of its size (null for an unmeasured view). */
    public static Bitmap capture(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            // A full ARGB_8888 bitmap of the view's size can exceed the memory left, so an
            // OutOfMemoryError is caught and turned into null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            cachedCapture = bitmap;
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Forgets the last capture (the reader is closing). */
    public static void clearCache() {
        cachedCapture = null;
    }

    public void setListener(View view) {
        this.listener = view;
    }

    public void start(View view) {
        startTime = SystemClock.uptimeMillis();
        // A listener set earlier through setListener is kept; the view passed here is used only
        // when none was set.
        if (listener == null) {
            listener = view;
        }
        if (view != null) {
            view.invalidate();
        }
    }

    private float progress() {
        // Kind 0 or a renderer not yet started counts as finished, so draw then shows only the new
        // page.
        if (kind == 0 || startTime < 0) {
            return 1f;
        }
        // Example: duration 300 and 150 ms elapsed gives 0.5; from 300 ms on the result stays at
        // 1.
        return Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
    }

    public boolean isFinished() {
        return progress() >= 1f;
    }

    /** The animation has drawn its last frame and its pages can be freed. */
    public boolean needsRecycle() {
        return isFinished();
    }

    public void draw(Canvas canvas) {
        float p = progress();
        // Filling first covers the strip the old page uncovers when there is no new page, or when
        // the new page is smaller than the canvas.
        canvas.drawColor(backgroundColor);
        if (newPage != null && !newPage.isRecycled()) {
            canvas.drawBitmap(newPage, 0, 0, paint);
        }
        if (p < 1f && oldPage != null && !oldPage.isRecycled()) {
            int w = oldPage.getWidth();
            // An odd kind slides left and an even kind slides right. Example: w 1080 and p 0.5
            // give dx -540 for kind 1 and +540 for kind 2.
            float dx = (kind % 2 == 1 ? -1 : 1) * w * p;
            // Draws an 8 px shadow just outside the moving page: right of its right edge when it
            // moves left, left of its left edge when it moves right.
            canvas.drawRect(dx + (dx < 0 ? w : -8), 0, dx + (dx < 0 ? w + 8 : 0), oldPage.getHeight(), shadow);
            canvas.drawBitmap(oldPage, dx, 0, paint);
            // Each frame asks for the next one; because this happens only while p < 1, the redraw
            // loop ends after the first frame drawn at full progress.
            if (listener != null) {
                listener.invalidate();
            }
        }
    }

    public void recycle() {
        if (oldPage != null && !oldPage.isRecycled()) {
            oldPage.recycle();
        }
        // The new page may be the shared capture, which stays alive so later turns can still draw
        // it.
        if (newPage != null && newPage != cachedCapture && !newPage.isRecycled()) {
            newPage.recycle();
        }
        // Clearing both references makes a later draw show only the background.
        oldPage = null;
        newPage = null;
    }

    /**
     * Also drops the listener view, so no later draw can invalidate it.
     */
    public void release() {
        recycle();
        listener = null;
    }
}
