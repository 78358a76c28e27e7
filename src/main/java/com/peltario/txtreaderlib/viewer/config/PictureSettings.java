/*
 * Plain fields; both modes are bytes starting at 0, and comicMode starts false.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * How picture books are opened and aligned.
 */
public class PictureSettings {
    public byte openMode;
    public byte alignMode;
    public boolean comicMode;
}
