/*
 * Plain holder of one episode; number is a string, so episodes must be parsed before they can be
 * ordered.
 */
package com.android.comicsisland.bean;

/**
 * An episode of a video: its number and the play urls (playurl for the player, playurlh5 for the
 * web page).
 */
public class VideoEpisodeBean {

    public String number;
    public String playurl;
    public String playurlh5;
}
