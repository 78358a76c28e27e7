/*
 * A started Service makes one encrypted configuration request per start command. A successful
 * non-empty answer goes to AppConfigManager. Every path ends in stopSelf: no network, success,
 * failure, or an exception while building the request.
 */
package com.android.comicsisland.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;

import org.json.JSONObject;

/**
 * Fetches the app's configuration from the server (/comic_v2/getconfig) at start-up and stores
 * it through {@link AppConfigManager#applyConfigJson}; stops itself when the answer arrived or
 * the request failed.
 */
public class ConfigUpdateService extends Service {
    /** "type" of the request: the general app configuration (17 is the skin/tab one). */
    public static final int CONFIG_TYPE_APP = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call sends a new request, even while an earlier one is still pending.
        requestConfig();
        // The service is not restarted after the system kills it, so a lost request waits for the
        // next start.
        return START_NOT_STICKY;
    }

    public void requestConfig() {
        final Context context = getApplicationContext();
        // Without a network the service stops at once and sends nothing.
        if (!CommonUtils.isNetworkAvailable(context)) {
            stopSelf();
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("channel", ChannelUtil.getChannel(context));
            params.put("type", CONFIG_TYPE_APP);
            params.put("apptype", 6);
            params.put("appversion", AppUtils.getVersionName(context));
            ApiClient.postEncryptedJson(context, ApiConstants.API_BASE_URL + ApiConstants.GET_CONFIG_PATH,
                    params, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                AppConfigManager.applyConfigJson(context, response);
                            }
                            // Stops even when the answer is empty, which leaves the stored
                            // configuration unchanged.
                            stopSelf();
                        }

                        @Override
                        public void onResponseFail(Throwable error, String response) {
                            stopSelf();
                        }
                    });
        } catch (Exception e) {
            // stopSelf here keeps the service from staying alive with no callback left to stop it.
            e.printStackTrace();
            stopSelf();
        }
    }

    /** Starts the service. */
    public static void start(Context context) {
        // A null context is ignored, and a failed start is only printed.
        if (context != null) {
            try {
                context.startService(new Intent(context, ConfigUpdateService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
