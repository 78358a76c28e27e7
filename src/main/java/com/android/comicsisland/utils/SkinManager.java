/*
 * Keeps the main-tab skin in step with server config. applySkinConfig finds the skin_maintab
 * entry, and parseAndSaveSkinConfig saves its JSON to <base>/change/skin_maintab.txt. When that
 * config is not the same version as the one saved before, the package is downloaded on an
 * AsyncLoadTask to <base>/skin/skin_maintab.skin. An empty value or a failed download writes
 * "empty" as the saved config and deletes the package, so a later non-empty config differs from
 * the saved one.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.SkinConfigBean;
import com.android.comicsisland.common.AsyncLoadTask;
import com.android.comicsisland.preferences.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkinManager {
    
    /**
     * Used as the config key, the saved file name and the package file name.
     */
    private static final String SKIN_MAIN_TAB_KEY = "skin_maintab";
    private static final String SKIN_DIR_NAME = "skin";

    /**
     * 应用皮肤配置
     * 处理皮肤配置的应用和下载
     */
    public static void applySkinConfig(Context context, String json) {
        // Any Throwable, including a malformed entry, is caught and ends the scan.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject o = (JSONObject) jsonArray.get(i);
                String key = o.getString("value");
                String value = o.getString("jsonvalue");
                
                if (SKIN_MAIN_TAB_KEY.equals(key)) {
                    // An empty value clears both the saved config and the package file.
                    if (TextUtils.isEmpty(value)) {
                        // 配置为空时，清除皮肤
                        parseAndSaveSkinConfig(context, "empty");
                        CommonUtils.deleteFile(getSkinPackagePath(context));
                    } else {
                        // 比较新旧配置
                        SkinConfigBean oldConfig = loadSkinConfig(context);
                        SkinConfigBean newConfig = parseAndSaveSkinConfig(context, value);
                        
                        // A null new config, or one that isSelfVersion reports as the same version
                        // as the old one, starts no download.
                        if (newConfig != null && !newConfig.isSelfVersion(oldConfig)) {
                            final Context appContext = context;
                            final String skinPackagePath = getSkinPackagePath(context);
                            downloadSkinWithCallback(newConfig.getSourcepackage(), skinPackagePath,
                                    new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean result) {
                                            // A null or false result counts as a failure.
                                            if (result == null || !result) {
                                                // 下载失败时清除配置和残留文件，以便下次重新下载
                                                parseAndSaveSkinConfig(appContext, "empty");
                                                CommonUtils.deleteFile(skinPackagePath);
                                            }
                                        }
                                    });
                            // Once a download starts, the remaining entries are not looked at.
                            return;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析并保存主题配置
     */
    public static SkinConfigBean parseAndSaveSkinConfig(Context context, String skinConfig) {
        // Writes the raw text first and then parses that same text, so the saved file and the
        // returned bean always come from one string.
        String skinPath = PrefsUtils.getString(context, "DownloadPath", "path", "");
        CommonUtils.writeTextFile(skinPath + "/change", SKIN_MAIN_TAB_KEY, skinConfig);
        
        return JsonUtils.fromJson(skinConfig, SkinConfigBean.class);
    }

    /**
     * 加载主题配置
     */
    public static SkinConfigBean loadSkinConfig(Context context) {
        String path = PrefsUtils.getString(context, "DownloadPath", "path", "");
        String filePath = path + "/change/" + SKIN_MAIN_TAB_KEY + ".txt";
        String content = CommonUtils.readTextFile(filePath);
        
        return JsonUtils.fromJson(content, SkinConfigBean.class);
    }
    
    /**
     * 获取皮肤包保存路径
     */
    public static String getSkinPackagePath(Context context) {
        // Gives "<base>/skin/skin_maintab.skin", the path that the download writes to and that the
        // cleanup deletes.
        return getSkinDir(context) + "/" + SKIN_MAIN_TAB_KEY + ".skin";
    }
    
    /**
     * 获取皮肤保存目录
     */
    public static String getSkinDir(Context context) {
        String skinPath = PrefsUtils.getString(context, "DownloadPath", "path", "");
        return skinPath + "/" + SKIN_DIR_NAME;
    }
    
    /**
     * 下载皮肤文件
     */
    public static void downloadSkin(final String sourceUrl, final String targetPath) {
        // Starts the download without a callback, so the caller never learns the result.
        downloadSkinWithCallback(sourceUrl, targetPath, null);
    }

    /**
     * 下载皮肤文件，并在完成后通知调用方
     */
    public static void downloadSkinWithCallback(final String sourceUrl, final String targetPath,
            final ResultCallback<Boolean> callback) {
        // With a null argument nothing starts and the callback is never called.
        if (sourceUrl == null || targetPath == null) {
            return;
        }
        
        new AsyncLoadTask<String, Void, Boolean>() {
            @Override
            protected Boolean runInBackground(String... params) {
                // Any Throwable from downloadFile becomes false, so the callback gets true only
                // after a complete copy.
                try {
                    if (params != null && params.length > 1) {
                        return downloadFile(params[0], params[1]);
                    }
                } catch (Throwable e) {
                    // 下载失败时返回 false
                }
                return false;
            }

            @Override
            protected void onPostResult(Boolean result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }.execute(sourceUrl, targetPath);
    }
    
    /**
     * 下载文件的核心方法
     */
    public static boolean downloadFile(String url, String path) throws Exception {
        // Timeouts are in milliseconds: 200 s to connect and 100 s per read.
        URL downloadUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
        connection.setConnectTimeout(200000);
        connection.setReadTimeout(100000);
        
        // Only 404 is rejected; other status codes go on to read the body.
        if (connection.getResponseCode() == 404) {
            throw new Exception("not find File -> 404 !");
        }
        
        // 确保目标目录存在
        File updateFile = new File(path);
        // Creates any missing parent directories so the FileOutputStream can open the file.
        if (!updateFile.getParentFile().exists()) {
            updateFile.getParentFile().mkdirs();
        }
        
        // 如果文件不存在，创建新文件
        if (!updateFile.exists()) {
            updateFile.createNewFile();
        }
        
        // 下载文件
        InputStream is = connection.getInputStream();
        // false truncates any earlier package instead of appending to it.
        OutputStream os = new FileOutputStream(updateFile, false);
        int temp;
        byte[] b = new byte[1024];
        
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        while ((temp = is.read(b)) != -1) {
            os.write(b, 0, temp);
        }
        
        // 关闭连接和流
        if (connection != null) {
            connection.disconnect();
        }
        
        is.close();
        os.close();
        
        // Reached only when every step succeeded; failures throw instead of returning false.
        return true;
    }

    /**
     * 简单的异步回调接口
     */
    interface ResultCallback<T> {
        /**
         * Called once with the download outcome when AsyncLoadTask delivers its result.
         */
        void onResult(T result);
    }
}
