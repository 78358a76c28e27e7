package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.viewer.geom.IntRect;

/**
 * Tracks the view rectangle and per-edge margin offsets.
 *
 * Margins inset the content area from the view rectangle.
 */
public final class PageMargins implements Cloneable {

    public static final int ZONE_NONE = 0;
    public static final int ZONE_LEFT = 1;
    public static final int ZONE_CENTER = 2;
    public static final int ZONE_RIGHT = 3;

    public static final int ANCHOR_START = 1;
    public static final int ANCHOR_END = 3;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;

    /** View rectangle. */
    public IntRect rect;

    public int left;
    public int right;

    public int top;
    public int bottom;

    /** Cached content rectangle (view rect inset by the margins). */
    private IntRect cachedRect;

    boolean enabled;

    /** Default constructor; view rect 320x480 with default margins. */
    public PageMargins() {
        this.rect = new IntRect();
        this.cachedRect = new IntRect();
        reset();
    }

    /** Copy constructor. */
    public PageMargins(PageMargins src) {
        this.rect = new IntRect();
        this.cachedRect = new IntRect();
        reset();
        // The source rect is copied by value, so the new object does not share the source's rect.
        this.rect.set(src.rect.left, src.rect.top, src.rect.right, src.rect.bottom);
        this.left = src.left;
        this.right = src.right;
        this.top = src.top;
        this.bottom = src.bottom;
        this.enabled = src.enabled;
    }

    public void reset() {
        rect.set(0, 0, 320, 480);
        // This first assignment is overwritten by the next two lines.
        bottom = left = right = top = 1;
        // The density conversion is done by toPixels; top and bottom use 12, left and right use
        // 10.
        bottom = top = ByteArrayUtils.toPixels(12.0f);
        right = left = ByteArrayUtils.toPixels(10.0f);
        enabled = true;
    }

    public int getWidth() {
        return rect.width();
    }

    public int getHeight() {
        return rect.height();
    }

    /** Returns the content rect (view rect inset by all margins). */
    public IntRect contentRect() {
        // Each margin insets its own edge: left the left edge, top the top edge, right the right
        // edge and bottom the bottom edge.
        cachedRect.set(rect.left + left, rect.top + top,
                rect.right - right, rect.bottom - bottom);
        return cachedRect;
    }

    /** Returns left + right. */
    public int horizontalMargin() {
        return left + right;
    }

    /** Returns top + bottom. */
    public int verticalMargin() {
        return top + bottom;
    }

    // --- Comparison ---

    public boolean differsFrom(PageMargins other) {
        // Compares margins and rect only; enabled is ignored.
        return top != other.top || bottom != other.bottom
                || left != other.left || right != other.right
                || rect.left != other.rect.left || rect.right != other.rect.right
                || rect.top != other.rect.top || rect.bottom != other.rect.bottom;
    }

    // --- Zone detection ---

    /**
     * Returns the horizontal zone of x coordinate (1 = left, 2 = middle,
     * 3 = right), or 0 if outside the view rect.
     */
    public int horizontalZone(int x) {
        int zone = 0;
        // The view's own left edge is outside (zone 0), while the right edge itself is still zone
        // 3.
        if (x > rect.left) {
            // With width 320 from x 0, zone 1 covers up to 112, zone 2 up to 208 and zone 3 up to
            // 320.
            if (x <= rect.left + (float) getWidth() * 0.35f) {
                zone = 1;
            }
            else if (x <= ((float) getWidth() * 0.65f + rect.left)) {
                zone = 2;
            }
            else if (x <= rect.right) {
                zone = 3;
            }
        }
        return zone;
    }

    /** Returns the vertical zone (1 = top, 2 = middle, 3 = bottom), or 0 if outside. */
    public int verticalZone(int y) {
        int zone = 0;
        if (y > rect.top) {
            if (y <= rect.top + (float) getHeight() * 0.35f) {
                zone = 1;
            }
            else if (y <= ((float) getHeight() * 0.65f + rect.top)) {
                zone = 2;
            }
            else if (y <= rect.bottom) {
                zone = 3;
            }
        }
        return zone;
    }

    public boolean isInZone(int x, int y) {
        return horizontalZone(x) != 0 && verticalZone(y) != 0;
    }

    /**
     * Computes the direction of a drag between two points.
     *
     * @param startX drag start x
     * @param startY drag start y
     * @param endX drag end x
     * @param endY drag end y
     * @return 1 or 2 for a horizontal move, 3 or 4 for a vertical move, else 0
     */
    public int zoneChange(int startX, int startY, int endX, int endY) {
        int orientation = 0;

        int startXZone = horizontalZone(startX);
        int endXZone = horizontalZone(endX);
        int startYZone = verticalZone(startY);
        int endYZone = verticalZone(endY);
        if (startXZone != 0 && endXZone != 0
                && startYZone != 0 && endYZone != 0) {
            // A move that changes both the column and the row zone is neither horizontal nor
            // vertical and returns 0.
            if (startXZone != endXZone) {
                if (startYZone == endYZone) {
                    // Returns 1 for a rightward move and 2 for a leftward one; for vertical moves
                    // 3 means downward and 4 upward.
                    orientation = startXZone < endXZone ? 1 : 2;
                }
            }
            else if (startYZone != endYZone) {
                orientation = startYZone < endYZone ? 3 : 4;
            }
        }

        return orientation;
    }

    @Override
    public Object clone() {
        try {
            PageMargins cloned = (PageMargins) super.clone();
            // Rect is deep-copied, but cachedRect stays shared with the source, so contentRect on
            // either object overwrites the other's result.
            cloned.rect = (IntRect) rect.clone();
            return cloned;
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
