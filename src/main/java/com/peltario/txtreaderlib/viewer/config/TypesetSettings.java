/*
 * Plain holder of text layout flags and modes; indenting and word breaking start on, every other
 * field off or zero.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Line and paragraph layout of text.
 */
public class TypesetSettings {
    public boolean indent = true;
    public int zipBlank;
    public boolean wordBreak = true;
    public boolean combineBreakLine;
    public boolean verticalMode;
    public int chineseConvertMode;
}
