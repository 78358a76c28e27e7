/*
 * Holds one color setting that is either a packed ARGB int or a resource reference, with a
 * highlight switch that lightens the color when it is read back. The setters keep useResource in
 * step with whichever of color or resourceRef was written last. The getters read resourceRef back
 * as a numeric id when it starts with '@', or as a file name otherwise.
 */
package com.peltario.txtreaderlib.viewer.layout;

import com.peltario.txtreaderlib.file.FileUtils;

public final class ColorValue implements Cloneable {

    public static final int COLOR_0 = 0;
    public static final int COLOR_1 = 1;
    public static final int COLOR_2 = 2;
    public static final int COLOR_3 = 3;
    public static final int COLOR_4 = 4;
    public static final int COLOR_5 = 5;
    public static final int COLOR_6 = 6;
    public static final int COLOR_7 = 7;
    public static final int COLOR_8 = 8;
    public static final int COLOR_DEFAULT_INDEX = 0;

    /**
     * When true, resourceRef is the value in force and color keeps whatever it last held; when
     * false, resourceRef is ignored but not cleared.
     */
    public boolean useResource;
    public String resourceRef;
    public int color;
    public int highlight;

    public ColorValue() {
        // reset and setDarkDefault leave resourceRef as it was, so only useResource decides
        // whether a stored reference is read.
        reset();
    }

    public void copyFrom(ColorValue value) {
        useResource = value.useResource;
        color = value.color;
        resourceRef = value.resourceRef;
        highlight = value.highlight;
    }

    public void reset() {
        useResource = false;
        color = 0xFFC0C0C0;
        highlight = 0;
    }

    public void setDarkDefault() {
        useResource = false;
        color = 0xFF202420;
        highlight = 0;
    }

    public void setColor(int value) {
        color = value;
        useResource = false;
    }

    public void setResource(String ref) {
        resourceRef = ref;
        useResource = true;
    }

    public void setResourceId(int resourceId) {
        // Stores the id as '@' followed by its decimal digits, e.g. 42 becomes "@42", which
        // getResourceId parses back to 42.
        resourceRef = "@" + Integer.toString(resourceId);
        useResource = true;
    }

    public int getResourceId() {
        // Returns -1 when no '@' reference is in force, including in color mode.
        if (useResource && resourceRef != null && resourceRef.charAt(0) == '@') {
            return Integer.parseInt(resourceRef.substring(1));
        }
        return -1;
    }

    public String getResourceName() {
        // Only a reference without the '@' prefix that FileUtils.isFile accepts is returned; every
        // other case gives null.
        if (useResource && resourceRef != null && resourceRef.charAt(0) != '@' && FileUtils.isFile(resourceRef)) {
            return resourceRef;
        }
        return null;
    }

    public int getEffectiveColor() {
        int result;
        // Any nonzero highlight adds 48 to each of red, green and blue, caps each at 255 and keeps
        // alpha; e.g. 0xFFC0C0C0 becomes 0xFFF0F0F0, and 0xFFE0E0E0 becomes 0xFFFFFFFF.
        if (highlight != 0) {
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            int alpha = color & 0xFF000000;
            int r2 = r + 48;
            int g2 = g + 48;
            int b2 = b + 48;
            if (r2 > 255) r2 = 255;
            if (g2 > 255) g2 = 255;
            if (b2 > 255) b2 = 255;
            result = alpha + (r2 << 16) + (g2 << 8) + b2;
        } else {
            result = color;
        }
        return result;
    }

    public boolean differsFrom(ColorValue value) {
        boolean diff = true;
        // Values in different modes always differ. In resource mode only the references are
        // compared, ignoring case, and color and highlight do not count. In color mode both color
        // and highlight must match.
        if (useResource == value.useResource) {
            if (useResource) {
                if (resourceRef.compareToIgnoreCase(value.resourceRef) == 0) {
                    diff = false;
                }
            } else {
                diff = color != value.color || highlight != value.highlight;
            }
        }
        return diff;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
