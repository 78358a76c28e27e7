/*
 * Stores server-delivered settings as text files under a base directory read from preferences, and
 * answers queries from those files. applyConfigJson is the entry point: it walks the "info" array
 * and routes selected entries into files under /change, /showgame, /clicksJson, /appconfig and
 * /apkDownLoad, passing two entries on to saveBlockList and saveDomainMap. The query methods
 * reread and reparse /showgame/rdoconfig.txt on every call, take the first array object that has
 * their key, and fall back to a fixed default when the read or parse throws or no object has the
 * key. The parsed string list and its raw text are kept in static fields and live as long as the
 * class.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置管理类
 * 读写保存在本地文件中的各项配置信息
 */
public class AppConfigManager {
    // 路径相关常量定义
    public static final String DOWNLOAD_PATH_PREF = "DownloadPath";
    /**
     * Together with DOWNLOAD_PATH_PREF this names the preference entry that every path in this
     * class is built on.
     */
    public static final String PATH_KEY = "path";
    /**
     * Directory for the block list, domain map, coupon and share files; readers look for
     * "<base>/change/<name>.txt", using the name given to writeTextFile.
     */
    public static final String CHANGE_DIR = "/change";
    /**
     * Directory for rdoconfig.txt, which every rdoconfig query reads, and for showgame.txt.
     */
    public static final String SHOWGAME_DIR = "/showgame";
    
    // 配置键值
    public static final String BLOCK_LIST_KEY = "f3tmfsjpz";
    /**
     * File name of the saved domain map; applyConfigJson matches the same text as a literal.
     */
    public static final String DOMAIN_MAP_KEY = "domainmap";
    public static final String MY_PAGE_SHARE_KEY = "mypageshare";
    public static final String SIGN_SHARE_KEY = "signshare";
    public static final String BOOK_SHARE_KEY = "bookshare";
    
    // 功能开关相关配置
    public static final String VALUE_ON = "1";
    /**
     * Only the presence of this key in some rdoconfig object is tested, by isBxszcAbsent; its
     * value is never read.
     */
    public static final String ZC_KEY = "bxszc";
    /**
     * Only the presence of this key is tested, by isDxjdrkAbsent.
     */
    public static final String DXJDRK_KEY = "bxsdxjdrk";
    /**
     * Unlike the two keys above, its value is read and counts as on only when it equals VALUE_ON.
     */
    public static final String WRZ_KEY = "kqscyhxwrz";
    public static final String FXLFL_KEY = "fxlfl";
    
    // 分享平台相关配置
    public static final String SINA_WEIBO_KEY = "sinaWeibo";
    /**
     * The share readers test these keys in a fixed order: sinaWeibo, wechat, timeline, QQ, Qzone.
     */
    public static final String WECHAT_KEY = "wechat";
    public static final String TIMELINE_KEY = "timeline";
    public static final String QQ_KEY = "QQ";
    public static final String QZONE_KEY = "Qzone";
    
    // 缓存数据
    private static List<String> cachedStringList;
    /**
     * Raw block list text, read once by getCachedBlockListText and reread only while it is null or
     * empty.
     */
    private static String cachedBlockListText;
    private static String cachedUnusedText;

    /**
     * Writes the text to the block list file, then sets cachedStringList from loadStringList,
     * which parses only when the list is not cached yet.
     */
    public static void saveBlockList(Context context, String content) {
        String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
        CommonUtils.writeTextFile(path + CHANGE_DIR, BLOCK_LIST_KEY, content);
        cachedStringList = loadStringList(context);
    }

    /**
     * Reads the file straight back after writing it, so the groups merged into DomainManager are
     * exactly what the file now holds.
     */
    public static void saveDomainMap(Context context, String content) {
        String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
        CommonUtils.writeTextFile(path + CHANGE_DIR, DOMAIN_MAP_KEY, content);
        List<DomainManager.HostGroup> domainGroups = loadDomainMap(context);
        DomainManager.mergeHostGroups(domainGroups);
    }

    /**
     * The anonymous TypeToken subclass keeps the element type HostGroup after erasure, so
     * JsonUtils gets the full List<HostGroup> type to convert to.
     */
    public static List<DomainManager.HostGroup> loadDomainMap(Context context) {
        String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
        String fileContent = CommonUtils.readTextFile(path + CHANGE_DIR + "/" + DOMAIN_MAP_KEY + ".txt");
        TypeToken<List<DomainManager.HostGroup>> typeToken = new TypeToken<List<DomainManager.HostGroup>>() {};
        return JsonUtils.fromJsonType(fileContent, typeToken.getType());
    }

    /**
     * An empty string counts as not loaded, so while the file is missing or empty it is reread on
     * each call.
     */
    public static String getCachedBlockListText(Context context) {
        if (TextUtils.isEmpty(cachedBlockListText)) {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            cachedBlockListText = CommonUtils.readTextFile(path + CHANGE_DIR + "/" + BLOCK_LIST_KEY + ".txt");
        }
        return cachedBlockListText;
    }
    
    /**
     * Examples: with the list ["a","b"], the value "b" gives false and "c" gives true. A null or
     * empty list also gives true, and empty entries are skipped, so an empty value never matches.
     */
    public static boolean isAbsentFromList(Context context, String value) {
        cachedStringList = loadStringList(context);
        
        if (cachedStringList == null || cachedStringList.size() <= 0) {
            return true;
        }
        
        for (String item : cachedStringList) {
            if (!TextUtils.isEmpty(item) && item.equals(value)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Parses only while cachedStringList is null; a parse that yields null leaves it null, so the
     * next call tries again.
     */
    public static List<String> loadStringList(Context context) {
        if (cachedStringList == null) {
            String content = getCachedBlockListText(context);
            TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {};
            cachedStringList = JsonUtils.fromJsonType(content, typeToken.getType());
        }
        return cachedStringList;
    }

    /**
     * 应用配置JSON
     * 将配置 JSON 中的各项保存到本地文件
     */
    public static void applyConfigJson(Context context, String json) {
        // The whole body is one try block: an exception from any entry ends the loop, and the
        // showgame, config and apkName writes after it are skipped.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            // Stays null unless a "ttxz" entry appears; whatever it holds is written as apkName at
            // the end.
            String apkUrl = null;
            // Collects the keys of the processed entries, separated by commas, for showgame.txt.
            StringBuilder codeBuilder = new StringBuilder();
            
            String info = CommonUtils.getJsonValue(json, "info");
            // Only strings longer than three characters are parsed as an array; for example "[]"
            // (two characters) takes the else branch.
            if (info.length() > 3) {
                JSONArray jsonArray = new JSONArray(info);
                // Holds the "ssdjtjpz" value once seen; it is null if no such entry comes.
                String clicksStr = null;
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Every element must be an object with string fields "value" and "jsonvalue";
                    // getString throws when either is missing, which ends the whole method.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    String key = jsonObject.getString("value");
                    String value = jsonObject.getString("jsonvalue");
                    
                    // This entry's value becomes rdoconfig.txt, the array all query methods below
                    // parse. The continue skips the comma and key append, so this key never
                    // appears in showgame.
                    if ("khdzdypz".equals(key)) {
                        CommonUtils.writeTextFile(path + SHOWGAME_DIR, "rdoconfig", value.toString());
                        continue;
                    }
                    
                    // Adds a separator before every entry after index 0, so keys "ttxz" and "fxpz"
                    // become "ttxz,fxpz".
                    if (i > 0) {
                        codeBuilder.append(",");
                    }
                    
                    if ("ttxz".equals(key)) {
                        apkUrl = value;
                    }
                    
                    if ("zfpz".equals(key)) {
                        CommonUtils.writeTextFile(path + CHANGE_DIR, "comicCoupons", value);
                    }
                    
                    if ("fxpz".equals(key)) {
                        CommonUtils.writeTextFile(path + CHANGE_DIR, "comicShareCP", value);
                    }
                    
                    // Handed to saveBlockList, which writes the file and also updates the cached
                    // list.
                    if ("f3tmfsjpz".equals(key)) {
                        saveBlockList(context, value);
                    }
                    
                    // Handed to saveDomainMap, which writes the file and merges the groups into
                    // DomainManager.
                    if ("domainmap".equals(key)) {
                        saveDomainMap(context, value);
                    }
                    
                    // Every other key deletes clicks.txt, so a file written here can be removed by
                    // a later entry.
                    if ("ssdjtjpz".equals(key)) {
                        clicksStr = value;
                        CommonUtils.writeTextFile(path + "/clicksJson", "clicks", clicksStr);
                    } else {
                        CommonUtils.deleteFile(path + "/clicksJson/clicks.txt");
                    }
                    
                    codeBuilder.append(key);
                }
                
                // Writes the last "ssdjtjpz" value again after the loop, so the deletions inside
                // the loop do not leave the file missing when such an entry was seen.
                CommonUtils.writeTextFile(path + "/clicksJson", "clicks", clicksStr);
            } else {
                // showgame is rewritten just below with the empty builder.
                CommonUtils.deleteFile(path + "/showgame/showgame.txt");
            }
            
            CommonUtils.writeTextFile(path + SHOWGAME_DIR, "showgame", codeBuilder.toString());
            // Keeps the full response as received, whatever branch ran above.
            CommonUtils.writeTextFile(path + "/appconfig", "config", json);
            CommonUtils.writeTextFile(path + "/apkDownLoad", "apkName", apkUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查设备是否支持硬件加速
     */
    public static boolean isHardwareOpenSupported(Context context) {
        // Checks only the first object that has "hardwareopen", with inclusive bounds: min 21 and
        // max 28 give true on SDK 26 and false on SDK 29. Any exception, including a missing
        // bound, gives false.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has("hardwareopen")) {
                            JSONObject hardwareConfig = jsonObject.getJSONObject("hardwareopen");
                            int currentSdk = android.os.Build.VERSION.SDK_INT;
                            int minSdk = hardwareConfig.getInt("minSdkVersion");
                            int maxSdk = hardwareConfig.getInt("maxSdkVersion");
                            
                            return (currentSdk >= minSdk && currentSdk <= maxSdk);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * 获取开屏比例，小于1时返回1
     */
    public static double getSplashRatio(Context context) {
        // Returned when the file fails to parse, when no object has "splashRatio", or when the
        // ratio is below 1.
        double defaultValue = 1.0;
        
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has("splashRatio")) {
                            double ratio = jsonObject.getDouble("splashRatio");
                            // For example 0.8 becomes 1.0 and 1.25 is returned as is.
                            return ratio < 1.0 ? defaultValue : ratio;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return defaultValue;
    }

    /**
     * 根据 bigBookId 获取配置中的 webUrl
     */
    public static String getWebUrlByBookId(Context context, String bookId) {
        // Looks only at objects that carry a "dzzxqypz" key and returns the webUrl of the first
        // one whose bigBookId equals bookId. An object of that kind without bigBookId or webUrl
        // throws, and the catch ends the search with null.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has("dzzxqypz")) {
                            if (TextUtils.equals(bookId, jsonObject.getString("bigBookId"))) {
                                return jsonObject.getString("webUrl");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * 配置中不含 bxszc 项时返回 true
     */
    public static boolean isBxszcAbsent(Context context) {
        // Returns true when no object has ZC_KEY, and also when parsing throws JSONException. Only
        // JSONException is caught here, not Exception as in the methods above.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has(ZC_KEY)) {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return true;
    }
    
    /**
     * 配置中不含 bxsdxjdrk 项时返回 true
     */
    public static boolean isDxjdrkAbsent(Context context) {
        // Same scan as isBxszcAbsent, for DXJDRK_KEY: true unless some object has the key.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has(DXJDRK_KEY)) {
                            return false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return true;
    }

    /**
     * 开关开启时上报事件
     */
    public static void reportIfEnabled(Context context) {
        // The event is sent only when isKqscyhxwrzEnabled returns true, which includes the case
        // where the key is missing; any exception from either call is swallowed.
        try {
            if (isKqscyhxwrzEnabled(context)) {
                AppUtils.trackEvent(context, "3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 检查 kqscyhxwrz 开关是否开启，未配置时视为开启
     */
    public static boolean isKqscyhxwrzEnabled(Context context) {
        // The first object with WRZ_KEY decides: "1" gives true and any other value, such as "0",
        // gives false. A missing key or a JSONException gives true.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has(WRZ_KEY)) {
                            return TextUtils.equals(VALUE_ON, jsonObject.getString(WRZ_KEY));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return true;
    }

    /**
     * 获取分享平台开关状态
     */
    public static ArrayList<Boolean> getSharePlatformsEnabled(Context context) {
        // Reads the "sharetype" object from comicShareCP.txt, the file applyConfigJson writes from
        // the "fxpz" entry. Each platform present adds one boolean, in the key order above. Absent
        // platforms add nothing, so positions shift: {"wechat":"1","QQ":"0"} gives [true,false],
        // with wechat at index 0. A failure returns the items added so far, or an empty list.
        ArrayList<Boolean> shareStates = new ArrayList<>();
        
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String share = CommonUtils.readTextFile(path + CHANGE_DIR + "/comicShareCP.txt");
            String shareTypeJson = CommonUtils.getJsonValue(share, "sharetype");
            JSONObject shareTypeObject = new JSONObject(shareTypeJson);
            
            if (shareTypeObject.has(SINA_WEIBO_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, shareTypeObject.getString(SINA_WEIBO_KEY)));
            }
            
            if (shareTypeObject.has(WECHAT_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, shareTypeObject.getString(WECHAT_KEY)));
            }
            
            if (shareTypeObject.has(TIMELINE_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, shareTypeObject.getString(TIMELINE_KEY)));
            }
            
            if (shareTypeObject.has(QQ_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, shareTypeObject.getString(QQ_KEY)));
            }
            
            if (shareTypeObject.has(QZONE_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, shareTypeObject.getString(QZONE_KEY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return shareStates;
    }
    
    /**
     * 获取红包分享平台开关状态
     */
    public static ArrayList<Boolean> getHongbaoSharePlatformsEnabled(Context context) {
        // Same as getSharePlatformsEnabled, but reads the "hongbaosharetype" object of the same
        // file, so the result follows the same order and shifting rules.
        ArrayList<Boolean> shareStates = new ArrayList<>();
        
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String share = CommonUtils.readTextFile(path + CHANGE_DIR + "/comicShareCP.txt");
            String hongbaoShareTypeJson = CommonUtils.getJsonValue(share, "hongbaosharetype");
            JSONObject hongbaoShareTypeObject = new JSONObject(hongbaoShareTypeJson);
            
            if (hongbaoShareTypeObject.has(SINA_WEIBO_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, hongbaoShareTypeObject.getString(SINA_WEIBO_KEY)));
            }
            
            if (hongbaoShareTypeObject.has(WECHAT_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, hongbaoShareTypeObject.getString(WECHAT_KEY)));
            }
            
            if (hongbaoShareTypeObject.has(TIMELINE_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, hongbaoShareTypeObject.getString(TIMELINE_KEY)));
            }
            
            if (hongbaoShareTypeObject.has(QQ_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, hongbaoShareTypeObject.getString(QQ_KEY)));
            }
            
            if (hongbaoShareTypeObject.has(QZONE_KEY)) {
                shareStates.add(TextUtils.equals(VALUE_ON, hongbaoShareTypeObject.getString(QZONE_KEY)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return shareStates;
    }

    /**
     * 获取 readPackTime 配置
     */
    public static long getReadPackTime(Context context) {
        // Returns the number from the first object that has "readPackTime"; any failure or a
        // missing key gives 0.
        try {
            String path = PrefsUtils.getString(context, DOWNLOAD_PATH_PREF, PATH_KEY, "");
            String config = CommonUtils.readTextFile(path + SHOWGAME_DIR + "/rdoconfig.txt");
            JSONArray jsonArray = new JSONArray(config);
            
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.has("readPackTime")) {
                            return jsonObject.getLong("readPackTime");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return 0L;
    }
    
    /**
     * 获取欢迎页广告信息
     */
    public static ArrayList<BookShopBannerBean> getWelcomeAdInfos(Context context) {
        // Reads a JSON array stored in SharedPreferences rather than a file. Gson returns null for
        // the empty default, and every Throwable is swallowed, so callers must handle null.
        ArrayList<BookShopBannerBean> welcomeAdInfos = null;
        
        try {
            SharedPreferences preferences = context.getSharedPreferences("welcomeadinfo", Context.MODE_PRIVATE);
            String infoJson = preferences.getString("welcomeAdInfo", "");
            
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
            welcomeAdInfos = gson.fromJson(infoJson, listType);
        } catch (Throwable e) {
            // 忽略异常
        }
        
        return welcomeAdInfos;
    }
    
    /**
     * 获取第一个欢迎页广告
     */
    public static BookShopBannerBean getFirstWelcomeAd(Context context) {
        // Returns null when there are no ads or they could not be read, and otherwise the first
        // entry.
        ArrayList<BookShopBannerBean> welcomeAdInfos = getWelcomeAdInfos(context);
        
        if (welcomeAdInfos != null && welcomeAdInfos.size() > 0) {
            return welcomeAdInfos.get(0);
        }
        
        return null;
    }

}
