/*
 * Plain fields; scrollTiming and scrollSpeed start at 5 and scrollMode at 0.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Automatic scrolling: mode, start delay and speed.
 */
public class AutoScrollSettings {
    public int scrollMode;
    public int scrollTiming = 5;
    public int scrollSpeed = 5;
}
