/*
 * Holds picture data as strings, width and height included, so sizes are parsed where they are
 * used.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * One picture of a comic discussion: small and big picture URLs and the picture's size.
 * A picture about to be uploaded has its local path in both URLs.
 */
public class PicUrlBean implements Serializable {

    /**
     * A fixed serial version keeps serialized pictures readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String smallpicture;
    public String bigpicture;
    public String width;
    public String height;

    public PicUrlBean() {
    }

    /**
     * Sets only the two URLs, so width and height stay null.
     */
    public PicUrlBean(String smallpicture, String bigpicture) {
        this.smallpicture = smallpicture;
        this.bigpicture = bigpicture;
    }
}
