/*
 * Plain option fields with defaults: screenLight -1, autoSaveSecs 60, showLastRead true, and the
 * rest 0, false or null.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * General reader options: screen orientation/keep-on/brightness, auto save, captions, default tools.
 */
public class CommonSettings {
    public int screenMode;
    public int keepScreenOn;
    public int screenLight = -1;
    public int autoSaveSecs = 60;
    public boolean showLastRead = true;
    public boolean showSysCaption;
    public boolean showQuitDialog;
    public String textDefaultTool;
    public String picDefaultTool;
    public int screenReadingMode;
    public long readingCache;
}
