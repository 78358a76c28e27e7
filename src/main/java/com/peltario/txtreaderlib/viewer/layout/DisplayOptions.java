package com.peltario.txtreaderlib.viewer.layout;

/**
 * Display toggles plus a scroll style, which reset sets to SCROLL_MODE_0.
 */
public final class DisplayOptions implements Cloneable {

    public static final int SCROLL_MODE_0 = 0;
    public static final int SCROLL_MODE_1 = 1;
    public static final int SCROLL_MODE_2 = 2;

    public boolean enabled;
    public int style;
    public boolean showFooter;
    public boolean fullScreen;
    public boolean autoScroll;
    public int scrollSpeed;
    /** Paragraph starts are indented. */
    public boolean active;
    /** Line breaks in the text end paragraphs. */
    public boolean allowNewline;
    /** Lines may break before characters that allow it. */
    public boolean allowBreak;
    /** Words of one script are kept together across a line end. */
    public boolean breakWords;
    /** Blank lines: 0 dropped, 1 one blank line after every paragraph, negative kept as in the text. */
    public int mode;
    /** Leading blanks of a line are dropped. */
    public boolean trimBlanks;
    /** Wrapped lines skip the first-line indent. */
    public boolean skipWrapIndent;
    /** Chinese conversion on drawing: 0 none, 1 to traditional, 2 to simplified. */
    public int convertMode;
    public boolean verticalText;

    public DisplayOptions() {
        reset();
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

    public void reset() {
        enabled = true;
        style = SCROLL_MODE_0;
        showFooter = true;
        fullScreen = false;
        autoScroll = false;
        scrollSpeed = 0;
        active = true;
        allowNewline = true;
        allowBreak = true;
        breakWords = true;
        mode = 0;
        trimBlanks = true;
        skipWrapIndent = false;
        convertMode = 0;
        verticalText = false;
    }
}
