/*
 * Plain holder of one category; all four values, the book count included, stay strings.
 */
package com.android.comicsisland.bean.story;

/**
 * A novel category: cv its id, cn its name, fm cover, bc number of books.
 */
public class StoryCategoryAsBean {

    public String cv;
    public String cn;
    public String fm;
    public String bc;
}
