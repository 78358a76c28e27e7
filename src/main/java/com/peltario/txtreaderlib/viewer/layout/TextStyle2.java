/*
 * Describes text appearance: font path, size, color, leading, indent and style flags. reset fills
 * in defaults, with the size converted from 18 dp through DisplayUtils. The comparison methods
 * each check a different set of fields, so equals and differsFrom can both report a difference, or
 * both report none, for the same pair.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.util.DisplayUtils;

public final class TextStyle2 implements Cloneable {

    public static final int ALIGN_0 = 0;
    public static final int ALIGN_1 = 1;
    public static final int ALIGN_2 = 2;

    public String fontPath;
    public int textSize;
    public int color;
    public int defaultSize;
    public int leading;
    public int indent;
    public boolean shadowFlag;
    public boolean spacedFlag;
    public boolean italicFlag;
    public boolean boldFlag;
    public boolean justifyFlag;

    public TextStyle2() {
        reset();
    }

    public void copyFrom(TextStyle2 style) {
        // A null source leaves every field unchanged.
        if (style == null) {
            return;
        }
        color = style.color;
        textSize = style.textSize;
        fontPath = style.fontPath;
        defaultSize = style.defaultSize;
        leading = style.leading;
        boldFlag = style.boldFlag;
        italicFlag = style.italicFlag;
        spacedFlag = style.spacedFlag;
        shadowFlag = style.shadowFlag;
        justifyFlag = style.justifyFlag;
        indent = style.indent;
    }

    public void reset() {
        fontPath = "";
        // textSize holds the dp-converted value, while defaultSize keeps the plain number 18.
        textSize = DisplayUtils.dpToPx(18.0F);
        color = 0xFF404040;
        defaultSize = 18;
        leading = 24;
        shadowFlag = false;
        spacedFlag = false;
        italicFlag = false;
        boldFlag = false;
        justifyFlag = false;
        indent = 2;
    }

    public int getSpacedSize() {
        int size = textSize;
        // Spacing adds one to the size, e.g. 24 becomes 25.
        if (spacedFlag) {
            size += 1;
        }
        return size;
    }

    public int getLineHeight() {
        // E.g. textSize 36 with the default leading 24 gives 60.
        return textSize + leading;
    }

    public boolean differsFrom(TextStyle2 style) {
        // Reports a change only when size, leading, font path or spacing differ; color, indent,
        // bold, italic, shadow and justify are not checked.
        return textSize != style.textSize || leading != style.leading || fontPath != style.fontPath || spacedFlag != style.spacedFlag;
    }

    public boolean usesBuiltInFont() {
        return fontPath == null || !fontPath.startsWith("file://");
    }

    public void setSize(int size) {
        // Clamps to the range 8 to 60, e.g. 5 becomes 8 and 72 becomes 60.
        if (size < 8) {
            size = 8;
        }
        if (size > 60) {
            size = 60;
        }
        textSize = size;
    }

    @Override
    public boolean equals(Object o) {
        // Compares size, font path, italic, indent, spacing and bold; color, leading, defaultSize,
        // shadow and justify are not considered.
        TextStyle2 other = (TextStyle2) o;
        if (textSize != other.textSize) {
            return false;
        }
        if (fontPath != other.fontPath) {
            return false;
        }
        if (italicFlag != other.italicFlag) {
            return false;
        }
        if (indent != other.indent) {
            return false;
        }
        if (spacedFlag != other.spacedFlag) {
            return false;
        }
        return boldFlag == other.boldFlag;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
