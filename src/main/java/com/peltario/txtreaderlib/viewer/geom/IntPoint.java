/*
 * Holds a mutable pair of int coordinates in public fields. The constructors, set and copyFrom
 * copy the values rather than keeping the source object.
 */
package com.peltario.txtreaderlib.viewer.geom;

/**
 * Mutable 2-D integer point (pixel coordinate).
 */
public final class IntPoint {

    public int x;
    public int y;

    public IntPoint() {
    }

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public IntPoint(IntPoint src) {
        this.x = src.x;
        this.y = src.y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(IntPoint src) {
        x = src.x;
        y = src.y;
    }

    @Override
    public boolean equals(Object obj) {
        IntPoint other = (IntPoint) obj;
        // Equal only when both coordinates match exactly.
        return other.x == x && other.y == y;
    }

    @Override
    public String toString() {
        // Formats as "(x,y)" with no space: x=3, y=-4 gives "(3,-4)".
        return "(" + Integer.toString(x) + "," + Integer.toString(y) + ")";
    }

}
