/*
 * Plain holder of the two short-keyed fields, both strings.
 */
package com.android.comicsisland.bean.story;

/**
 * A hot novel: bn name, fm cover.
 */
public class HotStoryBean {

    public String bn;
    public String fm;
}
