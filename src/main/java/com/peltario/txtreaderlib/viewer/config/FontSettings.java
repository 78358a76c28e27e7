/*
 * Text style fields. copyFrom copies all eight, so a new field must also be added there to be
 * carried over.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Text font: face, size, row gap, colour and rendering options.
 */
public class FontSettings {
    public boolean bold;
    public boolean antiFlicker;
    public boolean shadow;
    public String fontName;
    public int renderQuality;
    public int fontSize = 48;
    public int rowGap = 16;
    public int fontColor = 0xff333333;

    public void copyFrom(FontSettings o) {
        bold = o.bold;
        antiFlicker = o.antiFlicker;
        shadow = o.shadow;
        fontName = o.fontName;
        renderQuality = o.renderQuality;
        fontSize = o.fontSize;
        rowGap = o.rowGap;
        fontColor = o.fontColor;
    }
}
