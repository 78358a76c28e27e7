/*
 * Four plain switches, all false until set.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Optional format plug-ins.
 */
public class PluginSettings {
    public boolean pdfEnabled;
    public boolean comicEnabled;
    public boolean mxEnabled;
    public boolean voiceEnabled;
}
