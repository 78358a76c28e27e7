/*
 * Public fields only; each limit list holds [width, height], so a band's area is width times
 * height: [720, 1280] gives 921600 pixels.
 */
package com.android.comicsisland.bean;

import java.util.List;

/**
 * An image quality band of the app config: screens whose pixel area lies in (lowerlimit,
 * upperlimit] (each a [width, height] pair) get the defaultlevel, or wifilevel on Wi-Fi.
 */
public class ImageCompressBean {

    public List<Integer> lowerlimit;
    public List<Integer> upperlimit;
    public String defaultlevel;
    public String wifilevel;
}
