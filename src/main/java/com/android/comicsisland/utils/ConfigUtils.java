/*
 * Answers whether the SMS and game offers are on: true exactly when
 * ComicConfigUtils.isNotInShowGameList returns false for the channel ChannelUtil gives.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/**
 * Server-set switches read from the downloaded configuration files.
 */
public class ConfigUtils {

    /** Whether this build's channel is in the downloaded list that enables the SMS/game offers. */
    public static boolean isSmsEnabled(Context context) {
        return !ComicConfigUtils.isNotInShowGameList(context, ChannelUtil.getChannel(context));
    }
}
