/*
 * Keeps the state of one horizontal page drag and draws it. The caller passes the press to hitTest
 * and reset, finger moves to update and the lift to finish. drawTo then paints the new page and
 * shifts the old page over it by the current offset. drawTo also advances the settle animation
 * after release and ends it in STATE_TURNED or STATE_CANCELLED. Because of that, the caller must
 * keep redrawing until one of those states is reached. The touch coordinates, the offset and the
 * settle endpoints are shared between these calls, and activate or release end a drag at any
 * point.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * The state of a page dragged by the finger, and its drawing: the old page follows the finger over
 * the new one; on release it slides off (turn) or back (cancel).
 * States: 0 idle, 2 pressed, 3 dragging, 4 released without a drag (a tap), 6 settling after
 * release, 1 turned (settled off the page), 5 cancelled (settled back).
 */
public class DragHandler {
    public static final int STATE_IDLE = 0;
    public static final int STATE_TURNED = 1;
    public static final int STATE_PRESSED = 2;
    public static final int STATE_DRAGGING = 3;
    public static final int STATE_TAP = 4;
    public static final int STATE_CANCELLED = 5;
    public static final int STATE_SETTLING = 6;

    /**
     * Length of the settle slide after release; drawTo maps elapsed time onto it.
     */
    private static final long SETTLE_MILLIS = 200L;

    private int state = STATE_IDLE;
    private int direction;
    private float downX;
    private float downY;
    /**
     * Horizontal shift of the old page in pixels: negative when it moves left (forward), positive
     * when it moves right (back), 0 at rest.
     */
    private float offset;
    private float settleFrom;
    private float settleTo;
    private long settleStart;
    private boolean turn;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadow = new Paint();

    public DragHandler() {
        // Translucent black for the 8 px shadow strip drawn beside the old page's moving edge.
        shadow.setColor(0x40000000);
    }

    public void init() {
        state = STATE_IDLE;
        direction = 0;
        offset = 0;
    }

    /** Keeps the touch point; true when it is inside the page. */
    public boolean hitTest(float x, float y, int width, int height) {
        downX = x;
        downY = y;
        // Half-open bounds: x == width or y == height counts as outside. The touch point is stored
        // even when the result is false.
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    /**
     * Starts a new press: only STATE_PRESSED lets update begin a drag or lets finish report a tap.
     */
    public void reset() {
        state = STATE_PRESSED;
        direction = 0;
        offset = 0;
    }

    /** A long press took over the touch: no page drag. */
    public void activate() {
        state = STATE_IDLE;
    }

    public void update(float x, float y, int width, int height) {
        float dx = x - downX;
        // A drag starts only when horizontal travel exceeds CLICK_SLOP and is at least the
        // vertical travel. A leftward drag gives direction 1 (next), a rightward one -1
        // (previous); the direction is fixed for the rest of the drag.
        if (state == STATE_PRESSED && Math.abs(dx) > ReaderConstants.CLICK_SLOP && Math.abs(dx) >= Math.abs(y - downY)) {
            state = STATE_DRAGGING;
            direction = dx < 0 ? 1 : -1;
        }
        if (state == STATE_DRAGGING) {
            // the old page moves with the finger, only in the drag's direction
            offset = direction > 0 ? Math.min(0, dx) : Math.max(0, dx);
        }
    }

    public void finish(float x, float y, int width, int height) {
        // A press that never became a drag ends as a tap and leaves the page where it is.
        if (state == STATE_PRESSED) {
            state = STATE_TAP;
        } else if (state == STATE_DRAGGING) {
            // Takes the lift position as the last move, so the final offset counts toward the turn
            // decision.
            update(x, y, width, height);
            // The page turns when it moved more than a sixth of the width. Example: width 1080
            // gives a threshold of 180; an offset of -200 turns and sets settleTo to -1 × 1080 =
            // -1080, while -150 slides back to 0.
            turn = Math.abs(offset) > width / 6f;
            settleFrom = offset;
            settleTo = turn ? -direction * (float) width : 0f;
            settleStart = SystemClock.uptimeMillis();
            state = STATE_SETTLING;
        } else if (state != STATE_SETTLING) {
            state = STATE_TURNED;
        }
    }

    public int getState() {
        return state;
    }

    /** -1 back to the previous page, 1 on to the next, 0 none. */
    public int getDirection() {
        return direction;
    }

    /** Draws the drag: the new page under the old one shifted by the drag offset. */
    public void drawTo(Canvas canvas, Bitmap oldPage, Bitmap newPage, int width, int height) {
        if (canvas == null) {
            return;
        }
        if (state == STATE_SETTLING) {
            // Elapsed time as a fraction of SETTLE_MILLIS, capped at 1. Example: 100 ms after
            // release p = 0.5, so the offset is halfway between settleFrom and settleTo.
            float p = Math.min(1f, (SystemClock.uptimeMillis() - settleStart) / (float) SETTLE_MILLIS);
            offset = settleFrom + (settleTo - settleFrom) * p;
            if (p >= 1f) {
                state = turn ? STATE_TURNED : STATE_CANCELLED;
            }
        }
        if (newPage != null && !newPage.isRecycled()) {
            canvas.drawBitmap(newPage, 0, 0, paint);
        }
        // Once turned, the old page is not drawn and only the new page shows; when cancelled it is
        // drawn at offset 0, covering the new page.
        if (oldPage != null && !oldPage.isRecycled() && (state != STATE_TURNED)) {
            // When the page moves left, its right edge is at offset + width and the shadow falls
            // just right of it. When it moves right, its left edge is at offset and the shadow
            // falls just left of it.
            float edge = offset < 0 ? offset + width : offset;
            canvas.drawRect(edge - (offset < 0 ? 0 : 8), 0, edge + (offset < 0 ? 8 : 0), height, shadow);
            canvas.drawBitmap(oldPage, offset, 0, paint);
        }
    }

    /**
     * Clears the drag so the next drawTo shows the old page unshifted, unless a new reset starts
     * another press.
     */
    public void release() {
        state = STATE_IDLE;
        direction = 0;
        offset = 0;
    }
}
