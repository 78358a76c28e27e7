/*
 * Holds four PageEffect objects, each starting at type 0 and 300 ms. The apply methods set a type,
 * and setEffectDuration sets one duration on all four.
 */
package com.peltario.txtreaderlib.viewer.config;

/**
 * Sound and animation effects of page turns, file changes and navigation.
 */
public class EffectSettings {

    /** One effect: its type and its duration in ms. */
    public static class PageEffect {
        public int fxType;
        public int fxDuration = 300;
    }

    public boolean soundFxEnabled;
    public PageEffect textPageFx = new PageEffect();
    public PageEffect picPageFx = new PageEffect();
    public PageEffect fileChangeFx = new PageEffect();
    public PageEffect navigateFx = new PageEffect();

    public void applyTextPageEffect(int type) {
        textPageFx.fxType = type;
    }

    public void applyPicPageEffect(int type) {
        picPageFx.fxType = type;
    }

    /**
     * Navigation and file-change effects always receive the same type here.
     */
    public void applyNavigateEffect(int type) {
        navigateFx.fxType = type;
        fileChangeFx.fxType = type;
    }

    public void setEffectDuration(int ms) {
        textPageFx.fxDuration = ms;
        picPageFx.fxDuration = ms;
        fileChangeFx.fxDuration = ms;
        navigateFx.fxDuration = ms;
    }
}
