package com.peltario.txtreaderlib.widget;

/**
 * Colours of the reader widgets that follow the reading theme; the screen sets them from its
 * resources when the theme is applied.
 */
public class ReaderColors {
    /** Text colour of the widgets on a dark (night) page. */
    public static int darkColor = 0xff8a8a8a;
    /** Text colour of the widgets on a light page. */
    public static int lightColor = 0xff333333;
}
