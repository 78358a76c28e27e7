/*
 * Two public fields with no logic; isCheck starts false, so a new picture starts unchosen.
 */
package com.android.comicsisland.bean;

/**
 * A local picture of the photo picker grid: its path and whether it is chosen.
 */
public class PhotoBean {

    public String imagePath;
    public boolean isCheck;
}
