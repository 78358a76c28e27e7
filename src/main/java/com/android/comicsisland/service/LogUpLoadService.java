/*
 * Reads the crash log into JSON through CrashHandler.buildUploadJson and posts it with
 * HttpURLConnection on the IntentService worker thread. finishUpload deletes the log and records
 * the time. It runs both when there is nothing to send and after a 2xx answer, so the file is only
 * kept after a failed upload.
 */
package com.android.comicsisland.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the error log that CrashHandler keeps (LOG_DIR/log.txt, sent as the JSON of
 * {@link CrashHandler#buildUploadJson}) to the log server. After a successful upload the file
 * is deleted and the upload time is stored ("upLoadLog"), as TabSelectActivity does when there
 * is nothing to upload.
 */
public class LogUpLoadService extends IntentService {
    /**
     * The SharedPreferences file that the upload time is written to.
     */
    private static final String PREFS_NAME = "com.android.comicsisland";
    /**
     * Used for both the connect and read timeouts, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public LogUpLoadService() {
        super("LogUpLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String logFile = CrashHandler.LOG_DIR + CrashHandler.LOG_FILE_NAME;
        String json = CrashHandler.buildUploadJson(getApplicationContext());
        if (TextUtils.isEmpty(json)) {
            // nothing (or nothing readable) to send
            finishUpload(logFile);
            return;
        }
        // On a failed post the log file is kept and no time is stored, so the next run tries
        // again.
        if (post(ApiConstants.LOG_PUT_URL, json)) {
            finishUpload(logFile);
        }
    }

    private void finishUpload(String logFile) {
        // The result of the delete is ignored; a file that is missing or cannot be deleted still
        // gets the time stamp.
        new File(logFile).delete();
        PrefsUtils.putString(this, PREFS_NAME, "upLoadLog", CommonUtils.currentTimeString());
    }

    /** POSTs the JSON; true when the server answered 2xx. */
    private boolean post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                // The body is encoded as UTF-8, matching the charset in the Content-Type header.
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes below 400 are read from the input stream and others from the error stream.
            // Reading the answer to its end keeps the exchange complete before disconnecting.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drain the answer
                }
                in.close();
            }
            // 3xx codes count as failure here, even though their body was read.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including exceptions thrown before a response arrived.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
