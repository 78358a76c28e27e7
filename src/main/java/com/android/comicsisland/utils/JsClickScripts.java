/*
 * Builds javascript: URLs that run a self-invoking function in the loaded page; the url argument
 * does not affect the text.
 */
package com.android.comicsisland.utils;

/**
 * Scripts run in a video page after it loaded: start the player, and switch it to full screen.
 */
public class JsClickScripts {

    /** Clicks the page's first play button (or starts its first video element). */
    public static String playButtonScript(String url) {
        // Any element whose class or id contains "play" is clicked; the first video is started
        // only when no such element exists.
        return "javascript:(function(){"
                + "var b=document.querySelector('[class*=play],[id*=play]');"
                + "if(b){b.click();return;}"
                + "var v=document.getElementsByTagName('video');"
                + "if(v.length>0){v[0].play();}"
                + "})()";
    }

    /** Asks the page's first video element for full screen. */
    public static String fullScreenScript(String url) {
        // Tries the standard, the webkit-prefixed and the webkitEnterFullscreen calls in that
        // order, and invokes the first one found with the video as this.
        return "javascript:(function(){"
                + "var v=document.getElementsByTagName('video');"
                + "if(v.length==0)return;var e=v[0];"
                + "var f=e.requestFullscreen||e.webkitRequestFullscreen||e.webkitEnterFullscreen;"
                + "if(f){f.call(e);}"
                + "})()";
    }
}
