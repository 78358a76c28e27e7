/*
 * Holds a mutable pair of float coordinates in public fields. The constructors, set and copyFrom
 * copy the values in, so a point never shares state with its source.
 */
package com.peltario.txtreaderlib.viewer.geom;

/**
 * Mutable 2-D floating-point point.
 */
public final class FloatPoint {

    public float x;
    public float y;

    public FloatPoint() {
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(FloatPoint src) {
        this.x = src.x;
        this.y = src.y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(FloatPoint src) {
        x = src.x;
        y = src.y;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares with primitive ==, so points match only on exactly equal coordinates; NaN never
        // matches, and 0.0 matches -0.0.
        FloatPoint other = (FloatPoint) obj;
        return other.x == x && other.y == y;
    }

}
