/*
 * Two plain fields: font size 36, with the battery icon shown by default.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * The info line (time, battery, progress) under the page.
 */
public class InfoAreaSettings {
    public int fontSize = 36;
    public boolean showBatteryIcon = true;
}
