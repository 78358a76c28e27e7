/*
 * Integer rectangle with the same in-place union, intersect, offset and containment rules as
 * FloatRect, including treating all-zero edges as empty. scale multiplies every edge by a single
 * factor with rounding. roundFrom converts a FloatRect into whole-number edges while keeping its
 * size. Because the arithmetic is integer, centers and scaled half-extents are truncated rather
 * than rounded.
 */
package com.peltario.txtreaderlib.viewer.geom;

public final class IntRect implements Cloneable {

    public int left = 0;

    public int right = 0;

    public int top = 0;

    public int bottom = 0;

    public IntRect() {
        reset();
    }

    public IntRect(IntRect r) {
        left = r.left;
        right = r.right;
        top = r.top;
        bottom = r.bottom;

    }

    public IntRect(int left, int top, int right, int bottom) {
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

    public boolean isEmpty() {
        return ((left == 0) && (right == 0) && (top == 0) && (bottom == 0));
    }

    public boolean isValid() {
        return ((left <= right) && (top <= bottom));
    }

    public IntRect union(IntRect rect) {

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
     * For disjoint inputs this returns false and leaves the edges crossed, so check the result
     * before using the rectangle.
     */
    public boolean intersect(IntRect rect) {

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

    public void set(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void copyFrom(IntRect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    /**
     * Integer division truncates, so edges 0 and 5 give a center of 2.
     */
    public int centerX() {
        return (this.right + this.left) / 2;
    }

    public int centerY() {
        return (this.top + this.bottom) / 2;
    }

    public boolean contains(int x, int y) {
        return ((left <= x) && (x <= right) && (top <= y) && (y <= bottom));
    }

    public void offset(final int dx, final int dy) {
        // An all-zero rectangle is never moved.
        if (!isEmpty()) {
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }

    /**
     * Strict mode rejects shared edges, so a rectangle never strictly contains itself.
     */
    public boolean containsRect(IntRect rect, boolean isStrict) {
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

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    /**
     * Each half-extent is truncated on its own, so the size can shrink. For example, (0,0,10,10)
     * at scale 1.5 has half-extent 7 around center 5, giving (-2,-2,12,12): width 14, not 15.
     */
    public void scaleFromCenter(float scaleX, float scaleY) {
        // The horizontal half-extent uses scaleX and the vertical half-extent uses scaleY.
        int scaledWidht = (int)((right - left) * scaleX / 2);
        int scaledHeight = (int)((bottom - top) * scaleY / 2);

        int centerX = (right + left) / 2;
        int centerY = (bottom + top) / 2;

        this.set(centerX-scaledWidht, centerY-scaledHeight,
                centerX+scaledWidht, centerY+scaledHeight);
    }

    /**
     * Adding 0.5 before the int cast rounds halves up when the product is non-negative. For
     * example, edge 3 at scale 1.5 becomes 4.5 + 0.5 = 5.
     */
    public void scale(float scale) {
        float addhalf = 0.5f;
        left = (int)(left*scale + addhalf);
        right = (int)(right*scale + addhalf);
        top = (int)(top*scale + addhalf);
        bottom = (int)(bottom*scale + addhalf);
    }


    /**
     * All fields are primitives, and since the class implements Cloneable the catch branch does
     * not run.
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

        return "(" + Integer.toString(left) + "," + Integer.toString(top) + ")"
                + "  (" + Integer.toString(right) + "," + Integer.toString(bottom) + ")";
    }

    /**
     * Example: left 0.6 and right 10.4 (width 9.8) give left 1 and right 1 + 9.8 = 10.8, which
     * rounds to 11, so the width is 10. Rounding 10.4 directly would give 10 and a width of 9. The
     * rebuilt right and bottom are also written back into rect, so the argument is changed.
     */
    public void roundFrom(FloatRect rect) {
        // right/bottom are rebuilt from the rounded left/top plus the source size
        this.left = Math.round(rect.left);
        this.top =  Math.round(rect.top);
        rect.right = this.left + rect.width();
        rect.bottom = this.top + rect.height();
        this.right = Math.round(rect.right);
        this.bottom = Math.round(rect.bottom);
    }
}
