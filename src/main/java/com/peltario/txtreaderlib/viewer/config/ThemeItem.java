/*
 * A theme owns one instance of each style group. applyPreset changes only id, the background
 * colour and image fields, and the font colour. It leaves name, font size, link and selection
 * colours and screenLight untouched.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * A reading theme: background, font, link and selection colours and screen light. Built-in presets
 * are found by id (byId) and copied into a theme with applyPreset.
 */
public class ThemeItem {

    public long id;
    public String name;
    public BackgroundSettings background = new BackgroundSettings();
    public FontSettings textStyle = new FontSettings();
    public LinkColors linkColors = new LinkColors();
    public SelectionColors selectionColors = new SelectionColors();
    public int screenLight = -1;

    /**
     * Ten rows, each a background colour and a text colour; a row's index is its preset id.
     */
    private static final int[][] PRESETS = {
            // background, text colour
            {0xfff5efe0, 0xff333333},
            {0xffffffff, 0xff222222},
            {0xffe6f0e6, 0xff2b3b2b},
            {0xffe9e0c9, 0xff3b3024},
            {0xffdde6ef, 0xff263240},
            {0xfff2e2e2, 0xff402626},
            {0xffd9d9d9, 0xff202020},
            {0xff2d2d2d, 0xffa0a0a0},
            {0xff1a1f26, 0xff8a96a3},
            {0xff000000, 0xff707070},
    };

    public static ThemeItem byId(long id) {
        // Ids outside 0..9 give null; a valid id gives a new item each call, so no preset object
        // is shared.
        if (id < 0 || id >= PRESETS.length) {
            return null;
        }
        ThemeItem item = new ThemeItem();
        item.applyPreset((int) id);
        return item;
    }

    /** Copies preset number index (0..9, 7 and up dark) into this theme. */
    public void applyPreset(int index) {
        if (index < 0 || index >= PRESETS.length) {
            // An out-of-range index leaves the theme unchanged, id included.
            return;
        }
        id = index;
        background.useImage = false;
        background.imagePath = null;
        background.color = PRESETS[index][0];
        textStyle.fontColor = PRESETS[index][1];
    }
}
