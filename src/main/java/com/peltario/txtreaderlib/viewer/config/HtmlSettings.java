/*
 * Plain fields; autoFitScreenWidth starts true and scale at 100, the rest false.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Options of html books.
 */
public class HtmlSettings {
    public boolean autoFitScreenWidth = true;
    public boolean blockNetworkImage;
    public boolean textMode;
    public boolean showZoomControls;
    public int scale = 100;
}
