/*
 * Holds an axis-aligned rectangle in float coordinates as four public, mutable edges. The union,
 * intersect, offset and scaleFromCenter operations all change this instance in place. A rectangle
 * whose four edges are all zero counts as empty: union replaces it outright and offset leaves it
 * alone. This lets callers grow a bounding box from reset() without handling the first input
 * separately.
 */
package com.peltario.txtreaderlib.viewer.geom;

final public class FloatRect implements Cloneable {

    public float left = 0;

    public float right = 0;

    public float top = 0;

    public float bottom = 0;

    public FloatRect() {
        reset();
    }

    public FloatRect(FloatRect r) {
        left = r.left;
        right = r.right;
        top = r.top;
        bottom = r.bottom;

    }

    public FloatRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public void reset() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    /**
     * Empty means all four edges are exactly zero, not zero area: (5,5,5,5) has no area but is not
     * empty.
     */
    public boolean isEmpty() {
        return ((left == 0) && (right == 0) && (top == 0) && (bottom == 0));
    }

    /**
     * A rectangle with zero width or height is still valid; only crossed edges fail.
     */
    public boolean isValid() {
        return ((left <= right) && (top <= bottom));
    }

    /**
     * Example: (0,0,10,10) united with (5,5,20,8) moves right out to 20 and gives (0,0,20,10); the
     * same call on an empty rectangle gives (5,5,20,8). It returns this, so calls can be chained.
     */
    public FloatRect union(FloatRect rect) {

        if (isEmpty()){
            copyFrom(rect);
        } else {
            if (rect.left < this.left) {
                this.left = rect.left;
            }
            if (rect.right > this.right) {
                this.right = rect.right;
            }
            if (rect.top < this.top) {
                this.top = rect.top;
            }
            if (rect.bottom > this.bottom) {
                this.bottom = rect.bottom;
            }
        }

        return this;
    }

    /**
     * For disjoint inputs the edges are left crossed. For example, (0,0,10,10) with (20,0,30,10)
     * gives left 20 and right 10, and the call returns false.
     */
    public boolean intersect(FloatRect rect) {

        if (rect.left > this.left) {
            this.left = rect.left;
        }
        if (rect.right < this.right) {
            this.right = rect.right;
        }
        if (rect.top > this.top) {
            this.top = rect.top;
        }
        if (rect.bottom < this.bottom) {
            this.bottom = rect.bottom;
        }

        return isValid();
    }

    public void set(final float left, final float top, final float right, final float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void copyFrom(FloatRect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    public float centerX() {
        return (this.right + this.left) / 2;
    }

    public float centerY() {
        return (this.top + this.bottom) / 2;
    }

    public boolean contains(float x, float y) {
        return ((left <= x) && (x <= right) && (top <= y) && (y <= bottom));
    }

    public void offset(final float dx, final float dy) {
        // An all-zero rectangle is never moved, so offsetting an empty rectangle has no effect.
        if (!isEmpty()) {
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }

    /**
     * Strict mode needs every edge of rect to lie strictly inside this one, so a rectangle never
     * strictly contains itself; non-strict mode accepts equal edges.
     */
    public boolean containsRect(FloatRect rect, boolean isStrict) {
        boolean isContained = true;
        if (isStrict) {
            isContained = (left < rect.left) && (rect.left < right)
                    && (left < rect.right) && (rect.right < right) && (top < rect.top)
                    && (rect.top < bottom) && (top < rect.bottom)
                    && (rect.bottom < bottom);
        } else {
            isContained = (left <= rect.left) && (rect.left <= right)
                    && (left <= rect.right) && (rect.right <= right) && (top <= rect.top)
                    && (rect.top <= bottom) && (top <= rect.bottom)
                    && (rect.bottom <= bottom);
        }
        return isContained;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    /**
     * Example: (0,0,10,4) with scaleX 2 and scaleY 0.5 has half-extents 10 and 1 around the center
     * (5,2), giving (-5,1,15,3).
     */
    public void scaleFromCenter(float scaleX, float scaleY) {
        // The horizontal half-extent uses scaleX and the vertical half-extent uses scaleY.
        float scaledWidht = (right - left) * scaleX / 2;
        float scaledHeight = (bottom - top) * scaleY / 2;

        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;

        this.set(centerX-scaledWidht, centerY-scaledHeight,
                centerX+scaledWidht, centerY+scaledHeight);
    }

    /**
     * The four fields are primitives, so the shallow copy is independent of the source. Because
     * the class implements Cloneable, the catch branch does not run.
     */
    @Override
    public Object clone() {

        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

    @Override
    public String toString() {

        return "(" + Float.toString(left) + "," + Float.toString(top) + ")"
            + "  (" + Float.toString(right) + "," + Float.toString(bottom) + ")";
    }
}
