/*
 * Pairs a piece of text with the long offset it came from.
 */
package com.peltario.txtreaderlib.viewer.model;

/**
 * 文字信息
 * @ClassName: OffsetText
 */
public class OffsetText {

    public long offset;
    public String text;

    public OffsetText(long newOffset, String newText) {
        offset = newOffset;
        text = newText;
    }

}
