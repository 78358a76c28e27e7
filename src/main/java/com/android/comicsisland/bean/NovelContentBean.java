/*
 * One public string, null until set; nothing here loads or checks the image.
 */
package com.android.comicsisland.bean;

/**
 * A chapter of a downloaded novel; imagesource is the image to fetch with it.
 */
public class NovelContentBean {

    public String imagesource;
}
