// Stand-in for the ad library's AdBean (com.peltario.advert.model): one served ad. None is ever served.
package com.peltario.advert.model;

public class AdBean {

    private String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }
}
