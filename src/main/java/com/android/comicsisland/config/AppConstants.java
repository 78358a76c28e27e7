package com.android.comicsisland.config;

import com.android.comicsisland.bean.CollectionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants and the little shared state the screens read: the current network type
 * (kept up to date by broadcast.NetReceiver) and the bookshelf lists.
 */
public class AppConstants {
    /** File name of the app's own update package. */
    public static final String UPDATE_APK_NAME = "ComicsIsland.apk";
    /** File name the update check downloads to. */
    public static final String APK_FILE_NAME = UPDATE_APK_NAME;
    /** File name of the partner reader app package. */
    public static final String ZHUISHU_APK = "zhuishushenqi.apk";

    /** "wifi", "unwifi" (mobile data) or "notavailable"; written by NetReceiver. */
    public static String networkType = "notavailable";

    /** The books of the shelf grid, shared by the shelf screens. */
    public static List<CollectionBean> collectionBooks = new ArrayList<CollectionBean>();
    /** Ad slots at the head of the shelf grid (entries with MID 0). */
    public static List<CollectionBean> bookshelfAds = new ArrayList<CollectionBean>();
}
