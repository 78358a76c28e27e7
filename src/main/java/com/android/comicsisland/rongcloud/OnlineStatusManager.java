/*
 * Polls the notice-list endpoint every 3 seconds while a user id is set and the network is up, and
 * passes each response body to a single StatusCallback. start schedules the self-repeating
 * heartbeatTask on a Handler, and stop removes it. Each tick builds the request parameters,
 * installs a cookie policy and a persistent cookie store on the shared HttpClient2, and sends the
 * request. Success bodies reach the callback only while the app's process is in the foreground,
 * and failures are dropped.
 */
package com.android.comicsisland.rongcloud;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;

import java.util.List;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;

public class OnlineStatusManager {
    public Context context = null;
    /**
     * One slot only: setting a new callback replaces the previous one.
     */
    public StatusCallback callback = null;
    private Handler handler;
    private HttpClient2 httpClient = new HttpClient2();
    private static OnlineStatusManager instance = null;

    private OnlineStatusManager(Context con) {
        this.context = con;
        // The Handler binds to the Looper of the thread that first calls getInstance, so that
        // thread needs a Looper, and every tick runs there.
        handler = new Handler();
    }

    /**
     * Creates the manager from the given context when none is stored, and otherwise returns the
     * stored one.
     */
    public static OnlineStatusManager getInstance(Context con) {
        if (instance == null) {
            synchronized (OnlineStatusManager.class) {
                instance = new OnlineStatusManager(con);
            }
        }
        return instance;
    }

    /**
     * A non-StatusCallback argument throws ClassCastException, and null clears the slot.
     */
    public void setCallback(Object obj) {
        this.callback = (StatusCallback) obj;
    }

    /**
     * The argument is ignored, and whichever callback is set gets cleared.
     */
    public void clearCallback(Object obj) {
        this.callback = null;
    }

    /**
     * Removing any pending run first keeps repeated start calls from stacking parallel tick
     * chains, and the first tick comes 3000 ms later.
     */
    public void start() {
        if (heartbeatTask != null) {
            handler.removeCallbacks(heartbeatTask);
        }
        handler.postDelayed(heartbeatTask, 3000);
    }

    public void stop() {
        if (heartbeatTask != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    Runnable heartbeatTask = new Runnable() {
        public void run() {
            // The next tick is booked before any checks, so polling continues while logged out,
            // offline or failing, and only stop ends it.
            handler.postDelayed(this, 3000);
            if (!CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && CommonUtils.isNetworkAvailable(context)) {
                RequestParams params = new RequestParams();
                // The same app type, channel and version are also sent below under a second set of
                // parameter names.
                params.put("appType", "6");
                params.put("channelId", ChannelUtil.getChannel(context));
                params.put("appVersionName", AppUtils.getVersionName(context));

                params.put("apptype", "6");
                params.put("channel", ChannelUtil.getChannel(context));
                params.put("appversion", AppUtils.getVersionName(context));
                params.put("userid", ApiConstants.CURRENT_USER.uid);

                // Registers a cookie policy whose validate() keeps the browser-compatible rules (a
                // cookie must match the host and path that set it); it is rebuilt and
                // re-registered on every tick.
                CookieSpecFactory csf = new CookieSpecFactory() {
                    public CookieSpec newInstance(HttpParams params) {
                        return new BrowserCompatSpec() {
                            @Override
                            public void validate(Cookie cookie, CookieOrigin origin) throws MalformedCookieException {
                                super.validate(cookie, origin);
                            }
                        };
                    }
                };
                httpClient.getHttpClient().getCookieSpecs().register("comics", csf);
                httpClient.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
                // A new cookie store object is built on every tick.
                PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
                httpClient.setCookieStore(myCookieStore);
                httpClient.request(ApiConstants.API_BASE_URL + ApiConstants.NOTICE_LIST_PATH, params, new ResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String content) {
                        // Bodies that arrive while the app is in the background or no callback is
                        // set are discarded, not queued.
                        if(isAppInForeground()) {
                            if (callback != null) {
                                callback.onStatusReceived(content);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        }
    };

    /**
     * Returns true only when a running process has exactly the package name and foreground
     * importance; a null process list gives false.
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.processName.equals(packageName)
                        && proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
