/*
 * Plain fields plus its own AutoScrollSettings object; autoNextFile starts true, the other
 * switches false.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * General options of text books.
 */
public class TextCommonSettings {
    public AutoScrollSettings autoScroll = new AutoScrollSettings();
    public boolean showSummary;
    public boolean searchFromBegin;
    public boolean autoNextFile = true;
    public boolean keepLastLine;
}
