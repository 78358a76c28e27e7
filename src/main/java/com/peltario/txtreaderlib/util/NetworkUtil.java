package com.peltario.txtreaderlib.util;

import com.peltario.comic.commonlib.util.NetworkUtils;

/**
 * Network state (isNetworkAvailable): the reader view's name for NetworkUtils.
 */
public class NetworkUtil extends NetworkUtils {
}
