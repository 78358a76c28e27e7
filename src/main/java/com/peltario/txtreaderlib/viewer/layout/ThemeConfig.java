/*
 * Builds a reading theme from one of nine built-in ids by taking a background drawable and a text
 * color from parallel tables and copying a shared padding into the page margin. The id is stored
 * negated in timestamp, so createFromTimestamp can rebuild a theme from that value. setTextSize
 * rescales the shared paddings, which later applyTheme calls copy into pageMargin.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.geom.IntRect;

/**
 * A reading theme combining text style, background, decorations, layout and page margins. Built-in
 * themes are identified by ids 1 to 9.
 */
public final class ThemeConfig extends PageRenderer implements Cloneable {

    public static final int NO_THEME = 0;
    public static final int FIRST_THEME = 1;
    public static final int MIN_THEME_ID = 1;
    public static final int MAX_THEME_ID = 9;
    public static final int SMALL_FONT_LIMIT = 10;
    public static final int FONT_STEP = 5;
    public static final int DEFAULT_FONT_SIZE = 9;

    /**
     * A drawable id, not one of the ids 1 to 9; isDefaultTheme compares against it.
     */
    private static final int DEFAULT_THEME_ID = R.drawable.theme_5;

    /**
     * This table has nine entries, one for each built-in id.
     */
    private static final int[] THEME_COLORS = new int[]{
            -12830412,
            -11380407,
            -11579569,
            -10988984,
            -12239048,
            -10919062,
            -9436097,
            -7696200,
            -12896205,
    };

    /**
     * Parallel to THEME_COLORS: entry themeId - 1 is the background drawable for that theme.
     */
    private static final int[] THEME_RES_IDS = new int[]{
            R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3,
            R.drawable.theme_4, R.drawable.theme_5, R.drawable.theme_6,
            R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_9
    };

    /**
     * Holds the same drawables, in the same order, as THEME_RES_IDS.
     */
    public static final int[] THEME_THUMB_IDS = new int[]{
            R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3,
            R.drawable.theme_4, R.drawable.theme_5, R.drawable.theme_6,
            R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_9
    };

    /**
     * applyTheme stores the chosen id's demo drawable in themeId, so themeId ends up holding a
     * drawable id.
     */
    public static final int[] THEME_DEMO_IDS = new int[]{
            R.drawable.theme_demo_1, R.drawable.theme_demo_2, R.drawable.theme_demo_3,
            R.drawable.theme_demo_4, R.drawable.theme_demo_5, R.drawable.theme_demo_6,
            R.drawable.theme_demo_7, R.drawable.theme_demo_8, R.drawable.theme_demo_9
    };

    public static final IntRect DEFAULT_PADDING = new IntRect(14, 6, 14, 0);
    /**
     * Both start as copies of DEFAULT_PADDING. Since they are static, a setTextSize call affects
     * every theme applied after it.
     */
    public static final IntRect SCROLL_PADDING = new IntRect(DEFAULT_PADDING);
    public static final IntRect MENU_PADDING = new IntRect(DEFAULT_PADDING);

    public TextStyle2 textStyle = new TextStyle2();
    public ColorValue background = new ColorValue();
    public ColorScheme decorations = new ColorScheme();
    public ChannelUtils layout = new ChannelUtils();
    /**
     * Stays -1 until applyTheme sets it, and then holds the demo drawable of the theme rather than
     * the 1 to 9 id.
     */
    public int themeId = -1;
    public int selectedIndex = -1;
    public IntRect pageMargin = new IntRect(1, 1, 1, 1);
    public long timestamp = 0;

    public ThemeConfig() {
        reset();
    }

    public void reset() {
        textStyle.reset();
        background.reset();
        decorations.applyDefaultPalette();
        layout.reset();
        // Ends with applyTheme(9), so a new ThemeConfig is already theme 9, with timestamp -9.
        applyTheme(9);
    }

    /**
     * Applies no theme: the background becomes the dark default color, while themeId, pageMargin
     * and timestamp keep their values.
     */
    public void resetPartial() {
        textStyle.reset();
        background.setDarkDefault();
        decorations.applyDefaultPalette();
        layout.reset();
    }

    /**
     * Returns null for ids outside 1 to 9.
     */
    public static ThemeConfig createTheme(int themeId) {
        if (themeId >= 1 && themeId <= 9) {
            ThemeConfig theme = new ThemeConfig();
            theme.applyTheme(themeId);
            return theme;
        }
        return null;
    }

    public static void setTextSize(float scale) {
        // Each call starts again from DEFAULT_PADDING, so successive calls do not accumulate their
        // scales.
        SCROLL_PADDING.copyFrom(DEFAULT_PADDING);
        MENU_PADDING.copyFrom(DEFAULT_PADDING);
        SCROLL_PADDING.scale(scale);
        MENU_PADDING.scale(scale);
    }

    public void applyDarkTheme(int imageResId, int textColor) {
        textStyle.color = textColor;
        textStyle.justifyFlag = false;
        background.setResourceId(imageResId);
        pageMargin.copyFrom(SCROLL_PADDING);
    }

    public void applyLightTheme(int color, int textColor) {
        textStyle.color = textColor;
        background.setColor(color);
        pageMargin.copyFrom(MENU_PADDING);
    }

    public void applyTheme(int themeId) {
        if (themeId >= MIN_THEME_ID && themeId <= MAX_THEME_ID) {
            if (themeId >= FIRST_THEME && themeId < 10) {
                // For an id from 1 to 9 this branch runs, e.g. id 3 takes THEME_RES_IDS[2] as
                // background and THEME_COLORS[2] as text color.
                applyDarkTheme(THEME_RES_IDS[themeId - 1], THEME_COLORS[themeId - 1]);
                setThemeId(THEME_DEMO_IDS[themeId - 1]);
            } else {
                applyLightTheme(THEME_RES_IDS[themeId - 1], THEME_COLORS[themeId - 1]);
            }
        }
        // Written even for an out-of-range id, which changes nothing else; e.g. id 0 only sets
        // timestamp to 0.
        timestamp = (long) (-themeId);
    }

    /**
     * E.g. timestamp -4 applies theme 4. A positive timestamp yields a negative id, which only
     * sets timestamp, so the theme-9 look from the constructor remains.
     */
    public static ThemeConfig createFromTimestamp(long timestamp) {
        ThemeConfig theme = new ThemeConfig();
        theme.applyTheme((int) (-timestamp));
        return theme;
    }

    public boolean hasTimestamp() {
        // Values applyTheme writes for ids 1 to 9 are negative, so such themes report false.
        return timestamp > 0;
    }

    @Override
    public Object clone() {
        ThemeConfig config;
        try {
            // Each nested object is replaced by its own clone, so assigning through the copy's
            // nested fields does not reach this theme's objects.
            config = (ThemeConfig) super.clone();
            config.textStyle = (TextStyle2) textStyle.clone();
            config.background = (ColorValue) background.clone();
            config.decorations = (ColorScheme) decorations.clone();
            config.layout = (ChannelUtils) layout.clone();
            config.pageMargin = (IntRect) pageMargin.clone();
            config.timestamp = timestamp;
        } catch (CloneNotSupportedException e) {
            config = null;
        }
        return config;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public static int getThemeCount() {
        return THEME_RES_IDS.length;
    }

    public boolean isThemeSet() {
        return themeId > 0;
    }

    public static boolean isDefaultTheme(int themeId) {
        return themeId == DEFAULT_THEME_ID;
    }
}
