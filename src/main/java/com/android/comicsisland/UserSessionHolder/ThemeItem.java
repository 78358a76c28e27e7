/*
 * Plain holder for one entry's title, normal and selected bitmaps, and click handler.
 */
package com.android.comicsisland.UserSessionHolder;

import android.graphics.Bitmap;
import android.view.View;

public class ThemeItem {
    public String           title;
    public Bitmap           icon;
    public Bitmap           selectedIcon;
    public View.OnClickListener clickListener;
}
