/*
 * Three plain int colour fields, each with its own fixed default.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Colours of links: normal, inactive, clicked.
 */
public class LinkColors {
    public int textColor = 0xff2060c0;
    public int inactiveColor = 0xff808080;
    public int clickedColor = 0xff802080;
}
