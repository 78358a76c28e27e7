/*
 * Plain public-field record that keeps every value as a String, counts such as playcount included.
 * Callers parse numbers themselves and must allow for null or non-numeric text.
 */
package com.android.comicsisland.bean;

/**
 * A video (animation) of an animation section: its id, name, brief, covers (coverurl, and
 * coverhorizontal for wide rows), play count, and how far it is (progresstype "1" updating,
 * "0" completed, at updateepisode).
 */
public class AnimationDetailBean {

    public String id;
    public String name;
    public String brief;
    public String coverurl;
    public String coverhorizontal;
    public String playcount;
    public String progresstype;
    public String updateepisode;
}
