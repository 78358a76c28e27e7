/*
 * Plain holder of the four margins of the reading area, all starting at zero.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Margins of the reading area.
 */
public class WorkAreaSettings {
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
}
