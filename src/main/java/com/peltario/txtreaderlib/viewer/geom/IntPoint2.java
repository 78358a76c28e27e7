/*
 * A plain mutable pair of int coordinates, with a copy constructor.
 */
package com.peltario.txtreaderlib.viewer.geom;

public final class IntPoint2 {

    public int x = 0;
    public int y = 0;

    public IntPoint2() {
    }

    public IntPoint2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public IntPoint2(IntPoint2 p) {
        x = p.x;
        y = p.y;
    }

}
