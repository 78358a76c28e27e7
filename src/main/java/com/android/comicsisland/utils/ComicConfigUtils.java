/*
 * Reads app configuration files kept under a directory path held in preferences and picks settings
 * out of them. showgame/showgame.txt holds a comma-separated channel list, and
 * showgame/rdoconfig.txt holds a JSON array of objects searched for one key. appconfig/config.txt
 * holds an "info" array of entries matched by their value field; the matched entry's jsonvalue
 * carries compress.defaultsetting and compress.sourceconfig lists. getSourceConfig chains these
 * steps: load the entry, parse both lists, choose the compress rule whose screen-area range holds
 * the device screen, then choose the source config whose level matches that rule's Wi-Fi or
 * default level. The lookups catch their own exceptions and return null, their input or a default
 * instead of throwing.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.AppConfigBean;
import com.android.comicsisland.bean.ImageCompressBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicConfigUtils {


    /**
     * The value field that getAppConfig matches to select the image-quality entry.
     */
    public final static String APP_CONFIG_KEY = "rdpz";

    public final static String FLAG_TRUE = "1";
    public final static String FLAG_FALSE = "0";

    public final static int MODE_0 = 0;
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int MODE_3 = 3;


    /**
     * 获取下载路径
     *
     * @param mContext
     * @return
     */
    public static String getDownloadPath(Context mContext) {
        // Every file this class reads is resolved under this stored directory, so changing the
        // stored path moves all of them.
        String path = PrefsUtils.getString(mContext, "DownloadPath", "path", "");
        return path;
    }


    /**
     * 获取显示游戏的标志
     *
     * @param context
     * @return
     */
    public static String getShowGameFlag(Context context) {
        // Returns FLAG_TRUE ("1") only when "kqvipdd" appears in the channel list, and FLAG_FALSE
        // otherwise, including when the file is missing or unreadable.
        return isNotInShowGameList(context, "kqvipdd") ? FLAG_FALSE : FLAG_TRUE;
    }

    /**
     * 判断该渠道是否在获取到的渠道列表中
     *
     * @return true:在
     */
    public static boolean isKqvipddListed(Context context) {
        // The boolean inverse of isNotInShowGameList for the same channel, so a missing or empty
        // list yields false.
        return !isNotInShowGameList(context, "kqvipdd");

    }

    /**
     * 获取具体参数
     *
     * @param context
     * @param key     参数key
     * @return
     */
    public static String getShowGameRdoValue(Context context, String key) {
        String value = "";
        // Joined to the stored directory with a leading slash, giving
        // "<dir>/showgame/rdoconfig.txt".
        String rdoConfigPath = getDownloadPath(context) + "/showgame/rdoconfig.txt";
        String configJson = NetUtils.readFileContent(rdoConfigPath);
        if (!TextUtils.isEmpty(configJson)) {
            try {
                // The text must be a JSON array; an object or malformed text throws, and the catch
                // leaves value as the empty string.
                JSONArray paramsArray = new JSONArray(configJson);
                if (paramsArray != null) {
                    int cl = paramsArray.length();
                    for (int k = 0; k < cl; k++) {
                        JSONObject content = paramsArray.getJSONObject(k);
                        String param = content.toString();
                        // Each object is turned back into a string because getJsonValue takes
                        // text. The assignment runs on every pass, so if no object yields a
                        // non-empty value, the result is whatever the last lookup returned, empty
                        // or null.
                        if (!TextUtils.isEmpty(value = NetUtils.getJsonValue(param, key))) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first non-empty value wins, so an earlier object shadows a later one that holds the
        // same key.
        return value;
    }


    /**
     * 判断是不是在固定渠道列表中
     *
     * @param context
     * @param szChannel 判断渠道
     * @return true:不在
     */
    public static boolean isNotInShowGameList(Context context, String szChannel) {
        // Starts true ("not listed"), so a missing file, empty content or any exception reports
        // the channel as absent.
        boolean bRet1 = true;
        try {
            String path = getDownloadPath(context) + "/showgame/showgame.txt";
            String szRet = NetUtils.readFileContent(path);
            if (!TextUtils.isEmpty(szRet)) {
                // Entries are compared exactly, without trimming: for "a, b" the second entry is "
                // b", which does not match "b".
                String[] szChannels = szRet.split(",");
                for (String channel : szChannels) {
                    if (TextUtils.equals(channel, szChannel)) {
                        bRet1 = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet1;
    }

    /**
     * 获取图片压缩的方式
     *
     * @param comicsList
     * @param screenWidth
     * @param screenHeight
     * @return
     */
    public static ImageCompressBean pickCompressBean(List<ImageCompressBean> comicsList, int screenWidth, int screenHeight) {
        // Stays null unless a rule's range is matched, so null means no rule applies.
        ImageCompressBean pick = null;
        try {
            if (comicsList != null && !comicsList.isEmpty()) {
                for (ImageCompressBean i : comicsList) {
                    // Each rule needs at least two lower and two upper limit values (width and
                    // height); an entry that fails this check stops the loop with no pick. A limit
                    // with only one value makes get(1) throw, and the empty catch then returns
                    // null.
                    if (i.lowerlimit != null && !i.lowerlimit.isEmpty() && i.upperlimit != null && !i.upperlimit.isEmpty()
                            || i.lowerlimit.size() > 1 && i.upperlimit.size() > 1) {
                        // Compares pixel areas: the lower bound is exclusive and the upper bound
                        // inclusive. For a 1080x1920 screen (2,073,600) and limits [720,1280] to
                        // [1080,1920], 921,600 < 2,073,600 <= 2,073,600, so that rule is picked.
                        // The first matching rule in list order wins.
                        if (screenWidth * screenHeight > i.lowerlimit.get(0) * i.lowerlimit.get(1) && screenWidth * screenHeight <= i.upperlimit.get(0) * i.upperlimit.get(1)) {
                            pick = i;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return pick;
    }

    /**
     * 为 source添加 后缀
     *
     * @param pick
     * @param source
     * @return
     */
    public static String addSourceSuffix(SourceConfigBean pick, String source) {
        try {
            if (pick != null) {
                String sourcePath = source.substring(0, source.lastIndexOf("/"));
                String sourceName = source.substring(source.lastIndexOf("/"));
                // The suffix goes before the first dot of the name, so with suffix "_m", "/a.jpg"
                // becomes "/a_m.jpg" and "/a.b.jpg" becomes "/a_m.b.jpg". A name with no "/" or no
                // dot makes substring throw, and the original source is returned unchanged.
                sourceName = sourceName.substring(0, sourceName.indexOf(".")) + pick.suffix + sourceName.substring(sourceName.indexOf("."));
                source = sourcePath + sourceName;
            }
        } catch (Exception e) {
        }
        return source;
    }

    /**
     * 获取图片的品质配置
     *
     * @param appContext
     * @param comicsList
     * @param sourceConfigList
     * @return
     */
    public static SourceConfigBean pickSourceConfig(Context appContext, ImageCompressBean comicsList,
                                                    List<SourceConfigBean> sourceConfigList) {
        SourceConfigBean pick = null;
        try {
            if (comicsList != null && sourceConfigList != null && !sourceConfigList.isEmpty()) {
                // The default level applies off Wi-Fi; on Wi-Fi, wifilevel replaces it.
                String level = comicsList.defaultlevel;

                if (NetUtils.isWifi(appContext)) {
                    level = comicsList.wifilevel;
                }

                for (SourceConfigBean i : sourceConfigList) {
                    // The first config whose level text equals the chosen level is returned;
                    // TextUtils.equals treats two nulls as equal.
                    if (TextUtils.equals(i.level, level)) {
                        pick = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return pick;
    }

    /**
     * 查询出配置项
     *
     * @param application
     * @return
     */
    public static SourceConfigBean getSourceConfig(Context application) {
        SourceConfigBean result = null;
        try {
            int screenWidth = ScreenUtils2.getScreenWidth(application);
            int screenHeight = ScreenUtils2.getScreenHeight(application);
            // If no entry matches APP_CONFIG_KEY, appConfig is null, the next line throws, and the
            // catch makes the method return null.
            AppConfigBean appConfig = getAppConfig(application, APP_CONFIG_KEY);
            List<ImageCompressBean> comicsList = parseImageCompressList(appConfig.jsonvalue);
            List<SourceConfigBean> sourceConfigList = parseSourceConfigList(appConfig.jsonvalue);
            ImageCompressBean pick = pickCompressBean(comicsList, screenWidth, screenHeight);
            // Returns null when no compress rule fits the screen, because pickSourceConfig
            // requires a non-null rule.
            result = pickSourceConfig(application, pick, sourceConfigList);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 查询指定的配置
     *
     * @param context
     * @param level
     * @return
     */
    public static SourceConfigBean getSourceConfigByLevel(Context context, int level) {

        try {
            AppConfigBean appConfig = getAppConfig(context, APP_CONFIG_KEY);
            List<SourceConfigBean> sourceConfigList = parseSourceConfigList(appConfig.jsonvalue);
            for (SourceConfigBean i : sourceConfigList) {
                // The int level is compared as text: level 2 matches a config whose level is "2".
                // A missing config entry or list throws inside the try and falls through to null.
                if (TextUtils.equals(i.level, level + "")) {
                    return i;
                }
            }
        } catch (Exception e) {
        }
        // Null when nothing matches or any step fails.
        return null;
    }


    /**
     * 查询画质数据
     *
     * @param level
     * @return
     */
    public static List<ImageCompressBean> parseImageCompressList(String level) {
        List<ImageCompressBean> result = null;
        try {
            if (!TextUtils.isEmpty(level)) {
                // The argument is read as JSON: its "compress" object, then that object's
                // "defaultsetting" field, which Gson parses into a list.
                String compressInfo = JsonUtils2.getJsonString(level, "compress");
                String infoJson = JsonUtils2.getJsonString(compressInfo, "defaultsetting");
                if (!TextUtils.isEmpty(infoJson)) {
                    result = JsonUtils2.fromJson(infoJson, new TypeToken<ArrayList<ImageCompressBean>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 查询画质数据
     *
     * @param level
     * @return
     */
    public static List<SourceConfigBean> parseSourceConfigList(String level) {
        List<SourceConfigBean> result = null;
        try {
            if (!TextUtils.isEmpty(level)) {
                String compressInfo = JsonUtils2.getJsonString(level, "compress");
                // Same route as parseImageCompressList, except that it reads the "sourceconfig"
                // field of "compress".
                String infoJson = JsonUtils2.getJsonString(compressInfo, "sourceconfig");
                if (!TextUtils.isEmpty(infoJson)) {
                    result = JsonUtils2.fromJson(infoJson, new TypeToken<ArrayList<SourceConfigBean>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 获取APPConfig
     *
     * @param context
     * @param configInfoKey
     * @return
     */
    public static AppConfigBean getAppConfig(Context context, String configInfoKey) {
        AppConfigBean config = null;
        try {
            // Resolved as "<dir>/appconfig/config.txt" and re-read from disk on every call, with
            // no caching.
            String m_AppConfigFile = getDownloadPath(context) + "/appconfig/config.txt";
            String configJson = NetUtils.readFileContent(m_AppConfigFile);
            if (!TextUtils.isEmpty(configJson)) {
                //获取Json串中的info标签的内容
                String infoJson = JsonUtils2.getJsonString(configJson, "info");
                List<AppConfigBean> objList = JsonUtils2.fromJson(infoJson, new TypeToken<ArrayList<AppConfigBean>>() {
                }.getType());
                // A null or empty "info" list returns null without scanning.
                if (objList == null || objList.isEmpty()) {
                    return config;
                }
                for (AppConfigBean c : objList) {
                    // The first entry whose value equals the requested key is returned; later
                    // duplicates are ignored.
                    if (TextUtils.equals(c.value, configInfoKey)) {
                        config = c;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return config;
    }

}
