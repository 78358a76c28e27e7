/*
 * Holds the web view's opening zoom, zoom-control flag and network-image blocking. reset sets zoom
 * 0 with zoom controls on and images not blocked, and the constructor calls reset.
 */
package com.peltario.txtreaderlib.viewer.layout;

/**
 * Options of the web (HTML) view: the zoom it opens with (percent, 0 for the view's default),
 * its zoom controls and whether network images are blocked.
 */
public final class WebOptions implements Cloneable {
    public int initialScale;
    public boolean zoomEnabled;
    public boolean blockNetworkImage;

    public WebOptions() {
        reset();
    }

    public void reset() {
        initialScale = 0;
        zoomEnabled = true;
        blockNetworkImage = false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
