// Stand-in for the ad library's AdAction (com.peltario.advert): the ad events the app reports (shown, tapped).
package com.peltario.advert;

public enum AdAction implements AdListener {
    SHOW,
    CLICK
}
