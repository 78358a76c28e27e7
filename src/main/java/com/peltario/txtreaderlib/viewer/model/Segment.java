/*
 * Marks an enabled flag over a start and end position.
 */
package com.peltario.txtreaderlib.viewer.model;

public class Segment {

    /**
     * Shared instance whose fields are public and mutable, so changing it affects every user of
     * EMPTY.
     */
    public static final Segment EMPTY = new Segment(false, 0, 0);

    /**
     * 开关
     */
    public boolean enabled;
    /**
     * 起始位置
     */
    public long start;
    /**
     * 结束位置
     */
    public long end;

    public Segment(boolean enabled_, long start_, long end_) {
        enabled = enabled_;
        start = start_;
        end = end_;
    }

    public Segment(boolean enabled_) {
        this(enabled_, 0, 0);
    }

    public Segment() {
        this(false, 0, 0);
    }


}
