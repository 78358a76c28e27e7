/*
 * ishot is an int flag, while totalbigbook stays a String.
 */
package com.android.comicsisland.bean;

/** An author in the category screen's author list: name, number of comics, ishot 1 for a hot author. */
public class CgyAuthorModel {

    public String name;
    public int ishot;
    public String totalbigbook;
}
