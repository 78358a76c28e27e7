package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.viewer.geom.IntRect;

/**
 * View state model.
 *
 * This class holds a collection of configuration objects
 * that define how the viewer lays out and renders content.
 */
public final class ViewState implements Cloneable {

    public PanSettings pageLayout;
    public PageMargins margins;
    public ReadingStatus spacing;
    public StyleSet textStyle;
    public PageState selection;
    public DisplayOptions cursor;
    public ToolbarItems scroll;

    public PageRenderer paint;
    public ThemeConfig settings;
    public ThemeConfig landscapeSettings; // created from preset 9
    public ThemeConfig portraitSettings;  // created from preset 5
    public GridLayout colors;
    public Bookmarks bookmarks;
    public Highlight highlight;
    public PageRenderer scale;
    public ThemeConfig pageSettings;

    public PageSize pageSize;
    public PageCache cache;
    public FlagSet theme;
    public OfflineState animation;

    public ThemeConfig savedTheme;
    public AppState appState;
    public WebOptions webOptions;
    public Switch chapterTip;
    public Switch pageOptions;
    public ImageOptions imageOptions;
    public LayoutTask layoutTask;
    public ScreenOptions options;
    public AutoPage autoPage;
    public FileShell shell;

    /**
     * Every part is created here, so no field is null after construction.
     */
    public ViewState() {
        pageLayout = new PanSettings();
        margins = new PageMargins();
        spacing = new ReadingStatus();
        textStyle = new StyleSet();
        selection = new PageState();
        cursor = new DisplayOptions();
        scroll = new ToolbarItems();
        paint = new PageRenderer();
        highlight = new Highlight();
        settings = new ThemeConfig();
        landscapeSettings = ThemeConfig.createTheme(9);
        portraitSettings = ThemeConfig.createTheme(5);
        colors = new GridLayout();
        bookmarks = new Bookmarks();
        scale = new PageRenderer();
        pageSettings = new ThemeConfig();
        pageSize = new PageSize();
        cache = new PageCache();
        theme = new FlagSet();
        animation = new OfflineState();
        savedTheme = ThemeConfig.createTheme(5);
        appState = new AppState();
        webOptions = new WebOptions();
        chapterTip = new Switch();
        pageOptions = new Switch();
        imageOptions = new ImageOptions();
        layoutTask = new LayoutTask();
        options = new ScreenOptions();
        autoPage = new AutoPage();
        shell = new FileShell();

        // The constructor uses resetPartial on pageSettings, while scaleBy leaves pageSettings
        // with the same call, so both paths start from the same partial state.
        pageSettings.resetPartial();
        scale.clear();
    }

    /**
     * Resets all parts to their defaults and then applies {@code zoom}.
     */
    public void scaleBy(float zoom) {
        // The resets must all run before applyScale, which multiplies the freshly reset spacing
        // values; scaling values left from an earlier zoom would compound the factor.
        pageLayout.reset();
        margins.reset();
        spacing.reset();
        textStyle.resetDefaults();
        selection.reset();
        cursor.reset();
        scroll.reset();
        paint.reset();
        highlight.reset();
        settings.reset();
        // The two orientation themes are re-applied from the same presets the constructor used, 9
        // and 5, instead of being reset to plain defaults.
        landscapeSettings.applyTheme(9);
        portraitSettings.applyTheme(5);
        colors.reset();
        bookmarks.reset();
        scale.clear();
        pageSettings.resetPartial();
        pageSize.reset();
        cache.reset();
        applyScale(zoom);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Default values.
     */
    public static class Defaults {
        public static final int DEFAULT_MODE = 2;
        public static final int MAX_ITEMS = 100;
        public static final float MIN_SCALE = 0.2f;
        public static final float MAX_SCALE = 5.0f;
        public static int PADDING = 10;
        public static int MAX_WIDTH = 80;
        public static int DEFAULT_COUNT = 2;
        /** Text size limits (px) of the font-size drag. */
        public static int MIN_TEXT_SIZE = 12;
        public static int MAX_TEXT_SIZE = 96;
    }

    /**
     * Scales the text metrics and spacing by {@code zoom} and copies the
     * margins from the current settings.
     *
     * @param zoom zoom factor
     */
    public void applyScale(float zoom) {
        // The static text size is set before settings.reset, so the reset may already see the new
        // zoom.
        ThemeConfig.setTextSize(zoom);

        // Settings are reset before scaling so the factor applies to default metrics and repeated
        // calls do not compound.
        settings.reset();

        // Scale the text metrics of the base settings
        settings.textStyle.textSize = (int) (settings.textStyle.textSize * zoom + 0.5f);
        settings.textStyle.defaultSize = (int) (settings.textStyle.defaultSize * zoom + 0.5f);
        settings.textStyle.leading = (int) (settings.textStyle.leading * zoom + 0.5f);

        // The spacing values are not reset here, so calling applyScale on its own multiplies them
        // again; scaleBy resets them first.
        spacing.pageNumber = (int) (spacing.pageNumber * zoom + 0.5f);
        spacing.lineSpacing = (int) (spacing.lineSpacing * zoom + 0.5f);

        // The margins are copied after the reset, so applyScale always replaces any margins set
        // earlier with those of the default settings.
        margins.top = settings.pageMargin.top;
        margins.bottom = settings.pageMargin.bottom;
        margins.left = settings.pageMargin.left;
        margins.right = settings.pageMargin.right;
    }

    /**
     * Sets the view rectangle (in screen pixels).
     */
    public void setRect(IntRect rect) {
        margins.rect = rect;
    }

    /**
     * Sets the view rectangle from x, y, width, height.
     */
    public void setBounds(int x, int y, int w, int h) {
        // This writes into the existing rect object in place, so any caller holding it from
        // setRect sees the change.
        margins.rect.set(x, y, x + w, y + h);
    }

    /**
     * Measures the usable text area of the content rect.
     *
     * @param out output array of length 2: [0] = width rounded down to whole
     *            character cells, [1] = number of lines
     */
    public void measurePage(int[] out) {
        TextStyle2 ts = settings.textStyle;
        IntRect rect = getContentRect(false);
        // Integer division first drops any partial cell, e.g. width 305 with a cell size of 20
        // gives 15 * 20 = 300.
        int width = rect.width() / ts.getSpacedSize() * ts.getSpacedSize();
        // One leading is added because the last line needs no gap below it, e.g. (600 + 4) / 24 =
        // 25 lines when the line height is 24.
        int height = (rect.height() + ts.leading) / ts.getLineHeight();
        out[0] = width;
        out[1] = height;
    }

    /**
     * Returns a clone of the current settings with the current margins
     * copied into it.
     *
     * @return a clone of the settings
     */
    public ThemeConfig copySettings() {
        // The margins are written only into the clone, so the current settings object keeps its
        // own pageMargin.
        ThemeConfig copy = (ThemeConfig) settings.clone();

        copy.pageMargin.top = margins.top;
        copy.pageMargin.bottom = margins.bottom;
        copy.pageMargin.left = margins.left;
        copy.pageMargin.right = margins.right;

        return copy;
    }

    /**
     * Replaces the current settings with a new {@link ThemeConfig}.
     *
     * <p>If {@code preserveDpi} is {@code false} four text metric fields
     * of the new settings are overwritten with the current ones.
     *
     * @param settings     new settings to apply; null is silently ignored
     * @param preserveDpi  if false, keep the current text metrics unchanged
     */
    public void setSettings(ThemeConfig settings, boolean preserveDpi) {
        if (settings != null) {
            if (!preserveDpi) {
                // Font path is copied as well as the three sizes, so with preserveDpi false the
                // caller's font choice is dropped.
                settings.textStyle.textSize = this.settings.textStyle.textSize;
                settings.textStyle.defaultSize = this.settings.textStyle.defaultSize;
                settings.textStyle.leading = this.settings.textStyle.leading;
                settings.textStyle.fontPath = this.settings.textStyle.fontPath;
            }
            this.settings = settings;

            // The new settings' page margins replace the live margins in both branches.
            margins.top = settings.pageMargin.top;
            margins.bottom = settings.pageMargin.bottom;
            margins.left = settings.pageMargin.left;
            margins.right = settings.pageMargin.right;
        }
    }

    /**
     * Copies selected values from {@code other} into this state.
     *
     * @param other the source state
     * @return {@code true} if the text style, margins, spacing or pan settings
     *         differed before the copy
     */
    public boolean mergeFrom(ViewState other) {
        // The differences are computed before any copy, since after copying the comparison would
        // always report no change.
        boolean layoutChanged = pageLayout.differsFrom(other.pageLayout);

        // The leading false only aligns the || chain; the result is true if any one part differs.
        boolean changed = false
                || settings.textStyle.differsFrom(other.settings.textStyle)
                || margins.differsFrom(other.margins)
                || spacing.isPageChanged(other.spacing)
                || layoutChanged;

        // copy field values (no object reference swap)
        settings.textStyle.copyFrom(other.settings.textStyle);
        settings.background.copyFrom(other.settings.background);

        pageLayout.copyFrom(other.pageLayout);
        selection.copyFrom(other.selection);
        // Only pageNumber is copied from spacing, though isPageChanged above may compare more
        // fields.
        spacing.pageNumber = other.spacing.pageNumber;

        // copy margin values
        margins.top = other.margins.top;
        margins.bottom = other.margins.bottom;
        margins.left = other.margins.left;
        margins.right = other.margins.right;

        return changed;
    }

    public boolean isBookmarked() {
        return margins.enabled;
    }

    /**
     * Sets the flag returned by {@link #isBookmarked()}.
     *
     * @param val        new flag value
     * @return {@code val}
     */
    public boolean setBookmarked(boolean val) {
        margins.enabled = val;
        // Returns the argument so callers can chain the value.
        return val;
    }

    /**
     * Returns true if the selection is visible and auto-scroll is off.
     */
    public boolean isSelecting() {
        return selection.visible && !cursor.autoScroll;
    }

    /**
     * Classifies a screen coordinate into one of the bottom band zones.
     *
     * <p>The band runs from (content bottom - spacing height) to
     * (content bottom + right margin). Within that band the horizontal position
     * selects the left third (1), the middle third (2) or the right third (3);
     * anything else is 0.
     */
    public int zoneAt(int px, int py) {
        int zone;

        if (isSelecting()) {
            IntRect contentRect = this.getContentRect(true);

            // The band starts at the top edge of the area cut off the content rect while selecting
            // and ends margins.right pixels lower.
            int selControlsBottom = contentRect.bottom - spacing.computeHeight();
            int selControlsTop = contentRect.bottom + this.margins.right;

            // A y equal to the band start counts as outside, while a y equal to the band end
            // counts as inside.
            if (selControlsBottom >= py || py > selControlsTop) {
                zone = 0;  // Outside the vertical band
            } else {
                // Divide the content width into three equal horizontal bands
                int q1 = contentRect.left + contentRect.width() / 3;
                int q2 = q1 + contentRect.width() / 3;

                // Boundaries go to the lower zone, e.g. px == q1 gives 1, not 2.
                if (contentRect.left > px || px > q1) {
                    if (q1 > px || px > q2) {
                        zone = q2 > px || px > contentRect.right ? 0 : 3;
                    } else {
                        zone = 2;
                    }
                } else {
                    zone = 1;
                }
            }
        } else {
            zone = 0;
        }

        return zone;
    }

    public void resetSelection() {
        selection.resetAnim();
    }

    /**
     * Returns the content rectangle.
     *
     * <p>While {@link #isSelecting()} is true (and {@code ignorePanBar} is false)
     * the bottom of the rectangle is moved up by the spacing height.
     *
     * <p>The returned {@link IntRect} is an internal cache – callers must not
     * hold references across calls that might re-populate it.
     *
     * @param ignorePanBar when true, the bottom is never moved up
     * @return cached content rectangle
     */
    public IntRect getContentRect(boolean ignorePanBar) {
        // This changes the shared cached rect in place, so every caller gets the same object,
        // already reduced by the spacing height.
        IntRect rc = margins.contentRect();
        if (this.isSelecting() && !ignorePanBar) {
            // Each call recomputes the rect from the margins first, so the reduction never builds
            // up across calls.
            rc.bottom -= spacing.computeHeight();
        }
        return rc;
    }

    /** An on/off option; available says whether it applies now. */
    public static final class Switch {
        public boolean enabled;
        public boolean active;
        public boolean available;
    }

    /** Picture pages: where a page too big for the view is anchored, and whether zoom is kept on page turns. */
    public static final class ImageOptions {
        public int anchor = 0;
        public boolean keepZoom = true;
    }

    /** A background layout pass (EPUB): started, and ready once done. */
    public static final class LayoutTask {
        private boolean started;
        private boolean ready;

        public void start() {
            started = true;
            ready = true;
        }

        public boolean isReady() {
            return started && ready;
        }
    }

    /** Screen options: brightness (-1 follows the system) and a status bar kept visible. */
    public static final class ScreenOptions {
        public int brightness = -1;
        public boolean statusBarFixed = false;
    }

    /** Automatic page turning every interval seconds. */
    public static final class AutoPage {
        public int interval = 10;
    }

    /** The file browser a picture folder opens in, if the host has one. */
    public static final class FileShell {
        public FileBrowser fileBrowser;
    }

    public interface FileBrowser {
        void open(String path);
    }

    public IntRect getPaperBounds(boolean ignorePanBar) {
        return margins.rect;
    }

    /** The menu bars are up: the page is not in reading mode (see isBookmarked). */
    public boolean isMenuShowing() {
        return !isBookmarked();
    }

    /** The page is taller than wide. */
    public boolean isPortrait() {
        return margins.rect.height() >= margins.rect.width();
    }
}
