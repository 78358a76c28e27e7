/*
 * Immutable value whose three final fields are set once by the constructor. One platform list can
 * therefore be shared between share panels without copies, and changing a name or an icon needs a
 * new instance.
 */
package com.android.comicsisland.bean;

/**
 * A share target shown in the share panels: its identifier, the name shown and its icon.
 */
public class SharePlatform {

    private final String platformIdent;
    private final String platformName;
    private final int icon;

    public SharePlatform(String platformIdent, String platformName, int icon) {
        this.platformIdent = platformIdent;
        this.platformName = platformName;
        this.icon = icon;
    }

    public String getPlatformIdent() {
        return platformIdent;
    }

    public String getPlatformName() {
        return platformName;
    }

    /** Drawable resource of the icon. */
    public int getIcon() {
        return icon;
    }
}
