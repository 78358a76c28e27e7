/*
 * Creates one object for every settings group, so none starts null. It holds two KeyBindings
 * instances and three ThemeItems that start equal except nightTheme.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * All stored reader options, grouped as ReaderSettingsStore saves and loads them.
 */
public class ReaderSettings {

    /** Hardware key bindings. */
    public static class KeyBindings {
        /**
         * keyVolumeUp starts at 2 and keyVolumeDown at 1, in both key sets.
         */
        public int keyVolumeUp = 2;
        public int keyVolumeDown = 1;
    }

    public CommonSettings common = new CommonSettings();
    public WorkAreaSettings workArea = new WorkAreaSettings();
    public EffectSettings effects = new EffectSettings();
    public InfoAreaSettings infoArea = new InfoAreaSettings();
    public ToolbarSettings toolbars = new ToolbarSettings();
    public PluginSettings plugins = new PluginSettings();
    public TextCommonSettings textCommon = new TextCommonSettings();
    public TypesetSettings typeset = new TypesetSettings();
    public GestureSettings gesture = new GestureSettings();
    public ThemeItem theme = new ThemeItem();
    public ThemeItem dayTheme = new ThemeItem();
    public ThemeItem nightTheme = new ThemeItem();
    public PictureSettings picture = new PictureSettings();
    public HtmlSettings html = new HtmlSettings();
    public TimestampSettings timestamps = new TimestampSettings();
    public KeyBindings keyBindings = new KeyBindings();
    public KeyBindings secondaryKeyBindings = new KeyBindings();

    /**
     * gesture.reset fills in the default bindings, and nightTheme takes preset 9, the last row of
     * ThemeItem's table; theme and dayTheme keep ThemeItem's field defaults.
     */
    public ReaderSettings() {
        gesture.reset();
        nightTheme.applyPreset(9);
    }
}
