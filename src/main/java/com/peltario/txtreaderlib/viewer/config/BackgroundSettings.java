/*
 * Holds one page background. builtinImageIndex reads the number after BUILTIN_PREFIX. copyFrom
 * copies all four fields from another instance, which must not be null.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Page background: a colour, or an image (a file path, or "builtin:N" for a built-in one).
 */
public class BackgroundSettings {
    public static final String BUILTIN_PREFIX = "builtin:";

    public int color = 0xfff5efe0;
    public int fillMode;
    public boolean useImage;
    public String imagePath;

    /** Index of the built-in image used, -1 when the image is a file or none. */
    public int builtinImageIndex() {
        // "builtin:3" gives 3; "builtin:" or "builtin:x" fails to parse and gives -1.
        if (imagePath != null && imagePath.startsWith(BUILTIN_PREFIX)) {
            try {
                return Integer.parseInt(imagePath.substring(BUILTIN_PREFIX.length()));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    public void copyFrom(BackgroundSettings o) {
        color = o.color;
        fillMode = o.fillMode;
        useImage = o.useImage;
        imagePath = o.imagePath;
    }
}
