package com.peltario.txtreaderlib.util;

import com.peltario.comic.commonlib.util.NetworkUtils;

/**
 * Network state (isConnected, isWifi): the download manager's name for NetworkUtils.
 */
public class NetStateUtils extends NetworkUtils {
}
