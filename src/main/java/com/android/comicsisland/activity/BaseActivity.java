/*
 * Acts as the common parent of the app's screens. onCreate sets up preferences, screen metrics,
 * the database and a night-mode overlay, and the class adds helpers for dialogs, toasts, stored
 * settings, banner navigation, local reading and rich-text spans. Every network call goes through
 * one shared HttpClient2. Results come back through onRequestFailed or through onRequestSuccess,
 * which hands the body down a chain of overridable hooks ending in finishQuery. Authenticated
 * calls first make sure an AES key and then a token are stored, fetching whichever is missing and
 * resending. Two counters cap the re-fetches that server codes 901 and 902 trigger, and they and
 * extraParams are instance state shared by every request from one activity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.bean.AppConfigBean;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ClicksInfoBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.ImageCompressBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.UrlClickBean;
import com.android.comicsisland.bean.VersionInfoBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.crypto.CryptoUtil;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.config.AppConstants;
import com.peltario.txtreaderlib.widget.LoadingDialog;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.PersistentCookieStore;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.service.NotificationService;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.FileListUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ResultCodes;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.MyCustomProgressDialog;
import com.client.auth.ClientInfo;
import com.encrypt.client.KeyCipher;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.bubble.middleware.activity.BubbleReaderActivity;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.BubbleStoryMainActivity;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must let onCreate here run before they touch preferences, prefsEditor, extraParams,
 * dbHelper or the screen fields, because all of them are assigned there and stay null or zero
 * until then. A subclass receives request results by overriding one link of the success hook
 * chain, or onRequestFailed.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity {

    /**
     * Passed as the mode to getSharedPreferences. 0 is the value of Context.MODE_PRIVATE, so the
     * preference file is private to the app.
     */
    private static final int DEFAULT_FLAG = 0;
    /**
     * Pixel width, pixel height and density of the default display, read once in onCreate.
     * isWideImage and getSourceConfig compare image sizes against these values.
     */
    public int screenWidth;
    public int screenHeight;
    public float screenDensity;
    private SharedPreferences preferences;
    public DisplayMetrics displayMetrics;
    /**
     * Extra query parameters that sendGetRequest, sendRequestWithToken and sendPlainRequest add to
     * their requests. Entries stay until a caller clears the map, and several helpers below clear
     * it before building their own request.
     */
    public HashMap<String, String> extraParams;
    /**
     * One editor kept for the activity's lifetime. Each put helper writes a single key and commits
     * immediately, so the value is on disk when the helper returns true.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Spinner shown while requests run. showProgressDialog creates it lazily and reuses it,
     * because dismissProgressDialog only cancels it and keeps the reference.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by showDownloadDialog. Its click listeners read this field at click time and cancel
     * whichever dialog it holds then.
     */
    private Dialog downloadDialog;
    /**
     * Obtained and opened in onCreate. recordClick, addToBookshelf and logoutIfInvalidUser use it
     * directly without opening it again.
     */
    private DatabaseOperator dbHelper;
    /**
     * Text before the first comma of showDownloadDialog's content, passed to the download service
     * as appName.
     */
    private String appName;
    /*用于获取token的重试次数*/
    private int tokenRetryCount = 0;
    /*用于获取aeskey的重试次数*/
    private int aesKeyRetryCount = 0;
    /**
     * A second loading dialog, separate from progressDialog and managed only by showLoadingDialog
     * and dismissLoadingDialog. Each of the two must be closed through its own method.
     */
    private MyCustomProgressDialog loadingDialog = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One HTTP client shared by every request this activity sends. Each request method registers
     * the cookie spec and cookie store on it again before sending, and setHttpClient swaps it for
     * all later calls.
     */
    private HttpClient2 httpClient = new HttpClient2();
    /**
     * Server version data read by checkVersion and showUpdateDialog. While its version field is
     * empty, checkVersion does nothing.
     */
    protected com.android.comicsisland.bean.VersionInfoBean versionInfo = new VersionInfoBean();
    /**
     * String constants. hasRealtimeClick compares a click's type with projectId and
     * clickTypeSection to choose how that click is matched against the click configuration.
     */
    public String platformId = "1";
    public String projectId = "2";
    public String clickTypeSection = "3";
    /**
     * Written by the background thread in addToBookshelf with the first source's book id, then
     * read by the UI-thread step that inserts the SYNC_INFO row.
     */
    public String bookId = "";

    /**
     * Full-window view used as the night tint. nightModeShown records whether it is attached, so
     * onResume never adds it a second time.
     */
    public View nightModeView = null;
    public boolean nightModeShown = false;

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with ActivityStack. onDestroy removes it again with
        // finishActivity, so the two calls must stay paired.
        ActivityStack.getInstance().pushActivity(this);

        // Both calls name the same preference file, and the framework returns one shared instance
        // per name, so reads through preferences see what the editor commits.
        preferences = getSharedPreferences("com.android.comicsisland", DEFAULT_FLAG);
        prefsEditor = getSharedPreferences("com.android.comicsisland", DEFAULT_FLAG).edit();
        extraParams = new HashMap<String, String>();
        displayMetrics = new DisplayMetrics();
        // Metrics are filled from the window's default display once, before any subclass layout
        // code runs, and are not read again here.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;
        // Opened here for the whole activity so that the click, bookshelf and logout helpers can
        // query it without opening it themselves.
        dbHelper = DatabaseOperator.getInstance(this);
        dbHelper.open();

        // The overlay is built once per activity instance, coloured from the night_mode_bg
        // resource, and only attached later by enableNightMode.
        if (nightModeView == null) {
            nightModeView = new View(this);
            nightModeView.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
        }
    }

    /**
     * Returns the width captured in onCreate, or 0 if called before onCreate has run.
     */
    protected int getScreenWidth() {
        return screenWidth;
    }

    protected int getScreenHeight() {
        return screenHeight;
    }

    /**
     * One of several aliases, alongside showProgress, that all open the same shared
     * progressDialog.
     */
    protected void showLoading() {
        showProgressDialog();
    }

    protected int pageCode;

    protected void setPageCode(int pageCode) {
        this.pageCode = pageCode;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示夜间模式
     */
    public void enableNightMode() {
        // Adds the overlay on top of the decor view, filling it in both directions, so everything
        // the window draws sits beneath the night tint.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Adding a view that already has a parent throws IllegalStateException. The catch logs it,
        // and onResume avoids the case by checking nightModeShown before calling here.
        try {
            ((ViewGroup) this.getWindow().getDecorView()).addView(nightModeView, params);
        } catch (Exception e) {
            Log.e("---nightMode---", e.getMessage());
        }
    }

    /**
     * 关闭夜间模式
     */
    public void disableNightMode() {
        // Removes the overlay from the decor view. Any exception is only logged, so the activity
        // keeps working in day mode.
        try {

            ((ViewGroup) this.getWindow().getDecorView()).removeView(nightModeView);
        } catch (Exception e) {
            Log.e("---dayMode---", e.getMessage());
        }
    }

    /**
     * 异步请求回调(成功)
     */
    protected void onRequestSuccess(String response, int requestCode) {
        // Closes the shared spinner before any hook runs. A subclass that starts a new request
        // from its hook can therefore show the spinner again without it being closed afterwards.
        dismissProgressDialog();
        // 989 is the request code reportClickStat uses for realtime click uploads. It only adds a
        // debug log here and still passes through all the hooks.
        if (requestCode == 989) {//游戏点击统计请求回调
            LogUtils2.debug("点击统计", "游戏点击统计上传成功");
        }
        // Starts the hook chain. An override that does not call super stops the chain at its link,
        // and every later hook is skipped.
        onRequestResult(response, requestCode);
    }

    /**
     * The same success callback under the other names that subclasses override; each passes on to the next.
     */
    protected void onRequestResult(String response, int requestCode) {
        onResponse(response, requestCode);
    }

    protected void onResponse(String response, int requestCode) {
        handleResponse(response, requestCode);
    }

    protected void handleResponse(String response, int requestCode) {
        onHttpResponse(response, requestCode);
    }

    protected void onHttpResponse(String response, int requestCode) {
        onRequestFinished(response, requestCode);
    }

    protected void onRequestFinished(String response, int requestCode) {
        onTaskResult(response, requestCode);
    }

    protected void onTaskResult(String response, int requestCode) {
        finishQuery(response, requestCode);
    }

    /**
     * Last link of the success chain. With its empty body, a response that no subclass overrides
     * for is dropped once the spinner has closed.
     */
    protected void finishQuery(String response, int requestCode) {
    }

    /**
     * Called when a tag of a screen's tag list is chosen; screens with tag lists override it.
     */
    protected void onTagSelected(String parentTag, int position) {
    }

    /**
     * Called when a GET request has finished, after its success or failure callback.
     */
    public void onRequestComplete() {
    }

    /**
     * 请求的含有token的加密接口返回的数据处理
     */
    private void handleResponse(final String response, final int requestCode, final boolean isAddParams, final String url, final String originalUrl,
                                final boolean isAddLoading, final boolean needDecrypt) {

        // Entry point for sendUrlRequest results. The spinner is closed first even when a retry
        // follows; the retry's sendUrlRequest opens it again if isAddLoading is set.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            // Only the top-level code field decides the path. 200 means success, 901 and 902 are
            // the codes logged as expired token and expired AES key, and any other code reaches
            // the hooks unchanged.
            String code = JsonUtils2.getValue(response, "code");

            if ("200".equals(code)) {
                // With needDecrypt set, the payload is decrypted and rewrapped as new JSON with
                // code 200, an empty code_msg and the plaintext in info. Hooks therefore parse one
                // shape for both kinds of request.
                if (needDecrypt) {

                    String decryptStr = CryptoUtil.decryptResponse(response, this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code_msg", "");
                        jsonObject.put("code", "200");
                        jsonObject.put("info", decryptStr);
                        onRequestSuccess(jsonObject.toString(), requestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onRequestFailed(new Throwable("fail"), response, requestCode, url);

                    }

                } else {
                    onRequestSuccess(response, requestCode);

                }

            } else if ("901".equals(code)) {
                LogUtils2.debug("authdebug", "=================token 过期====");
                // Each top-level request resets the counter to 0, so at most three token refreshes
                // follow one call. After the third, this branch ends without calling either
                // callback.
                if (tokenRetryCount < 3) {
                    tokenRetryCount++;
                    // Fetches a new token with the stored AES key. On success,
                    // postEncryptedRequest repeats the same sendUrlRequest with the original body.
                    postEncryptedRequest(ClientInfo.getAesKey(this), url, originalUrl, isAddLoading, requestCode, needDecrypt);
                }

            } else if ("902".equals(code)) {
                LogUtils2.debug("authdebug", "=================AesKey 过期====");
                // Same cap of three for the AES key. Because retry is false, once a fresh key is
                // saved the request is resent with the token already stored, without first
                // fetching a new token.
                if (aesKeyRetryCount < 3) {
                    aesKeyRetryCount++;
                    fetchAesKeyAndRequest(url, originalUrl, isAddLoading, requestCode, false, needDecrypt);
                }

            } else {
                // Codes other than 200, 901 and 902 are delivered as successes with their original
                // body, so hooks must check code themselves.
                onRequestSuccess(response, requestCode);
            }


        } else {
            // An empty or null body counts as a failure, and onRequestFailed logs it against the
            // request URL.
            onRequestFailed(new Throwable("fail"), response, requestCode, url);
        }

    }

    /**
     * 请求的含有token的加密接口返回的数据处理,直接返回最原始的数据
     */
    private void handleResponseWithToken(final String response, final int requestCode, final String url, final boolean isAddLoading) {

        // Variant for sendRequestWithToken. It handles codes the same way but decrypts nothing.
        // Its retries go through postEncryptedBody and fetchAesKey, which end by resending the
        // GET.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            String code = JsonUtils2.getValue(response, "code");

            if ("200".equals(code)) {

                onRequestSuccess(response, requestCode);
            } else if ("901".equals(code)) {
                LogUtils2.debug("authdebug", "=================token 过期====");
                if (tokenRetryCount < 3) {
                    tokenRetryCount++;
                    // Obtains a fresh token with the stored AES key. Once it is saved,
                    // resendWithToken repeats the GET.
                    postEncryptedBody(ClientInfo.getAesKey(this), url, isAddLoading, requestCode);
                }

            } else if ("902".equals(code)) {
                LogUtils2.debug("authdebug", "=================AesKey 过期====");
                if (aesKeyRetryCount < 3) {
                    aesKeyRetryCount++;
                    // retry is false, so after the new AES key is saved, fetchAesKey resends the
                    // original GET at once rather than first asking for a token.
                    fetchAesKey(url, isAddLoading, requestCode, false);
                }

            } else {
                onRequestSuccess(response, requestCode);
            }

        } else {
            onRequestFailed(new Throwable("fail"), response, requestCode, url);
        }

    }

    /**
     * 异步请求回调(失败)
     */
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        // Only requests with a non-blank URL are reported to CrashHandler, with the response body
        // and the type string 1. The spinner is closed in every case, so an override should call
        // super or close it itself.
        if ((!CommonUtils.isBlank(url))) {
            CrashHandler.logError(getApplicationContext(), response, "1", url);
        }
        dismissProgressDialog();
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }

    public void sendRequest(final String url, final boolean isAddLoading, final int requestCode) {

        // Passes a null context, so sendGetRequest takes the branch that shows no network-error
        // toast on failure.
        sendGetRequest(url, isAddLoading, null, requestCode);
    }

    public String getChannelId() {
        return ChannelUtil.getChannel(this);
    }

    public String getProcessName(Context cxt) {
        // Looks for the running process whose pid equals this one and returns its name. Returns
        // null when none of the listed processes matches.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 发起请求
     */
    public void sendGetRequest(final String url, final boolean isAddLoading, final Context context, final int requestCode) {
        // Builds the common parameters, adds extraParams, resets cookie handling on the shared
        // client and sends a GET. Results come back through onRequestSuccess or onRequestFailed,
        // and onRequestComplete runs afterwards in both cases.
        final RequestParams requestParams = new RequestParams();
        // App type, channel and version are each sent twice, under a camel-case key and an
        // all-lowercase key, so one request carries both spellings.
        requestParams.put("appType", "6");
        requestParams.put("channelId", ChannelUtil.getChannel(this));
        requestParams.put("appVersionName", AppUtils.getVersionName((Context) this));
        requestParams.put("apptype", "6");
        requestParams.put("channel", ChannelUtil.getChannel(this));
        requestParams.put("appversion", AppUtils.getVersionName((Context) this));
        // Extra parameters are added after the common ones. The map is only read here, not
        // cleared, so its entries go out again with every later request until someone clears it.
        if (extraParams != null && !extraParams.isEmpty()) {
            Iterator<String> iterator = extraParams.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                requestParams.put(key, extraParams.get(key));
            }
        }
        // The spec only delegates to BrowserCompatSpec. Registering it gives the client a named
        // cookie policy for the next lines to select.
        CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

            public CookieSpec newInstance(HttpParams hp) {

                return new BrowserCompatSpec() {

                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin)
                            throws MalformedCookieException {
                        // browser-compatible validation: a cookie must match the host and path that set it
                        super.validate(cookie, origin);
                    }
                };
            }
        };
        // Registering under the same name on every request replaces the previous factory in the
        // client's registry, so repeated calls keep a single entry.
        httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

        // The policy name must equal the name registered just above, or the client has no spec to
        // look up for it.
        httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
        // A new PersistentCookieStore is attached before each request, replacing the store set by
        // the previous call.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        httpClient.setCookieStore(myCookieStore);
        // The spinner opens before the request is queued. The success or failure path is what
        // closes it again.
        if (isAddLoading) {
            showProgressDialog();
        }
        // With a context, the request is tied to it through getWithContext, and a failure also
        // shows the netWrong toast. Without one, a failure only reaches onRequestFailed.
        if (context != null) {
            httpClient.getWithContext(context, url, requestParams, new ResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String content) {
                    onRequestSuccess(content, requestCode);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    CommonUtils.showToast(BaseActivity.this, R.string.netWrong, 0);
                    onRequestFailed(error, content, requestCode, url);
                }

                @Override
                public void onFinish() {
                    onRequestComplete();
                }
            });
        } else {
            httpClient.get(url, requestParams, new ResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String content) {
                    onRequestSuccess(content, requestCode);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(error, content, requestCode, url);
                }

                @Override
                public void onFinish() {
                    onRequestComplete();
                }
            });
        }

    }

    /**
     * GET carrying a token parameter. With no AES key stored, it fetches a key, then a token, then
     * comes back here. With only the token missing, it fetches that first. Responses go through
     * handleResponseWithToken, which retries on 901 and 902.
     */
    public void sendRequestWithToken(final String url, final boolean isAddLoading, final int requestCode) {

        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("appType", "6");
            requestParams.put("channelId", ChannelUtil.getChannel(this));
            requestParams.put("appVersionName", AppUtils.getVersionName((Context) this));
            requestParams.put("apptype", "6");
            requestParams.put("channel", ChannelUtil.getChannel(this));
            requestParams.put("appversion", AppUtils.getVersionName((Context) this));
            if (extraParams != null && !extraParams.isEmpty()) {
                Iterator<String> iterator = extraParams.keySet().iterator();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    requestParams.put(key, extraParams.get(key));
                }
            }

            // Sends an empty string when no token is stored, but that case never reaches the GET,
            // because the checks below leave the method first.
            String token = ClientInfo.getToken(this) == null ? "" : ClientInfo.getToken(this);

            requestParams.put("token", token);
            // Both counters start at 0 for each new call. resendWithToken restores them after
            // re-entering here, so a retry loop stays bounded.
            tokenRetryCount = 0;
            aesKeyRetryCount = 0;
            final String aesKey = ClientInfo.getAesKey(this);
            // No key stored: fetchAesKey with retry true saves a key, obtains a token with it and
            // resends. The parameters built above are discarded and rebuilt on that resend.
            if (TextUtils.isEmpty(aesKey)) {
                fetchAesKey(url, isAddLoading, requestCode, true);
                return;

            } else {

                // Key present but no token: postEncryptedBody obtains and stores a token, and
                // resendWithToken then calls this method again with both in place.
                if (TextUtils.isEmpty(ClientInfo.getToken(this))) {
                    postEncryptedBody(aesKey, url, isAddLoading, requestCode);
                    return;
                }

            }

            CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

                public CookieSpec newInstance(HttpParams hp) {

                    return new BrowserCompatSpec() {

                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // browser-compatible validation: a cookie must match the host and path that set it
                            super.validate(cookie, origin);
                        }
                    };
                }
            };
            httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

            httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            httpClient.setCookieStore(myCookieStore);
            if (isAddLoading) {
                showProgressDialog();
            }
            // Reached only when both key and token are stored. The shared client sends the GET
            // with the parameters built above, token included.
            httpClient.get(url, requestParams, new ResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String content) {
                    handleResponseWithToken(content, requestCode, url, isAddLoading);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(error, content, requestCode, url);
                }

                // onFinish is empty on this path, so unlike sendGetRequest this request never
                // calls onRequestComplete.
                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {

        }


    }

    /**
     * Asks the server for a new AES key. The IMEI is encrypted with the client public key to form
     * unicode, and key is the MD5 of the app key followed by unicode; both are posted as
     * parameters. After a key is saved, retry true continues to a token request and retry false
     * resends the GET.
     */
    public void fetchAesKey(final String url, final Boolean isAddLoading, final int requestCode, final boolean retry) {

        try {

            // Device id and MAC are read only so that they can go into the error report below.
            final String deviceId = DeviceInfo.getDeviceId3(this);
            final String macAddress = DeviceInfo.getMacAddress3(this);
            String imei = DeviceUtils.getImei(this);

            final String unicode = KeyCipher.encrypt(ClientInfo.getPublicKey(), imei);
            final String key = Md5Utils.md5(ClientInfo.getAppKey() + unicode);

            RequestParams requestParams = new RequestParams();
            requestParams.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
            requestParams.put("key", key);

            httpClient.postWithContext(this, ApiConstants.ENCRYPTION_KEY_URL, requestParams, new ResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {

                    // Both the HTTP status and the body's code must be 200. Any other result ends
                    // here without calling either callback.
                    if (statusCode == 200) {
                        String code = JsonUtils2.getValue(content, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils2.getValue(content, "info");

                            if (!TextUtils.isEmpty(info)) {

                                // Stored first, because resendWithToken reads the key back through
                                // ClientInfo rather than taking it as an argument.
                                ClientInfo.saveAesKey(BaseActivity.this, info);
                                if (retry) {
                                    postEncryptedBody(info, url, isAddLoading.booleanValue(), requestCode);
                                } else {
                                    resendWithToken(url, isAddLoading.booleanValue(), requestCode);
                                }


                            }
                            // Checked whenever code is 200, even when a key was saved. Three
                            // specific code_msg values trigger a CrashHandler report that holds
                            // device id, MAC, unicode and key.
                            String code_msg = JsonUtils2.getValue(content, "code_msg");
                            if ("820".equals(code_msg) || "819".equals(code_msg) || "818".equals(code_msg)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("code_msg=820").append("imei=").append(deviceId).append("mac=").append(macAddress).
                                        append("unicode=").append(unicode).append("key=").append(key);
                                CrashHandler.logError(BaseActivity.this, "getAesKeyError" + sb.toString(), "1", url);
                            }

                        }
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The error is replaced with an empty Throwable, but the response body and the
                    // original URL are kept for logging.
                    onRequestFailed(new Throwable(), content, requestCode, url);
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Requests a token. Every caller in this class passes the stored AES key as token. Its first
     * 16 characters and the remainder are the two arguments CryptoUtil uses to encrypt the IMEI,
     * and the URL-encoded cipher text is posted as the body.
     */
    public void postEncryptedBody(String token, final String url, final boolean isAddLoading, final int requestCode) {

        DeviceInfo.getDeviceId3(this);
        DeviceInfo.getMacAddress3(this);
        String imei = DeviceUtils.getImei(this);
        try {

            // A key shorter than 16 characters makes substring throw. The catch below turns that
            // into onRequestFailed with an empty body.
            String ciphertext = CryptoUtil.encryptPayload(token.substring(0, 16),
                    token.substring(16), imei);
            String body = URLEncoder.encode(ciphertext, "UTF-8");


            StringEntity entity = new StringEntity(body);
            RequestParams requestParams = new RequestParams();
            // Built from the API base URL and the token path with an empty parameter set.
            String urlToken = HttpClient2.buildUrl(ApiConstants.API_BASE_URL + ApiConstants.GET_TOKEN_PATH, requestParams);


            httpClient.postEntity(getApplicationContext(), urlToken, entity, "application/json", new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {

                    String code = JsonUtils2.getValue(response, "code");
                    // A 200 with non-empty info stores that info as the token and repeats the
                    // original GET through resendWithToken. A 200 with empty info stops here.
                    if ("200".equals(code)) {
                        String info = JsonUtils2.getValue(response, "info");

                        if (!TextUtils.isEmpty(info)) {

                            ClientInfo.saveToken(BaseActivity.this, info);
                            resendWithToken(url, isAddLoading, requestCode);


                        }

                    } else if ("902".equals(code)) {
                        LogUtils2.debug("authdebug", "=================AesKey 过期====");
                        if (aesKeyRetryCount < 3) {
                            aesKeyRetryCount++;
                            fetchAesKey(url, isAddLoading, requestCode, true);
                        }

                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(new Throwable(), content, requestCode, url);
                }

                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {

            onRequestFailed(new Throwable(), "", requestCode, url);
        }


    }

    /**
     * sendRequestWithToken zeroes both counters on entry. Saving and restoring them around the
     * call keeps the counts of the retry chain that led here, so the limit of three per original
     * call holds. The restore happens after the new request is queued and before its answer
     * arrives.
     */
    private void resendWithToken(String url, boolean isAddLoading, int requestCode) {
        int tokenCount = tokenRetryCount;
        int aesCount = aesKeyRetryCount;
        sendRequestWithToken(url, isAddLoading, requestCode);
        tokenRetryCount = tokenCount;
        aesKeyRetryCount = aesCount;
    }

    /**
     * 不带公共参数的请求
     */
    public void sendPlainRequest(final String url, final boolean isAddLoading, final int requestCode) {

        // POST whose only form parameters are extraParams. The app type, channel and version
        // parameters of the GET helpers are not added.
        RequestParams requestParams = new RequestParams();
        if (extraParams != null && !extraParams.isEmpty()) {
            Iterator<String> iterator = extraParams.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                requestParams.put(key, extraParams.get(key));
            }
        }


        CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

            public CookieSpec newInstance(HttpParams hp) {

                return new BrowserCompatSpec() {

                    @Override
                    public void validate(Cookie cookie, CookieOrigin origin)
                            throws MalformedCookieException {
                        // browser-compatible validation: a cookie must match the host and path that set it
                        super.validate(cookie, origin);
                    }
                };
            }
        };
        httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

        httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        httpClient.setCookieStore(myCookieStore);
        if (isAddLoading) {
            showProgressDialog();
        }

        // Results go straight to onRequestSuccess or onRequestFailed, with no code check and no
        // token retry.
        httpClient.post(url, requestParams, new ResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String content) {
                onRequestSuccess(content, requestCode);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onRequestFailed(error, content, requestCode, url);
            }

            @Override
            public void onFinish() {

            }
        });


    }


    /**
     * post json请求
     */
    public void postJsonRequest(final String url, final JSONObject jsonObject, final boolean isAddLoading, final int requestCode) {

        // Posts the JSON object as a UTF-8 body with content type application/json. This method
        // adds no common parameters to the URL.
        StringEntity entity;
        try {
            // Only the UTF-8 encoding step can throw the checked exception caught below. In that
            // case nothing is sent and no callback runs.
            entity = new StringEntity(jsonObject.toString(), "UTF-8");

            RequestParams requestParams = new RequestParams();
            CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

                public CookieSpec newInstance(HttpParams hp) {

                    return new BrowserCompatSpec() {

                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // browser-compatible validation: a cookie must match the host and path that set it
                            super.validate(cookie, origin);
                        }
                    };
                }
            };
            httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

            httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            httpClient.setCookieStore(myCookieStore);
            if (isAddLoading) {
                showProgressDialog();
            }
            // postUrl comes from buildUrl with an empty parameter set. It is also the URL reported
            // on failure.
            final String postUrl = HttpClient2.buildUrl(url, requestParams);
            httpClient.postEntity(getApplicationContext(), postUrl, entity, "application/json", new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String content) {
                    onRequestSuccess(content, requestCode);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(error, content, requestCode, postUrl);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new object on each call holding fixed project, platform and app ids as strings, so
     * callers can add their own keys without affecting other requests.
     */
    public JSONObject buildBaseParams() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("projectid", "2");
            jsonObject.put("platformid", "1");
            jsonObject.put("appid", "6");
        } catch (Exception e) {

        }
        return jsonObject;

    }

    /**
     * Authenticated JSON POST whose answer is decrypted, because needDecrypt is true. It resets
     * both retry counters, then fetches an AES key if none is stored, or a token if only that is
     * missing, before sendUrlRequest sends the body.
     */
    public void requestWithUserToken(final String url, final String body, final boolean isAddLoading, final int requestCode) {


        try {

            tokenRetryCount = 0;
            aesKeyRetryCount = 0;

            String aesKey = ClientInfo.getAesKey(this);
            if (TextUtils.isEmpty(aesKey)) {
                // retry is true, so once the key is saved, postEncryptedRequest obtains a token
                // and only then sends the body.
                fetchAesKeyAndRequest(url, body, isAddLoading, requestCode, true, true);
                return;
            } else {
                if (TextUtils.isEmpty(ClientInfo.getToken(this))) {
                    postEncryptedRequest(aesKey, url, body, isAddLoading, requestCode, true);
                    return;
                }
            }

            // Key and token are both present, so the body is sent at once; sendUrlRequest adds the
            // token to the URL.
            sendUrlRequest(url, body, isAddLoading, requestCode, true, true);


        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    /**
     * Same flow as requestWithUserToken, but needDecrypt is false: the body goes out as plain text
     * and the answer reaches the hooks as the server wrote it.
     */
    public void requestWithAuthCheck(final String url, final String body, final boolean isAddLoading, final int requestCode) {

        try {

            tokenRetryCount = 0;
            aesKeyRetryCount = 0;

            String aesKey = ClientInfo.getAesKey(this);
            if (TextUtils.isEmpty(aesKey)) {
                fetchAesKeyAndRequest(url, body, isAddLoading, requestCode, true, false);
                return;
            } else {
                if (TextUtils.isEmpty(ClientInfo.getToken(this))) {
                    postEncryptedRequest(aesKey, url, body, isAddLoading, requestCode, false);
                    return;
                }
            }

            sendUrlRequest(url, body, isAddLoading, requestCode, true, false);


        } catch (Exception e) {


            e.printStackTrace();
        }

    }

    /**
     * Key fetch for the sendUrlRequest path, built like fetchAesKey; originalUrl carries the
     * request body. After the key is saved, retry true continues to postEncryptedRequest for a
     * token, and retry false resends the body at once using the token already stored.
     */
    public void fetchAesKeyAndRequest(final String url, final String originalUrl, final Boolean isAddLoading, final int requestCode, final boolean retry, final boolean needDecrypt) {

        try {

            final String deviceId = DeviceInfo.getDeviceId3(this);
            final String macAddress = DeviceInfo.getMacAddress3(this);
            String imei = DeviceUtils.getImei(this);

            final String unicode = KeyCipher.encrypt(ClientInfo.getPublicKey(), imei);
            final String key = Md5Utils.md5(ClientInfo.getAppKey() + unicode);

            RequestParams requestParams = new RequestParams();
            requestParams.put("unicode", URLEncoder.encode(unicode, "UTF-8"));
            requestParams.put("key", key);

            httpClient.postWithContext(this, ApiConstants.ENCRYPTION_KEY_URL, requestParams, new ResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String content) {

                    if (statusCode == 200) {
                        String code = JsonUtils2.getValue(content, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils2.getValue(content, "info");

                            if (!TextUtils.isEmpty(info)) {

                                ClientInfo.saveAesKey(BaseActivity.this, info);
                                if (retry) {
                                    postEncryptedRequest(ClientInfo.getAesKey(BaseActivity.this), url, originalUrl, isAddLoading.booleanValue(), requestCode, needDecrypt);
                                } else {
                                    sendUrlRequest(url, originalUrl, isAddLoading.booleanValue(), requestCode, true, needDecrypt);
                                }


                            }

                            // Same code_msg reporting as in fetchAesKey, run whenever code is 200.
                            String code_msg = JsonUtils2.getValue(content, "code_msg");
                            if ("820".equals(code_msg) || "819".equals(code_msg) || "818".equals(code_msg)) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("code_msg=820").append("imei=").append(deviceId).append("mac=").append(macAddress).
                                        append("unicode=").append(unicode).append("key=").append(key);
                                CrashHandler.logError(BaseActivity.this, "getAesKeyError" + sb.toString(), "1", url);
                            }


                        }
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // A failed key request reports an empty Throwable with the body and the
                    // original URL, so the caller's onRequestFailed sees it under its own request
                    // code.
                    onRequestFailed(new Throwable(), content, requestCode, url);
                }
            });


        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Token request for the sendUrlRequest path, built like postEncryptedBody. The AES key passed
     * as token is split after its 16th character to encrypt the IMEI, and the result is posted to
     * the token path.
     */
    public void postEncryptedRequest(String token, final String url, final String originalUrl, final boolean isAddLoading, final int requestCode, final boolean needDecrypt) {

        DeviceInfo.getDeviceId3(this);
        DeviceInfo.getMacAddress3(this);

        String imei = DeviceUtils.getImei(this);

        try {

            String ciphertext = CryptoUtil.encryptPayload(token.substring(0, 16),
                    token.substring(16), imei);
            String body = URLEncoder.encode(ciphertext, "UTF-8");


            StringEntity entity = new StringEntity(body);
            RequestParams requestParams = new RequestParams();
            String urlToken = HttpClient2.buildUrl(ApiConstants.API_BASE_URL + ApiConstants.GET_TOKEN_PATH, requestParams);


            httpClient.postEntity(getApplicationContext(), urlToken, entity, "application/json", new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {

                    String code = JsonUtils2.getValue(response, "code");
                    // A 200 with non-empty info stores the token and sends the original body
                    // through sendUrlRequest. A 200 with empty info stops here.
                    if ("200".equals(code)) {
                        String info = JsonUtils2.getValue(response, "info");

                        if (!TextUtils.isEmpty(info)) {

                            ClientInfo.saveToken(BaseActivity.this, info);
                            sendUrlRequest(url, originalUrl, isAddLoading, requestCode, true, needDecrypt);


                        }

                    } else if ("902".equals(code)) {
                        // 902 fetches a new key with retry true, bounded by aesKeyRetryCount; that
                        // path returns here to obtain the token.
                        LogUtils2.debug("authdebug", "=================AesKey 过期====");
                        if (aesKeyRetryCount < 3) {
                            aesKeyRetryCount++;
                            fetchAesKeyAndRequest(url, originalUrl, isAddLoading, requestCode, true, needDecrypt);
                        }

                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(new Throwable(), content, requestCode, url);
                }

                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {

            onRequestFailed(new Throwable(), "", requestCode, url);
        }


    }

    /**
     * Sends the authenticated POST. Common parameters and the stored token go into the query
     * string, and the body is originalUrl, encrypted with the stored AES key when needDecrypt is
     * set. Results go to the private handleResponse, which decrypts, retries or forwards them.
     */
    public void sendUrlRequest(final String url, final String originalUrl, final boolean isAddLoading, final int requestCode, final boolean isAddParams, final boolean needDecrypt) {

        try {
            String postUrl = "";

            // Chooses the separator so existing query parameters are kept. api/x becomes
            // api/x?token=T&channel=C&appversion=V&apptype=6, while api/x?a=1 becomes
            // api/x?a=1&token=T followed by the same parameters.
            if (url.indexOf("?") != -1) {
                postUrl = url + "&token=" + ClientInfo.getToken(this) + "&channel=" + ChannelUtil.getChannel(this) +
                        "&appversion=" + AppUtils.getVersionName((Context) this) + "&apptype=6";
            } else {
                postUrl = url + "?token=" + ClientInfo.getToken(this) + "&channel=" + ChannelUtil.getChannel(this) +
                        "&appversion=" + AppUtils.getVersionName((Context) this) + "&apptype=6";
            }


            // The encrypted body is computed before needDecrypt is checked, so both paths need a
            // stored key of at least 16 characters. Otherwise substring throws and the catch
            // prints it, and nothing is sent.
            String aesKey = ClientInfo.getAesKey(this);

            String temp = CryptoUtil.encryptAndEncodeUrl(aesKey.substring(0, 16), aesKey.substring(16), originalUrl);

            StringEntity entity;
            if (needDecrypt) {
                entity = new StringEntity(temp, "UTF-8");
            } else {

                entity = new StringEntity(originalUrl, "UTF-8");
            }


            CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

                public CookieSpec newInstance(HttpParams hp) {

                    return new BrowserCompatSpec() {

                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // browser-compatible validation: a cookie must match the host and path that set it
                            super.validate(cookie, origin);
                        }
                    };
                }
            };
            httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

            httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            httpClient.setCookieStore(myCookieStore);
            if (isAddLoading) {
                showProgressDialog();
            }

            final String finalPostUrl = postUrl;
            // The content type is passed as null here, unlike the JSON helpers.
            httpClient.postEntity(getApplicationContext(), postUrl, entity, null, new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {


                    // url and originalUrl are handed on so that a 901 or 902 retry can rebuild
                    // exactly this request.
                    handleResponse(response, requestCode, isAddParams, url, originalUrl, isAddLoading, needDecrypt);


                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The failure report uses the full URL, including the token and version
                    // parameters.
                    onRequestFailed(error, content, requestCode, finalPostUrl);
                }

                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {


            e.printStackTrace();
        }
    }


    /**
     * 不加密的 POST 请求
     */
    protected void postRawBody(final String url, String bufferBytes, final boolean isAddLoading, final int requestCode) {


        // POST of a caller-supplied string with no encryption and no token. The one-argument
        // StringEntity uses the library's default charset, not the UTF-8 chosen in
        // postJsonRequest.
        try {


            StringEntity entity = new StringEntity(bufferBytes);
            RequestParams requestParams = new RequestParams();

            CookieSpecFactory cookieSpecFactory = new CookieSpecFactory() {

                public CookieSpec newInstance(HttpParams hp) {

                    return new BrowserCompatSpec() {

                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                throws MalformedCookieException {
                            // browser-compatible validation: a cookie must match the host and path that set it
                            super.validate(cookie, origin);
                        }
                    };
                }
            };
            httpClient.getClient().getCookieSpecs().register("comics", cookieSpecFactory);

            httpClient.getClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, "comics");
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            httpClient.setCookieStore(myCookieStore);
            if (isAddLoading) {
                showProgressDialog();
            }
            // The URL is built with an empty parameter set and is the one reported to
            // onRequestFailed.
            final String postUrl = HttpClient2.buildUrl(url, requestParams);

            httpClient.postEntity(getApplicationContext(), postUrl, entity, "application/json", new ResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String response) {

                    onRequestSuccess(response, requestCode);

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    onRequestFailed(error, content, requestCode, postUrl);

                }

                @Override
                public void onFinish() {

                }
            });

        } catch (Exception e) {


            e.printStackTrace();
        }
    }

    public HttpClient2 getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(HttpClient2 httpClient) {
        // Replacing the client affects every later request from this activity, including retries
        // started by responses that are still pending.
        this.httpClient = httpClient;
    }

    /********************
     * 扩展请求参数map操作
     **********************/
    protected void putExtraParam(String key, String value) {
        // Blank keys are not stored; the rejected pair is only written to the warning log.
        if (!CommonUtils.isBlank(key)) {
            extraParams.put(key, value);
        } else {
            Log.w("map.put()", "key:" + key + " value:" + value);
        }
    }

    @Override
    protected void onDestroy() {
        // Each dialog that is still showing is dismissed while the window exists and its reference
        // is dropped. A dialog that is not showing is left as it is.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Removes this activity from ActivityStack before the framework destroys it.
        ActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 此处为activity生命周期的方法
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // Any Throwable from the framework's onStart is printed and swallowed, so the activity
        // keeps starting instead of crashing.
        try {
            super.onStart();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Night mode is reapplied on every resume, so a change of the setting made on another
        // screen shows when returning here.
        super.onResume();

        try {
            // The stored on/off flag for night mode, false when the key is absent.
            Boolean boolValue = SharedPrefUtil.getBooleanOrDefault(this,
                    "isNightModel1712", false);

            if (boolValue) {
                if (isNightModeSupported(this.getClass().getSimpleName())) {
                    // nightModeShown prevents a second addView while the overlay is already
                    // attached.
                    if (!nightModeShown) {
                        enableNightMode();
                        nightModeShown = true;
                    }
                }
            } else {
                // With the setting off, the overlay is removed on every resume of a supported
                // screen, whether or not it was attached.
                if (isNightModeSupported(this.getClass().getSimpleName())) {
                    disableNightMode();
                    nightModeShown = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isNightModeSupported(String aClassName) {
        // Screens whose simple class name is in this list never get the overlay. Matching uses the
        // simple name, so a subclass with a different name is not excluded.
        return (!aClassName.equals("BookShelfActivity2")
                && !aClassName.equals("BookStoreActivity")
                && !aClassName.equals("WeiboHomeActivity")
                && !aClassName.equals("MoreActivity")
                && !aClassName.equals("ShareDialogNewActivity")
                && !aClassName.equals("CancelDialogActivity"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Exceptions while saving state are printed and swallowed.
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    /**
     * 页面跳转
     */
    protected void openActivity(Context mApp, Class<?> openclaz) {
        // Starts the target through the given context rather than this activity, so the caller
        // decides which context launches it.
        mApp.startActivity(new Intent(mApp, openclaz));
    }

    /********************
     * 此处为保存参数方法
     **********************/
    protected String getStringPref(String key, String _default) {

        // Read helpers for the shared preference file; each returns the given default when the key
        // is absent.
        return preferences.getString(key, _default);

    }

    protected long getLongPref(String key, long _default) {
        return preferences.getLong(key, _default);
    }

    protected int getIntPref(String key, int _default) {
        return preferences.getInt(key, _default);
    }

    protected boolean getBooleanPref(String key, boolean _default) {
        return preferences.getBoolean(key, _default);
    }

    protected float getFloatPref(String key, float _default) {
        return preferences.getFloat(key, _default);
    }

    protected boolean putStringPref(String key, String _default) {
        // Writes one key and commits synchronously. The return value is commit's result, false if
        // the write failed.
        prefsEditor.putString(key, _default);
        return prefsEditor.commit();
    }

    protected boolean putIntPref(String key, int _default) {
        prefsEditor.putInt(key, _default);
        return prefsEditor.commit();
    }

    protected boolean putBooleanPref(String key, boolean _default) {
        prefsEditor.putBoolean(key, _default);
        return prefsEditor.commit();
    }

    protected boolean putLongPref(String key, long _default) {
        prefsEditor.putLong(key, _default);
        return prefsEditor.commit();
    }

    protected boolean putFloatPref(String key, float _default) {
        prefsEditor.putFloat(key, _default);
        return prefsEditor.commit();
    }
    /********************
     * 此处为保存参数方法end
     **********************/

    /**********************
     * 此处为界面显示数据方法开始
     **********************/
    public void dismissProgressDialog() {

        // Skipped while the activity is finishing. cancel also fires the dialog's cancel listener,
        // and the instance is kept so showProgressDialog can show it again.
        if ((progressDialog != null) && !isFinishing()) {

            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * toast消息
     */
    protected void showToast(String message, int showTime) {
        // Blank messages are dropped. showTime is passed to Toast.makeText as the duration.
        if (!CommonUtils.isBlank(message)) {
            Toast.makeText(this, message, showTime).show();
        }
    }


    public void showProgressDialog() {
        try {
            // Created on first use. The back key can cancel it, but a touch outside cannot.
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(BaseActivity.this);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            // Shown only when not already visible and the activity is not finishing, so
            // overlapping requests share one spinner.
            if (!isFinishing() && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 键盘按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void showMessage(String message) {

        // Long toast through ToastUtil, unlike the two-argument showMessage, which goes through
        // showToast.
        ToastUtil.showLong(this, message);

    }

    public void showTopToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);

        // Placed at the top with a vertical offset equal to the dp_70dp dimension in pixels.
        toast.setGravity(Gravity.TOP,
                0, getResources().getDimensionPixelSize(R.dimen.dp_70dp));
        toast.show();
    }

    public void showCenterToast(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);

        // Centred, with the same dp_70dp vertical offset as showTopToast.
        toast.setGravity(Gravity.CENTER,
                0, getResources().getDimensionPixelSize(R.dimen.dp_70dp));
        toast.show();
    }


    public void showMessage(String message, int showTime) {
        showToast(message, showTime);
    }

    protected void showLoadingDialog() {
        // Uses a null message. The message is set only when the dialog is first built, so a dialog
        // created here has no text until dismissLoadingDialog clears the reference.
        showLoadingDialog(null);
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    protected void dismissLoading() {
        dismissProgressDialog();
    }

    protected String getPreference(String key, String _default) {
        return getStringPref(key, _default);
    }

    public void setBadgeBackground(String userType, ImageView imageView) {
        UserBadgeUtils.setBadgeBackground(userType, imageView);
    }

    /** POST of a JSON body with the user's token; the answer's info is decrypted. */
    public void postRequest(String url, String body, boolean isAddLoading, int requestCode) {
        requestWithUserToken(url, body, isAddLoading, requestCode);
    }

    /** POST of a JSON body with the user's token; the answer is passed on as it comes. */
    public void loadRequest(String url, String body, boolean isAddLoading, int requestCode) {
        requestWithAuthCheck(url, body, isAddLoading, requestCode);
    }

    public void startRequest(String url, boolean isAddLoading, int requestCode) {
        // Goes through sendRequest, so it sends no token and shows no failure toast.
        sendRequest(url, isAddLoading, requestCode);
    }

    public void showMessageById(int messageId) {

        ToastUtil.showLongRes(this, messageId);

    }

    /**
     * Version name of the installed package; NameNotFoundException propagates to the caller.
     */
    protected String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        return packInfo.versionName;
    }

    /**
     * 升级的dialog
     */
    public void showUpdateDialog(final Context mContext) {
        // The message lists the new version and its release notes from versionInfo. The positive
        // button downloads versionInfo.packageurl under the update APK name.
        StringBuilder sb = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(getResources().getString(R.string.findnewversion));
        sb.append(getResources().getString(R.string.updatanewversion)
                + versionInfo.version + "\r\n");
        sb.append(getResources().getString(R.string.version_not) + versionInfo.releasenotes);
        builder.setMessage(sb);

        builder.setPositiveButton(getResources()
                        .getString(R.string.updata_new),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // downloadApk recognises the update name and checks the downloaded file's
                        // signature before installing.
                        downloadApk(versionInfo.packageurl, AppConstants.UPDATE_APK_NAME);
                        dialog.dismiss();

                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * 图书更新的dialog
     */
    public void showBookUpdateDialog(final Context mContext,
                                     int count, String upBookName) {
        StringBuilder sb = new StringBuilder();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.icon);
        // count is formatted into the book_updata string and followed by a line break and the
        // updated book's name.
        sb.append(String.format(
                getResources().getString(R.string.book_updata), count + "")
                + "\r\n");
        sb.append(upBookName);
        builder.setMessage(sb);
        builder.setPositiveButton(getResources().getString(R.string.know),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    protected void showDownloadDialog(final Context mContext,
                                      final String downUrl, String content) {
        try {
            // appName is the text before the first comma, so Game,desc gives Game. A null content
            // throws here, and the name falls back to a dot.
            appName = content.split(",")[0];
        } catch (Exception e) {

            appName = ".";
            e.printStackTrace();
        }
        // Only the message differs between Wi-Fi and mobile data. Both buttons cancel the dialog
        // and start NotificationService with appName and downUrl.
        if (NetworkSettingsUtils.isWifi(BaseActivity.this)) {
            downloadDialog = new CommonDialog(mContext, content
                    + mContext.getString(R.string.download_by_wifi),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.cancel();
                            Intent intent = new Intent(mContext, NotificationService.class);
                            intent.putExtra("appName", appName);
                            intent.putExtra("downUrl", downUrl);
                            mContext.startService(intent);

                        }
                    });
        } else {
            downloadDialog = new CommonDialog(mContext, content
                    + mContext.getString(R.string.download_by_mobile_data),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadDialog.cancel();
                            Intent intent = new Intent(mContext, NotificationService.class);
                            intent.putExtra("appName", appName);
                            intent.putExtra("downUrl", downUrl);
                            mContext.startService(intent);
                        }
                    });


        }
        downloadDialog.show();

    }

    /**
     * 下载apk
     */
    protected void downloadApk(final String url, final String apkname) {
        // Downloads on a background thread with a horizontal progress dialog, then starts the
        // installer. The update APK is installed only when matchesInstalledPackage accepts it; any
        // other name is installed without that check.
        String title = "";
        if (apkname.equals(AppConstants.UPDATE_APK_NAME)) {
            title = getString(R.string.downloading_apk);
        } else {
            title = getString(R.string.downloading_otherapk);
        }
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        new Thread() {
            public void run() {
                try {
                    File file = downloadFile(url, dialog, apkname);
                    // Waits three seconds after the download finishes before checking and
                    // installing.
                    sleep(3000);
                    // For the update name, the downloaded archive must carry this app's package
                    // name and the same signatures as the installed app.
                    if (!apkname.equals(AppConstants.UPDATE_APK_NAME) || matchesInstalledPackage(file)) {
                        installApk(file);
                    }
                    dialog.dismiss();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }.start();
    }

    private boolean matchesInstalledPackage(File file) {
        // Returns true only when the archive parses, declares this app's package name, and has a
        // signature array equal to the installed one element by element and in the same order. A
        // null file or any exception returns false.
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            return archiveSigs != null && archiveSigs.length > 0 && installedSigs != null
                    && Arrays.equals(archiveSigs, installedSigs);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装apk
     */
    protected void installApk(File file) {
        // Opens the file with ACTION_VIEW and the package-archive MIME type, so the system
        // installer handles it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 下载apk
     */
    public File downloadFile(final String url, final ProgressDialog dialog, String apkname) {
        // Streams url into a file named apkname at the root of external storage and updates the
        // dialog's progress in bytes. Returns null when storage is not mounted or anything throws.
        File file = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Long hasWrite = 0L;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL
                        .openConnection();
                // The content length sets the dialog's maximum. HttpURLConnection reports -1 when
                // the server sends no length.
                int length = conn.getContentLength();
                dialog.setMax(length);
                inputStream = conn.getInputStream();
                file = new File(Environment.getExternalStorageDirectory(),
                        apkname);
                fileOutputStream = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                byte buf[] = new byte[1024 * 2];
                int numread;
                // Reads in 2 KB chunks. hasWrite sums the bytes written and drives setProgress;
                // after three full reads it is 6144.
                while ((numread = bis.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, numread);
                    hasWrite += numread;
                    dialog.setProgress(hasWrite.intValue());
                }
                fileOutputStream.close();
                bis.close();
                inputStream.close();
                conn.disconnect();
            }

        } catch (Exception e) {
            file = null;


        }

        return file;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Compares the installed version name with versionInfo.version part by part as integers,
     * treating missing parts as 0. A newer server version opens the update dialog; an equal or
     * older one shows the updata toast only when a is 2. A non-numeric part throws
     * NumberFormatException to the caller.
     */
    protected void checkVersion(int a) throws Exception {
        if (!TextUtils.isEmpty(getVersionName())
                && (versionInfo != null)
                && !TextUtils.isEmpty(versionInfo.version)) {
            String[] oldver = getVersionName().split("\\.");
            String[] newver = versionInfo.version.split("\\.");
            // Installed 3.2 against server 3.10 compares 3 with 3, then 2 with 10, so the dialog
            // opens. 1.0 against 1.0.0 stays equal up to index 2 and reaches the last-index case.
            int length = Math.max(oldver.length, newver.length);
            for (int i = 0; i < length; i++) {
                int oldnum = 0;
                int newnum = 0;
                if (i < oldver.length) {
                    oldnum = Integer.parseInt(oldver[i]);
                }
                if (i < newver.length) {
                    newnum = Integer.parseInt(newver[i]);
                }
                if (oldnum > newnum) {
                    if (a == 2) {
                        Toast.makeText(this, R.string.updata, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                } else if (oldnum < newnum) {
                    showUpdateDialog(BaseActivity.this);
                    break;
                } else if ((oldnum == newnum) && (i == (length - 1))) {
                    if (a == 2) {
                        Toast.makeText(this, R.string.updata, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    public int getVersionCode() {
        // Version code of the installed package, or 0 if the lookup fails.
        PackageManager manager = this.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;

    }

    public int getAppType() {
        String packageName = getAppPackageName();
        int appType;
        // Returns 4 for the listed package name and 1 for any other, including an empty name.
        if (!TextUtils.isEmpty(packageName) && packageName.equals("com.pad.comicsisland.activity")) {
            appType = 4;
        } else {
            appType = 1;
        }
        return appType;
    }

    /**
     * 获取包名
     */
    public String getAppPackageName() {
        // Reads the package name back from ApplicationInfo, or returns an empty string if the
        // lookup fails.
        PackageManager mPackageManager = this.getPackageManager();
        String packageName = "";
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            packageName = appInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;

    }

    /**
     * 获取设备信息(json: mac, device_id)
     */
    public String getDeviceInfoJson(Context context) {
        // Builds JSON with mac and device_id. device_id falls back to the MAC when the telephony
        // id is empty, and to the android_id secure setting when both are empty. Any exception,
        // such as a SecurityException without the phone-state permission, gives null.
        String result;
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            jsonObject.put("mac", macAddress);
            String id = TextUtils.isEmpty(deviceId) ? macAddress : deviceId;
            jsonObject.put("device_id", TextUtils.isEmpty(id)
                    ? Settings.Secure.getString(context.getContentResolver(), "android_id") : id);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * The message is applied only when the dialog is created. Later calls with different text show
     * the old one until dismissLoadingDialog has cleared the reference.
     */
    protected void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = MyCustomProgressDialog.createDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(msg);
        }
        if (!isFinishing()) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoadingDialog() {
        // Drops the reference after dismissing, so the next showLoadingDialog builds a new dialog
        // with its new message.
        if ((loadingDialog != null)
                && !isFinishing()) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void showCustomToast(String text, int gravity, int x, int y, int size) {
        // Inflates my_toast and fills its text. size goes to TextView.setTextSize, which reads it
        // as scaled pixels, and gravity, x and y place the long toast.
        View view = LayoutInflater.from(this).inflate(
                R.layout.my_toast, null);
        Toast toast = new Toast(getApplicationContext());

        TextView tv = (TextView) view
                .findViewById(R.id.toast_text);
        tv.setText(text);
        tv.setTextSize(size);
        toast.setGravity(gravity, x,
                y);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }


    public String getTopActivityName(Activity context) {
        // Asks for the single top task and returns the short class name of its top activity, or
        // null when the list is null.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            return cn.getShortClassName().toString();
        }
        return null;
    }


    public void fixPopupWindowScroll(final PopupWindow popupWindow) {
        // Acts only before Ice Cream Sandwich, and does nothing on newer platforms. Reflection
        // replaces the popup's private scroll listener with a wrapper that calls the original only
        // while the anchor's weak reference still holds a view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                final Field mAnchorField = PopupWindow.class.getDeclaredField("mAnchor");
                mAnchorField.setAccessible(true);

                Field mOnScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                mOnScrollChangedListenerField.setAccessible(true);

                final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) mOnScrollChangedListenerField.get(popupWindow);
                final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        try {
                            WeakReference<View> mAnchor = (WeakReference<View>) mAnchorField.get(popupWindow);
                            if (mAnchor != null && mAnchor.get() != null) {
                                mOnScrollChangedListener.onScrollChanged();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                };
                mOnScrollChangedListenerField.set(popupWindow, onScrollChangedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public String getDeviceId2() {
        String deviceId;
        try {
            // Telephony device id; a SecurityException or any other error gives null.
            deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = null;
        }
        return deviceId;
    }

    public String getMacAddress2() {
        String mac = null;
        try {
            // Wi-Fi MAC from the current connection info, or null if anything throws.
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
        }

        return mac;
    }


    public void recordClick(String tgId, String type) {
        // Decides for each click whether to upload it at once through reportClickStat or to store
        // it with dbHelper.recordClick, based on the click configuration file.
        if (hasRealtimeClick(tgId, type)) {
            LogUtils2.debug("点击统计", "该游戏id的点击         需要实时统计,id为" + tgId + "请求服务器上传");
            reportClickStat(tgId, type);
        } else {
            LogUtils2.debug("点击统计", "该游戏id的点击     不需要实时统计,id为" + tgId + "保存到数据库");
            dbHelper.recordClick(tgId, type);
        }
    }

    private boolean hasRealtimeClick(String id, String type) {

        // The configuration is read from disk on every call. An empty or missing list means the
        // click is never uploaded in real time.
        List<ClicksInfoBean> clicksInfoList = getClicksInfo();

        if (clicksInfoList != null && clicksInfoList.size() > 0) {

            // Types equal to projectId (2) or clickTypeSection (3) match by type: any
            // configuration entry with the same type makes the click realtime. Any other type
            // matches by id, when an entry's groupids contains it.
            if (projectId.equals(type)) {
                for (ClicksInfoBean clicksInfoBean : clicksInfoList) {

                    if (clicksInfoBean.type.equals(type)) {

                        return true;
                    }


                }
                return false;

            } else if (clickTypeSection.equals(type)) {
                for (ClicksInfoBean clicksInfoBean : clicksInfoList) {

                    if (clicksInfoBean.type.equals(type)) {

                        return true;
                    }

                }
                return false;

            } else {

                for (ClicksInfoBean clicksInfoBean : clicksInfoList) {

                    if (clicksInfoBean.groupids != null && clicksInfoBean.groupids.contains(id)) {

                        return true;
                    }

                }

                return false;
            }
        } else {

            return false;
        }

    }


    private List<ClicksInfoBean> getClicksInfo() {
        // The path is the stored DownloadPath plus /clicksJson/clicks.txt. The list is parsed from
        // the tagtypes field of that file's JSON.
        String filePath = PrefsUtils.getString(this, "DownloadPath", "path", "") + "/clicksJson/clicks.txt";
        String jsonStr = CommonUtils.readFile(filePath);
        String info = JsonUtils2.getValue(jsonStr, "tagtypes");
        List<ClicksInfoBean> clicksInfoList = JsonUtils2.parseList(info, new TypeToken<ArrayList<ClicksInfoBean>>() {
        }.getType());
        return clicksInfoList;

    }

    public void handleBannerClick(final Context context, BookShopBannerBean bannerbean,
                                  String adName) {
        // Opens a banner's target according to its targetmethod number, passing adName as the ad
        // extra to most targets. Depending on the method, targetargument holds a URL, an id, a
        // keyword or several fields separated by pipes. A targetmethod that is not an integer
        // throws NumberFormatException to the caller.
        if (bannerbean != null) {
            int method = Integer.parseInt(bannerbean.targetmethod);
            switch (method) {

                // Case 1 opens the external URL with ACTION_VIEW. A bad URL or a missing handler
                // shows url_error.
                case 1:
                    try {
                        final String url = bannerbean.targetargument;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.putExtra("ad", adName);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.url_error), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                // Cases 2 and 3 open lists filtered by the keyword in targetargument, passing the
                // banner title and fixed flags.
                case 2:
                    Intent themeintent = new Intent(this,
                            ThemeComicListActivity.class);
                    themeintent.putExtra("type", "1");
                    themeintent.putExtra("tittle", bannerbean.title);
                    themeintent.putExtra("keyword", bannerbean.targetargument);
                    themeintent.putExtra("selector", "subject");
                    themeintent.putExtra("ad", adName);
                    themeintent.putExtra("nosearchall", "nosearchall");
                    startActivity(themeintent);
                    break;
                case 3:
                    Intent peopleintent = new Intent(this,
                            SubjectComicListActivity.class);
                    peopleintent.putExtra("type", "2");
                    peopleintent.putExtra("keyword",
                            bannerbean.targetargument);
                    peopleintent.putExtra("tittle", bannerbean.title);
                    peopleintent.putExtra("ad", adName);
                    peopleintent.putExtra("funType", bannerbean.funType);
                    peopleintent.putExtra("posId", bannerbean.posId);
                    peopleintent.putExtra("nosearchall",
                            "nosearchall");
                    startActivity(peopleintent);
                    break;
                // Case 4 opens the book detail, with the argument as the big book id.
                case 4:
                    Intent detailIntent = new Intent(this,
                            BookDetailActivity.class);
                    detailIntent.putExtra("bigBookId", bannerbean.targetargument);
                    detailIntent.putExtra("ad", adName);
                    detailIntent.putExtra("sourceType", bannerbean.sourceType);
                    startActivity(detailIntent);

                    break;

                // Case 5 opens a web page. When cornermark equals the literal below, the stored
                // rotateArgs is appended with ? or &, depending on whether the URL already has a
                // query: page?a=1 plus x=y gives page?a=1&x=y. If nothing is stored, string
                // concatenation appends the text null.
                case 5:
                    String urlStr = bannerbean.targetargument;
                    String cornere = bannerbean.cornermark.trim();
                    if ("活动".equals(cornere)) {
                        int spe = urlStr.indexOf("?");
                        String rotateArgs = getStringPref("rotateArgs", null);
                        if (spe != -1) {
                            urlStr = urlStr + "&" + rotateArgs;
                        } else {
                            urlStr = urlStr + "?" + rotateArgs;
                        }

                    }
                    Intent webViewIntent = new Intent(context,
                            WebViewActivity.class);
                    // contenturl carries the possibly extended URL, while url keeps the original
                    // argument.
                    webViewIntent.putExtra("contenturl", urlStr);
                    webViewIntent.putExtra("url", bannerbean.targetargument);
                    webViewIntent.putExtra("cornere", cornere);
                    webViewIntent.putExtra("ad", adName);
                    startActivity(webViewIntent);

                    break;

                // Case 6 uses the argument as the download URL and the banner name as the dialog
                // content, whose first comma part becomes the app name.
                case 6:
                    final String downUrl = bannerbean.targetargument;
                    int lastNum = downUrl.lastIndexOf("/");
                    downUrl.substring(lastNum + 1);
                    showDownloadDialog(BaseActivity.this, downUrl, bannerbean.name);
                    break;

                // These cases are accepted and do nothing.
                case 7:
                case 11:
                case 13:
                    break;

                // Case 8 splits the argument on the pipe. One field selects a community screen by
                // code 1, 2 or 6; codes 3 and 4 do nothing. Two fields are id then kind: circle
                // detail for kinds 1, 2 and 6, and WallpaperDetailActivity with from 0 for kind 3
                // and from 1 for kind 4.
                case 8:
                    final String param5[] = bannerbean.targetargument.split("\\|");
                    if (param5.length == 1) {

                        if (param5[0] != null) {
                            if (param5[0].equals("1")) {

                                Intent cosIntent = new Intent(context, CommunityComicActivity.class);
                                cosIntent.putExtra("ad", adName);
                                startActivity(cosIntent);
                            } else if (param5[0].equals("2")) {

                                Intent cosIntent = new Intent(context, CommunityActivity.class);
                                cosIntent.putExtra("ad", adName);
                                startActivity(cosIntent);
                            } else if (param5[0].equals("3")) {

                            } else if (param5[0].equals("4")) {

                            } else if (param5[0].equals("6")) { // 漫画书单区
                                Intent bookListIntent = new Intent(context, CommunityComicActivity.class);
                                bookListIntent.putExtra("communityid", "6");
                                bookListIntent.putExtra("title", "漫画书单区");
                                bookListIntent.putExtra("ad", adName);
                                startActivity(bookListIntent);
                            }
                        }

                    } else if (param5.length == 2) {
                        if (param5[1] != null && param5[0] != null) {
                            if (param5[1].equals("1")) {

                                Intent cosIntent = new Intent(context, CircleDetailActivity.class);
                                cosIntent.putExtra("id", param5[0]);
                                cosIntent.putExtra("ad", adName);
                                startActivity(cosIntent);
                            } else if (param5[1].equals("2")) {

                                Intent cosIntent = new Intent(context, CircleDetailActivity.class);
                                cosIntent.putExtra("id", param5[0]);
                                cosIntent.putExtra("ad", adName);
                                startActivity(cosIntent);
                            } else if (param5[1].equals("3")) {

                                Intent wallpaperIntent = new Intent(context, WallpaperDetailActivity.class);
                                wallpaperIntent.putExtra("id", param5[0]);
                                wallpaperIntent.putExtra("from", 0);
                                wallpaperIntent.putExtra("ad", adName);
                                startActivity(wallpaperIntent);

                            } else if (param5[1].equals("4")) {

                                Intent tgIntent = new Intent(context, WallpaperDetailActivity.class);
                                tgIntent.putExtra("id", param5[0]);
                                tgIntent.putExtra("from", 1);
                                tgIntent.putExtra("ad", adName);
                                startActivity(tgIntent);

                            } else if (param5[1].equals("6")) {

                                Intent bookListIntent = new Intent(context, CircleDetailActivity.class);
                                bookListIntent.putExtra("id", param5[0]);
                                bookListIntent.putExtra("ad", adName);
                                startActivity(bookListIntent);
                            }
                        }

                    }
                    break;
                // Case 9 expects keyword then kind. Kind 3 opens a book list by keyword, or for a
                // blank keyword calls finishAllActivities, opens the tab screen on tab 2 and
                // finishes this screen. Kind 2 opens a topic, or the topic tab for a blank
                // keyword. Other field counts do nothing.
                case 9:
                    final String param6[] = bannerbean.targetargument.split("\\|");
                    if (param6.length == 2) {
                        if (param6[1].equals("3")) {
                            if (!CommonUtils.isBlank(param6[0])) {
                                Intent skinIntent = new Intent(context, BooklistDetailActivity.class);
                                skinIntent.putExtra("keyword", param6[0]);
                                skinIntent.putExtra("tittle", bannerbean.title);
                                startActivity(skinIntent);

                            } else {
                                ActivityStack.getInstance().finishAllActivities();

                                Intent tabIntent = new Intent(context, TabSelectActivity.class);
                                tabIntent.putExtra("tag", "2");
                                tabIntent.putExtra("flag", 4);
                                startActivity(tabIntent);
                                this.finish();
                            }
                        } else if (param6[1].equals("2")) {
                            if (!CommonUtils.isBlank(param6[0])) {
                                Intent appIntent = new Intent(context, TopicDetailActivity.class);
                                appIntent.putExtra("keyword", param6[0]);
                                appIntent.putExtra("tittle", bannerbean.title);
                                startActivity(appIntent);
                            } else {
                                Intent activtyIntent = new Intent(context, TabTopicActivity.class);
                                startActivity(activtyIntent);
                            }
                        }
                    }

                    break;
                // Case 10 opens the game detail for the app id in the argument.
                case 10:
                    Intent downappIntent = new Intent(context, GameDetailsActivity.class);
                    downappIntent.putExtra("appId", bannerbean.targetargument);
                    downappIntent.putExtra("ad", adName);
                    startActivity(downappIntent);
                    break;
                // Case 12 expects id, section and community. A blank id opens community lists,
                // with fixed extras when section and community are both 2 or both 6. A set id
                // opens wallpaper details for 3 and 3 or 4 and 4, and circle details otherwise.
                case 12:
                    final String param4[] = bannerbean.targetargument.split("\\|");
                    if (param4.length == 3) {

                        if (CommonUtils.isBlank(param4[0])) {

                            if (param4[1].equals("2") && param4[2].equals("2")) {
                                Intent yuanIntent = new Intent(context, CommunityComicActivity.class);
                                yuanIntent.putExtra("communityid", "2");
                                yuanIntent.putExtra("sortId", "6");
                                yuanIntent.putExtra("communitysectionid", "2");
                                yuanIntent.putExtra("ad", adName);
                                startActivity(yuanIntent);

                            } else if (param4[1].equals("3") && param4[2].equals("3")) {
                            } else if (param4[1].equals("4") && param4[2].equals("4")) {
                            } else if (param4[1].equals("6") && param4[2].equals("6")) {

                                Intent communitysectionidIntent = new Intent(context, CommunityComicActivity.class);
                                communitysectionidIntent.putExtra("communityid", "6");
                                communitysectionidIntent.putExtra("sortId", "6");
                                communitysectionidIntent.putExtra("communitysectionid", "6");
                                communitysectionidIntent.putExtra("ad", adName);
                                startActivity(communitysectionidIntent);

                            } else {
                                Intent cosintent = new Intent(context, CommunityComicActivity.class);
                                cosintent.putExtra("communityid", param4[2]);
                                cosintent.putExtra("communitysectionid", param4[1]);
                                cosintent.putExtra("ad", adName);
                                startActivity(cosintent);
                            }

                        } else {

                            if (param4[1].equals("3") && param4[2].equals("3")) {
                                Intent wallpaperIntent = new Intent(context, WallpaperDetailActivity.class);
                                wallpaperIntent.putExtra("communityid", "3");
                                wallpaperIntent.putExtra("id", param4[0]);
                                wallpaperIntent.putExtra("from", 0);
                                wallpaperIntent.putExtra("ad", adName);
                                startActivity(wallpaperIntent);

                            } else if (param4[1].equals("4") && param4[2].equals("4")) {
                                Intent tgIntent = new Intent(context, WallpaperDetailActivity.class);
                                tgIntent.putExtra("communityid", "4");
                                tgIntent.putExtra("id", param4[0]);
                                tgIntent.putExtra("from", 1);
                                tgIntent.putExtra("ad", adName);
                                startActivity(tgIntent);
                            } else {

                                Intent otherIntent = new Intent(context, CircleDetailActivity.class);
                                otherIntent.putExtra("id", param4[0]);
                                otherIntent.putExtra("communityid", param4[2]);
                                otherIntent.putExtra("ad", adName);
                                startActivity(otherIntent);
                            }


                        }


                    }
                    break;
                // Cases 14 to 22 act only on a non-blank argument, except 21, which uses the
                // banner's id and name instead. Case 18 does nothing, and case 22 passes only the
                // description.
                case 14:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent weiboDetailIntent = new Intent(this, NewWeiboDetailActivity.class);
                        weiboDetailIntent.putExtra("id", bannerbean.targetargument);
                        startActivity(weiboDetailIntent);
                    }
                    break;
                // Case 15 expects topic id then title and ignores any other shape; errors are
                // swallowed.
                case 15:
                    try {
                        if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                            final String topicStr[] = bannerbean.targetargument.split("\\|");
                            if (topicStr.length == 2) {
                                Intent weiboTopicIntent = new Intent(this, CommunityBlogActivity.class);
                                weiboTopicIntent.putExtra("topicid", topicStr[0]);
                                weiboTopicIntent.putExtra("type", "4");
                                weiboTopicIntent.putExtra("title", topicStr[1]);
                                startActivity(weiboTopicIntent);
                            }
                        }
                    } catch (Exception e) {

                    }

                    break;
                case 16:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent domainIntent = new Intent(this,
                                TalentDetailActivity.class);
                        domainIntent.putExtra("userid", bannerbean.targetargument);
                        startActivity(domainIntent);
                    }
                    break;
                case 17:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent animeintent = new Intent(this, VideoListActivity.class);
                        animeintent.putExtra("targetargument", bannerbean.targetargument);
                        startActivity(animeintent);
                    }
                    break;
                case 18:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                    }
                    break;
                case 19:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent animeDetailIntent = new Intent(this, AnimeDetailActivity.class);
                        animeDetailIntent.putExtra("videoid", bannerbean.targetargument);
                        startActivity(animeDetailIntent);
                    }
                    break;
                case 20:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent animeSectionDetailIntent = new Intent(this, AnimationSectionDetailActivity.class);
                        animeSectionDetailIntent.putExtra("flag", "2");
                        animeSectionDetailIntent.putExtra("id", bannerbean.targetargument);
                        animeSectionDetailIntent.putExtra("name", bannerbean.description);
                        startActivity(animeSectionDetailIntent);
                    }
                    break;
                case 21:
                    Intent animeSpecialIntent = new Intent(this, AnimationSectionDetailActivity.class);
                    animeSpecialIntent.putExtra("flag", "1");
                    animeSpecialIntent.putExtra("id", bannerbean.id);
                    animeSpecialIntent.putExtra("name", bannerbean.name);
                    startActivity(animeSpecialIntent);
                    break;
                case 22:
                    if (!CommonUtils.isBlank(bannerbean.targetargument)) {
                        Intent animeSectionIntent = new Intent(this, AnimationSectionActivity.class);
                        animeSectionIntent.putExtra("title", bannerbean.description);
                        startActivity(animeSectionIntent);
                    }
                    break;
                case 23:
                    Intent bookTabIntent = new Intent(this, TabBooklistActivity.class);
                    startActivity(bookTabIntent);
                    break;
                // Case 24 copies the app name to the clipboard, shows a toast and launches another
                // app's launcher activity by explicit component in a new task. Any failure, such
                // as that app being absent, is swallowed.
                case 24:
                    try {
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(getString(R.string.app_name));
                        ToastUtil.showShort(this, getString(R.string.to_wechat_toast));
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                    break;
                case 25: // 详情页
                    // Cases 25 and 26 open a story detail or a column list, identified by the
                    // argument.
                    Intent storyDetailIntent = new Intent(this, StoryDetailActivity.class);
                    storyDetailIntent.putExtra(StoryDetailActivity.STORY_ID_KEY, bannerbean.targetargument);
                    startActivity(storyDetailIntent);
                    break;

                case 26: //专栏页
                    Intent moreStory = new Intent(this, com.android.comicsisland.activity.story.NovelMoreListActivity.class);
                    moreStory.putExtra("title", bannerbean.name);
                    moreStory.putExtra("specialId", bannerbean.targetargument);
                    startActivity(moreStory);
                    break;

                case 27:
                    // Cases 27 and 28 pass the current user's uid together with the argument to
                    // the bubble screens; cases 29 and 30 open the bubble main screen.
                    Intent bubbleIntent = new Intent(this, BubbleReaderActivity.class);
                    bubbleIntent.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    bubbleIntent.putExtra("reactnovelid", bannerbean.targetargument);
                    startActivity(bubbleIntent);
                    break;
                case 28:
                    Intent bubbleSubjectIntent = new Intent(this, BubbleSectionDetailActivity.class);
                    bubbleSubjectIntent.putExtra("categoryid", bannerbean.targetargument);
                    bubbleSubjectIntent.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    bubbleSubjectIntent.putExtra("title", bannerbean.title);
                    startActivity(bubbleSubjectIntent);
                    break;

                case 30:
                case 29:
                    Intent intent = new Intent(this, BubbleStoryMainActivity.class);
                    intent.putExtra("uid", ApiConstants.CURRENT_USER.uid);
                    startActivity(intent);
                    break;

                default:
                    try {
                        // Any other number opens a fixed web address, and a failure shows
                        // url_error.
                        Intent urlIntent = new Intent();
                        urlIntent.setAction(Intent.ACTION_VIEW);
                        urlIntent.setData(Uri
                                .parse("http://www.comicsite.example/upload/"));
                        startActivity(urlIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, getString(R.string.url_error),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    public String getLocalBookPath(String bookId, String partId) {
        // Returns DownloadPath/bookId/partId when BOOK_INFO has a row for that MID and CID, or
        // null when there is none or the query fails. The path is only built; it is not checked on
        // disk.
        Cursor cursor = null;
        String bookPath = null;
        DatabaseOperator dbOperator = DatabaseOperator.getInstance(this);
        dbOperator.open();
        try {
            cursor = dbOperator.rawQuery("select * from BOOK_INFO where MID = ? and CID = ?",
                    new String[]{bookId, partId});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                bookPath = PrefsUtils.getString(BaseActivity.this, "DownloadPath", "path", "")
                        + "/" + bookId + "/" + partId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return bookPath;

    }

    public static String getFileNameFromUrl(String url) {
        int splash = url.lastIndexOf("/");
        int indexQuestion = url.indexOf("?");
        String fileName = null;
        if (indexQuestion != -1) {
            fileName = url.substring(splash + 1, indexQuestion);
        } else {
            fileName = url.substring(splash + 1);
        }
        return fileName;

    }

    public void postCommunityAction(final String topic_id,
                                    final String section_id, final String type) {


        // Does nothing for an empty id. topic_id is sent under the key userid, and request code -1
        // reaches the hooks on success.
        if (!TextUtils.isEmpty(topic_id)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", topic_id);
                jsonObject.put("communitysectionid", section_id);
                jsonObject.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.COMMUNITY_SECTION_COLLECT_PATH,
                    jsonObject, false, -1);
        }


    }

    public boolean isFeatureEnabled(String key) {
        return ComicConfigUtils.isNotInShowGameList(this, key);
    }

    /**
     * 释放集合占用的内存
     */
    public <T> void clearList(List<T> list) {
        // Empties the caller's list in place; a null list is ignored.
        if (list != null) {
            list.clear();
            // 提示GC工作
            System.gc();
        }
    }

    public boolean isBookInDb(String bookid, String partid, DatabaseOperator dbOperator) {
        // True when BOOK_INFO has at least one row for the MID and CID; query errors give false.
        // The cursor is closed in finally on every path.
        boolean hasdata = false;
        String selectSql = "select * from BOOK_INFO where MID = ? and CID = ?";
        Cursor selectCursor = null;
        try {
            selectCursor = dbOperator.rawQuery(selectSql, new String[]{bookid, partid});
            selectCursor.moveToFirst();
            int count = selectCursor.getCount();
            if (count > 0) {
                hasdata = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (selectCursor != null) {
                selectCursor.close();
            }
        }

        return hasdata;

    }

    public void openBuyPartDialog(VipPartReadBean vipPartReadBean, int requestCode) {
        // Without a logged-in user this opens login instead. Otherwise it starts the purchase
        // screen for a result under requestCode, passing the chapter bean and the current
        // orientation, with a fade-in transition.
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent buyIntent = new Intent(this, BuyPartDialogActivity.class);
            buyIntent.putExtra("vippartreadbean", vipPartReadBean);
            buyIntent.putExtra("ORIENTATION", getRequestedOrientation());
            startActivityForResult(buyIntent, requestCode);
            overridePendingTransition(R.anim.alpha_1_to_1, 0);
        }
    }

    public void openMiGuReader(String readType, String loadUrl, String bookName, String partName) {
        // readType 2 and 3 need a non-empty loadUrl, and 2 also passes the book and part names. 4
        // and 5 open the screen with only the type; any other value does nothing.
        if (TextUtils.equals(readType, "2") && !TextUtils.isEmpty(loadUrl)) {
            startActivity(new Intent(this, MiGuWebViewActivity.class).putExtra("bookname", bookName)
                    .putExtra("partname", partName).putExtra("loadurl", loadUrl).putExtra("readtype", 2));
        } else if (TextUtils.equals(readType, "3") && !TextUtils.isEmpty(loadUrl)) {
            startActivity(new Intent(this, MiGuWebViewActivity.class).putExtra("loadurl", loadUrl).putExtra("readtype", 3));
        } else if (TextUtils.equals(readType, "4")) {
            startActivity(new Intent(this, MiGuWebViewActivity.class).putExtra("readtype", 4));
        } else if (TextUtils.equals(readType, "5")) {
            startActivity(new Intent(this, MiGuWebViewActivity.class).putExtra("readtype", 5));
        }
    }

    /**
     * 显示用户等级图标
     */
    public void setUserLevelIcon(ImageView imageView, String level) {
        // Levels 1 to 9 map to the level1 to level9 drawables and 10 to the manager drawable; "4"
        // gives index 3 and level4. An empty or 0 level hides the view with GONE, and any other
        // value shows it with its current image.
        int index = 0;
        if (!TextUtils.isEmpty(level) && !"0".equals(level)) {
            imageView.setVisibility(View.VISIBLE);
            switch (level) {
                case "1":
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                case "8":
                    index = 7;
                    break;
                case "9":
                    index = 8;
                    break;
                case "10":
                    index = 9;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level1));
                    break;
                case 1:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level2));
                    break;
                case 2:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level3));
                    break;
                case 3:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level4));
                    break;
                case 4:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level5));
                    break;
                case 5:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level6));
                    break;
                case 6:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level7));
                    break;
                case 7:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level8));
                    break;
                case 8:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.level9));
                    break;
                case 9:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.manager));
                    break;
                default:
                    break;
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public void setMedalIcon(String medal, ImageView imageView) {
        // Medals 1 to 7 set backgrounds b1_1 to b7_1; other numbers show the view unchanged. Empty
        // or 0 makes it INVISIBLE, keeping its space. A non-numeric value is caught only after the
        // view has been made visible.
        try {
            if (!TextUtils.isEmpty(medal) && !"0".equals(medal)) {
                imageView.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(medal)) {
                    case 1:
                        imageView.setBackgroundResource(R.drawable.b1_1);
                        break;
                    case 2:
                        imageView.setBackgroundResource(R.drawable.b2_1);
                        break;
                    case 3:
                        imageView.setBackgroundResource(R.drawable.b3_1);
                        break;
                    case 4:
                        imageView.setBackgroundResource(R.drawable.b4_1);
                        break;
                    case 5:
                        imageView.setBackgroundResource(R.drawable.b5_1);
                        break;
                    case 6:
                        imageView.setBackgroundResource(R.drawable.b6_1);
                        break;
                    case 7:
                        imageView.setBackgroundResource(R.drawable.b7_1);
                        break;
                    default:
                        break;
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setMedalIconOrHide(String medal, ImageView imageView, int hiddenVisibility) {
        // Same mapping as setMedalIcon, but the caller chooses the visibility for an empty or 0
        // medal, for example View.GONE to free the space.
        try {
            if (!TextUtils.isEmpty(medal) && !"0".equals(medal)) {
                imageView.setVisibility(View.VISIBLE);
                switch (Integer.parseInt(medal)) {
                    case 1:
                        imageView.setBackgroundResource(R.drawable.b1_1);
                        break;
                    case 2:
                        imageView.setBackgroundResource(R.drawable.b2_1);
                        break;
                    case 3:
                        imageView.setBackgroundResource(R.drawable.b3_1);
                        break;
                    case 4:
                        imageView.setBackgroundResource(R.drawable.b4_1);
                        break;
                    case 5:
                        imageView.setBackgroundResource(R.drawable.b5_1);
                        break;
                    case 6:
                        imageView.setBackgroundResource(R.drawable.b6_1);
                        break;
                    case 7:
                        imageView.setBackgroundResource(R.drawable.b7_1);
                        break;
                    default:
                        break;
                }
            } else {
                imageView.setVisibility(hiddenVisibility);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void updateUserSetting(String key, int value) {
        // Acts only with a network and a logged-in user, whose uid must be numeric because it is
        // sent as an int. extraParams is cleared first, and refreshRoles runs right after the
        // request is queued, not after its answer.
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
                jsonObject.put(key, value);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_SETTING_PATH, jsonObject.toString(), false, 106);
                RoleLevelSync.refreshRoles(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadCollectStatus(String tagId, String isCollected) {
        // Sends a collect flag with tag type 2. A logged-out user sends nothing, and a missing
        // network shows detail_net_error.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isBlank(ApiConstants.CURRENT_USER.uid)) {
                extraParams.clear();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    jsonObject.put("collecttagid", tagId);
                    jsonObject.put("collecttagtype", "2");
                    jsonObject.put("iscollected", isCollected);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COLLECT_TAG_PATH, jsonObject.toString(), false, 112);
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void collectBook(String bigbookid) {
        // Collects with the toasts and the login prompt enabled.
        addToBookshelf(bigbookid, true);
    }

    /**
     * 添加到书架 收藏
     */
    public void addToBookshelf(final String bigbookid, final boolean showToast) {

        // Empty ids are ignored. With showToast set, a logged-out user is sent to login; with it
        // unset, the method continues without a user, and uploadCollectStatus then sends nothing.
        if (TextUtils.isEmpty(bigbookid)) return;

        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && showToast) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            Toast.makeText(this, getString(R.string.login_collection), Toast.LENGTH_SHORT).show();

        } else {
            // The server flag is sent before the local check, so it goes out even when the book is
            // already on the shelf.
            uploadCollectStatus(bigbookid, "1");
            Cursor c2 = null;
            try {
                c2 = dbHelper.rawQuery("select * from MY_COLLECTION where BIGMID = ?",
                        new String[]{bigbookid});
                // A book counts as new only when MY_COLLECTION has no row with this BIGMID. The
                // row is then built on a background thread from two network calls.
                if (c2 != null && c2.getCount() <= 0) {
                    if (showToast) {
                        ToastUtil.showShort(this, getString(R.string.add_collection_ing));
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both API calls run on this background thread. The chapters answer
                            // gives the shelf row, and the detail answer gives the source data.
                            ContentValues values = null;
                            // 取BIGBOOK信息
                            String bigBookJson = ComicApi.getBigBookChapters(BaseActivity.this,
                                    bigbookid);
                            String detailInfo = ComicApi.getBigBookDetail(BaseActivity.this, bigbookid);
                            String info = CommonUtils.getJsonString(bigBookJson, "info");
                            String comicsDetail = CommonUtils.getJsonString(info, "comicsdetail");
                            List<BigBookBean> bigBookList = new ArrayList<BigBookBean>();
                            if (comicsDetail != null && !comicsDetail.isEmpty()) {
                                bigBookList = JsonUtils2.parseList(comicsDetail,
                                        new TypeToken<ArrayList<BigBookBean>>() {
                                        }.getType());

                                // Only the first parsed book is used. Without one, values stays
                                // null and nothing is inserted or shown.
                                if ((bigBookList != null) && (bigBookList.size() > 0)) {
                                    // 拼接我的书架表参数
                                    values = new ContentValues();
                                    values.put("communitysectionid", bigBookList.get(0).communitysectionid);
                                    values.put("bigmid",
                                            bigBookList.get(0).bigbook_id);
                                    values.put("bigmname",
                                            bigBookList.get(0).bigbook_name);
                                    values.put("lastselect", 0);
                                    values.put("mname",
                                            bigBookList.get(0).bigbook_name);
                                    values.put("cid", "0");
                                    values.put("cname", "0");
                                    values.put("cnum", 0);
                                    values.put("author",
                                            bigBookList.get(0).bigbook_author);
                                    values.put("score",
                                            bigBookList.get(0).gradescore);
                                    values.put("logourl",
                                            bigBookList.get(0).coverurl);
                                    values.put("processtype",
                                            bigBookList.get(0).progresstype);
                                    values.put("readtime", CommonUtils.getCurrentTime());
                                    values.put("upflag", 0);
                                    values.put("cate", 1);
                                    values.put("pageurl", "");
                                    values.put("first", 1);
                                    values.put("CLICKPID", 0);

                                }
                            }
                            String source = CommonUtils.getJsonString(
                                    CommonUtils.getJsonString(detailInfo, "info"), "comicssource");
                            List<SourceBean> sourceBeanList = new ArrayList<SourceBean>();
                            if (!TextUtils.isEmpty(source) && (source.length() > 2)) {
                                sourceBeanList = JsonUtils2.parseList(source,
                                        new TypeToken<ArrayList<SourceBean>>() {
                                        }.getType());

                                if (sourceBeanList != null && !sourceBeanList.isEmpty()) {
                                    // A source list without book data returns early, leaving no
                                    // row and no toast.
                                    if (values == null) return;
                                    // Sets the shared bookId field, which the UI-thread step below
                                    // reads as SYNC_INFO's MID.
                                    bookId = sourceBeanList.get(0).book_id;
                                    values.put("UPDATAPARTNAME",
                                            sourceBeanList.get(0).updatemessage);
                                    values.put("mid", bookId);
                                    values.put("LASTUPTIME",
                                            sourceBeanList.get(0).updatedate);
                                    values.put("lastupcid", sourceBeanList
                                            .get(0).updatemessage);
                                }
                            }

                            if (values != null) {
                                long ret = dbHelper.insertRow(
                                        "MY_COLLECTION", values);

                                // A positive row id means the insert worked. The SYNC_INFO insert,
                                // the source save, the toast and the EventBus message with code
                                // 103 for BookDetailActivity then all run on the UI thread.
                                if (ret > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ContentValues values = new ContentValues();
                                            values.put("BIGMID", bigbookid);
                                            values.put("CID", "0");
                                            values.put("TYPE", 0);
                                            values.put("PAGEINDEX", "0");
                                            values.put("LASTREADTIME",
                                                    CommonUtils.getCurrentTime());
                                            values.put("MID", bookId);
                                            values.put("CNAME", "");

                                            dbHelper.insertRow(
                                                    "SYNC_INFO", values);

                                            DownloadHelper.saveBookSources(BaseActivity.this, bigbookid);

                                            if (showToast) {
                                                ToastUtil.showShort(BaseActivity.this, getString(R.string.add_bookrack));
                                            }
                                            EventBus.getDefault().post(new EventMessage(BookDetailActivity.class.getSimpleName(), 103, ""));
                                        }
                                    });

                                } else {
                                    // A failed insert only shows add_shelf_fail, and only when
                                    // toasts are on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (showToast) {
                                                ToastUtil.showShort(BaseActivity.this, getString(R.string.add_shelf_fail));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                } else if (c2 != null && c2.getCount() > 0) {
                    // The book is already on the shelf, so only the collection_added toast shows.
                    if (showToast) {
                        ToastUtil.showShort(this, getString(R.string.collection_added));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                // The cursor is closed here while the background thread may still be running; the
                // thread does not use it.
                if (c2 != null) {
                    c2.close();
                }
            }

        }
    }

    public SpannableString buildContentSpannable(String allcontent, List<AtBean> mAtfans, List<TopicBean> mTopicids) {
        // Replaces each URL with the four-character label 网页链接 and shifts the start indexes of
        // mentions, topics and later URLs so they still point at the same text. It then finds the
        // 《》 titles and builds the truncated spannable. The lists are copied and shifted mentions
        // and topics are new beans, so the caller's data is not changed.
        List<AtBean> mAtfans_new = new ArrayList<AtBean>();
        if (mAtfans != null) mAtfans_new.addAll(mAtfans);

        List<TopicBean> mTopicids_new = new ArrayList<TopicBean>();
        if (mTopicids != null) mTopicids_new.addAll(mTopicids);


        List<UrlClickBean> findurlinfolist = findUrls(allcontent);
        List<UrlClickBean> mUrls_new = new ArrayList<>();
        String showContent = allcontent;
        for (int j = 0; j < findurlinfolist.size(); j++) {
            // indexurl is already in shortened coordinates, because earlier iterations shifted
            // later URL indexes, just as they shifted the mention and topic indexes.
            int indexurl = Integer.parseInt(findurlinfolist.get(j).index);

            for (int i = 0; i < mAtfans_new.size(); i++) {
                if (Integer.parseInt(mAtfans_new.get(i).beginindex) > indexurl) {
                    // Adding at i and removing i + 1 swaps in a new bean with the shifted index
                    // while keeping the list order.
                    mAtfans_new.add(i, new AtBean(mAtfans_new.get(i).length, "" + (Integer.parseInt(mAtfans_new.get(i).beginindex) - (Integer.parseInt(findurlinfolist.get(j).length) - "网页链接".length())), mAtfans_new.get(i).userid));
                    mAtfans_new.remove(i + 1);
                }
            }
            for (int i = 0; i < mTopicids_new.size(); i++) {
                if (Integer.parseInt(mTopicids_new.get(i).beginindex) > indexurl) {
                    mTopicids_new.add(i, new TopicBean(mTopicids_new.get(i).length, mTopicids_new.get(i).topicid, "" + (Integer.parseInt(mTopicids_new.get(i).beginindex) - (Integer.parseInt(findurlinfolist.get(j).length) - "网页链接".length())), mTopicids_new.get(i).topiccontent));
                    mTopicids_new.remove(i + 1);
                }
            }
            // Later URLs move left by the same amount.
            for (int i = j + 1; i < findurlinfolist.size(); i++) {
                findurlinfolist.get(i).index = "" + (Integer.parseInt(findurlinfolist.get(i).index) - (Integer.parseInt(findurlinfolist.get(j).length) - "网页链接".length()));
            }

            // replace changes every occurrence of this URL text at once. findUrls has already
            // given repeated URLs their own entries and indexes.
            showContent = showContent.replace(findurlinfolist.get(j).url, "网页链接");

            // The new entry records the shortened index, length 4 and the real URL for the click
            // span.
            mUrls_new.add(new UrlClickBean(findurlinfolist.get(j).index, "" + "网页链接".length(),
                    findurlinfolist.get(j).url));

        }
        // Titles are searched in the shortened text, so their indexes need no shift.
        List<ExtendInfoBean> findinfolist = findBookTitles(showContent);

        return buildTruncatedSpannable(showContent, mAtfans_new, mTopicids_new,
                findinfolist, mUrls_new);
    }

    public ArrayList<UrlClickBean> findUrls(String content) {

        // Finds http, https and ftp URLs with a host name or a dotted IPv4 address, an optional
        // port and a path. It records the start index, length and text of each match in order.
        ArrayList<UrlClickBean> urls = new ArrayList<UrlClickBean>();
        if (!TextUtils.isEmpty(content)) {
            Pattern p = Pattern
                    .compile(
                            "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?",
                            Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String s = m.group();
                int begin = 0;
                for (int j = 0; j < urls.size(); j++) {
                    if (urls.get(j).url.contains(s)) {
                        begin = Integer.parseInt(urls.get(j).index)
                                + Integer.parseInt(urls.get(j).length);
                    }
                }
                int start = content.indexOf(s, begin);
                int end = s.length();
                UrlClickBean item = new UrlClickBean();
                item.index = start + "";
                item.length = end + "";
                item.url = s;
                urls.add(item);
            }
        }

        return urls;
    }

    public ArrayList<ExtendInfoBean> findBookTitles(String content) {
        // Collects every 《…》 title with its brackets. The index comes from indexOf on the whole
        // text, so a title that appears twice yields two entries with the first one's index.
        ArrayList<ExtendInfoBean> findInfos = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(content)) {
            Pattern bookTitleRegex = Pattern.compile("《(.*?)》");

            Matcher bookTitleMacth = bookTitleRegex.matcher(content);

            while (bookTitleMacth.find()) {
                String s = bookTitleMacth.group();
                int start = content.indexOf(s);
                int end = s.length();
                ExtendInfoBean item = new ExtendInfoBean();
                item.Index = start + "";
                item.Length = end + "";
                item.name = s;
                findInfos.add(item);
            }
        }
        return findInfos;

    }

    public SpannableString buildTruncatedSpannable(String str, List<AtBean> mAtfans,
                                                   List<TopicBean> mTopicids, List<ExtendInfoBean> findinfo, List<UrlClickBean> mUrls) {
        // Text longer than 80 characters is cut to 80 plus an ellipsis and the More tag, coloured
        // from index 80. Spans are applied only to items that lie within the first 80 characters.
        // Each loop stops at the first item that starts beyond 80 or ends past it, so the lists
        // are expected in start-index order.
        SpannableString spanStr = new SpannableString(str);
        if (str.length() > 80) {
            try {
                String textStr = str.substring(0, 80) + "…" + "【More】";
                spanStr = new SpannableString(textStr);

                // 更多
                int moreColor = Color.parseColor("#ff7900");
                spanStr.setSpan(new ForegroundColorSpan(moreColor), 80, textStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }

        }
        if (mUrls != null) {
            try {
                for (int i = 0; i < mUrls.size(); i++) {
                    // A URL at index 78 with length 4 ends at 82, so the loop breaks and no later
                    // URL is styled.
                    if (Integer.parseInt(mUrls.get(i).index) <= 80) {
                        if (Integer.parseInt(mUrls.get(i).index)
                                + Integer.parseInt(mUrls.get(i).length) > 80) {
                            break;
                        }
                        UrlSpan urlSpan = new UrlSpan(mUrls.get(i));
                        spanStr.setSpan(urlSpan, Integer.parseInt(mUrls.get(i).index),
                                Integer.parseInt(mUrls.get(i).index)
                                        + Integer.parseInt(mUrls.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 链接
                        int ClickColor = Color.parseColor("#1185fe");
                        spanStr.setSpan(new ForegroundColorSpan(ClickColor), Integer.parseInt(mUrls.get(i).index),
                                Integer.parseInt(mUrls.get(i).index)
                                        + Integer.parseInt(mUrls.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (mAtfans != null) {
            try {
                for (int i = 0; i < mAtfans.size(); i++) {
                    if (Integer.parseInt(mAtfans.get(i).beginindex) <= 80) {
                        if (Integer.parseInt(mAtfans.get(i).beginindex)
                                + Integer.parseInt(mAtfans.get(i).length) > 80) {
                            break;
                        }
                        AtUserSpan atSpan = new AtUserSpan(mAtfans.get(i));
                        spanStr.setSpan(atSpan, Integer.parseInt(mAtfans.get(i).beginindex),
                                Integer.parseInt(mAtfans.get(i).beginindex)
                                        + Integer.parseInt(mAtfans.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // @
                        int moreColor = Color.parseColor("#1185fe");
                        spanStr.setSpan(new ForegroundColorSpan(moreColor), Integer.parseInt(mAtfans.get(i).beginindex),
                                Integer.parseInt(mAtfans.get(i).beginindex)
                                        + Integer.parseInt(mAtfans.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTopicids != null) {
            try {
                for (int i = 0; i < mTopicids.size(); i++) {
                    if (Integer.parseInt(mTopicids.get(i).beginindex) <= 80) {
                        if (Integer.parseInt(mTopicids.get(i).beginindex)
                                + Integer.parseInt(mTopicids.get(i).length) > 80) {
                            break;
                        }
                        // The topic's visible text is cut from the full input string and stored in
                        // the span.
                        String topicSpan = str
                                .substring(Integer.parseInt(mTopicids.get(i).beginindex),
                                        Integer.parseInt(mTopicids.get(i).beginindex)
                                                + Integer.parseInt(mTopicids.get(i).length));
                        TopicSpan topicspan = new TopicSpan(mTopicids.get(i), topicSpan);

                        spanStr.setSpan(topicspan, Integer.parseInt(mTopicids.get(i).beginindex),
                                Integer.parseInt(mTopicids.get(i).beginindex)
                                        + Integer.parseInt(mTopicids.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 话题
                        int topColor = Color.parseColor("#1185fe");
                        spanStr.setSpan(new ForegroundColorSpan(topColor),
                                Integer.parseInt(mTopicids.get(i).beginindex),
                                Integer.parseInt(mTopicids.get(i).beginindex)
                                        + Integer.parseInt(mTopicids.get(i).length),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        for (int i = 0; i < findinfo.size(); i++) {

            try {
                // A title starting after 80 ends the method at once with the spans built so far.
                if (Integer.parseInt(findinfo.get(i).Index) > 80) {
                    return spanStr;
                }
                if (Integer.parseInt(findinfo.get(i).Index)
                        + Integer.parseInt(findinfo.get(i).Length) > 80) {
                    break;
                }
                ExtendInfoSpan bookSpan = new ExtendInfoSpan(findinfo.get(i));
                spanStr.setSpan(bookSpan, Integer.parseInt(findinfo.get(i).Index),
                        Integer.parseInt(findinfo.get(i).Index)
                                + Integer.parseInt(findinfo.get(i).Length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 书名
                int topColor = Color.parseColor("#1185fe");
                spanStr.setSpan(new ForegroundColorSpan(topColor), Integer.parseInt(findinfo.get(i).Index),
                        Integer.parseInt(findinfo.get(i).Index)
                                + Integer.parseInt(findinfo.get(i).Length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            } catch (Exception e) {
            }
        }
        return spanStr;
    }

    public SpannableString buildHighlightSpan(String str, int end, String admin_id) {
        // Styles the first end + 1 characters as a mention of admin_id; end 4 covers indexes 0 to
        // 4. The AtBean gets length end + 1 and start 0.
        SpannableString spanStr = new SpannableString(str);

        AtBean atBean = new AtBean((end + 1) + "", "0", admin_id);


        spanStr.setSpan(new AtUserSpan(atBean), 0, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 高亮字体
        int moreColor = Color.parseColor("#1185fe");
        spanStr.setSpan(new ForegroundColorSpan(moreColor), 0, end + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 背景色
        int bgColor = Color.parseColor("#00000000");
        spanStr.setSpan(new BackgroundColorSpan(bgColor), 0, end + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    public SpannableString buildFullSpannable(String str, List<AtBean> mAtfans,
                                              List<TopicBean> mTopicids, List<ExtendInfoBean> finfolist, List<UrlClickBean> mUrls) {

        // Applies every span with no truncation. URLs, mentions and topics each have one try
        // around their loop, so a bad index stops the rest of that category; titles are tried one
        // at a time, and a bad one is skipped.
        SpannableString spanStr = new SpannableString(str);
        if (mUrls != null) {
            try {
                for (int i = 0; i < mUrls.size(); i++) {
                    UrlSpan urlSpan = new UrlSpan(mUrls.get(i));
                    spanStr.setSpan(urlSpan, Integer.parseInt(mUrls.get(i).index),
                            Integer.parseInt(mUrls.get(i).index)
                                    + Integer.parseInt(mUrls.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // URL
                    int moreColor = Color.parseColor("#1185fe");
                    spanStr.setSpan(new ForegroundColorSpan(moreColor),
                            Integer.parseInt(mUrls.get(i).index),
                            Integer.parseInt(mUrls.get(i).index)
                                    + Integer.parseInt(mUrls.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (mAtfans != null) {
            try {
                for (int i = 0; i < mAtfans.size(); i++) {
                    AtUserSpan atSpan = new AtUserSpan(mAtfans.get(i));
                    spanStr.setSpan(atSpan, Integer.parseInt(mAtfans.get(i).beginindex),
                            Integer.parseInt(mAtfans.get(i).beginindex)
                                    + Integer.parseInt(mAtfans.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // @
                    int moreColor = Color.parseColor("#1185fe");
                    spanStr.setSpan(new ForegroundColorSpan(moreColor), Integer.parseInt(mAtfans.get(i).beginindex),
                            Integer.parseInt(mAtfans.get(i).beginindex)
                                    + Integer.parseInt(mAtfans.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mTopicids != null) {
            try {
                for (int i = 0; i < mTopicids.size(); i++) {
                    String topicSpan = str
                            .substring(Integer.parseInt(mTopicids.get(i).beginindex),
                                    Integer.parseInt(mTopicids.get(i).beginindex)
                                            + Integer.parseInt(mTopicids.get(i).length));
                    TopicSpan topicspan = new TopicSpan(mTopicids.get(i), topicSpan);

                    spanStr.setSpan(topicspan, Integer.parseInt(mTopicids.get(i).beginindex),
                            Integer.parseInt(mTopicids.get(i).beginindex)
                                    + Integer.parseInt(mTopicids.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // 话题
                    int moreColor = Color.parseColor("#1185fe");
                    spanStr.setSpan(new ForegroundColorSpan(moreColor),
                            Integer.parseInt(mTopicids.get(i).beginindex),
                            Integer.parseInt(mTopicids.get(i).beginindex)
                                    + Integer.parseInt(mTopicids.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (finfolist != null) {
            for (int i = 0; i < finfolist.size(); i++) {
                try {
                    ExtendInfoSpan bookSpan = new ExtendInfoSpan(finfolist.get(i));
                    spanStr.setSpan(bookSpan, Integer.parseInt(finfolist.get(i).Index),
                            Integer.parseInt(finfolist.get(i).Index)
                                    + Integer.parseInt(finfolist.get(i).Length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // 书名
                    int topColor = Color.parseColor("#1185fe");
                    spanStr.setSpan(new ForegroundColorSpan(topColor), Integer.parseInt(finfolist.get(i).Index),
                            Integer.parseInt(finfolist.get(i).Index)
                                    + Integer.parseInt(finfolist.get(i).Length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } catch (Exception e) {
                }
            }
        }

        return spanStr;
    }

    public SpannableString buildSpannableWithOffset(String str, List<AtBean> mAtfans, List<TopicBean> mTopicids,
                                                    List<ExtendInfoBean> finfolist, List<UrlClickBean> mUrls, int end, String admin_id) {
        // end grows by 2, and the first end + 1 characters of the original value become the admin
        // mention. Title, mention and topic indexes are shifted by the new end, so they count from
        // one character past the prefix. URL indexes are used as given. With no try around the
        // title, mention and topic loops, an index out of range throws to the caller.
        end = end + 2;
        SpannableString spanStr = new SpannableString(str);

        // An end of 4 becomes 6. The mention covers indexes 0 to 4, and a title at body index 0
        // starts at 6.
        AtBean atBean = new AtBean((end - 1) + "", "0", admin_id);


        spanStr.setSpan(new AtUserSpan(atBean), 0, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 高亮字体
        int moreColor = Color.parseColor("#1185fe");
        spanStr.setSpan(new ForegroundColorSpan(moreColor), 0, end - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 背景色
        int bgColor = Color.parseColor("#00000000");
        spanStr.setSpan(new BackgroundColorSpan(bgColor), 0, end - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        if (finfolist != null) {
            for (int i = 0; i < finfolist.size(); i++) {
                ExtendInfoSpan bookSpan = new ExtendInfoSpan(finfolist.get(i));
                spanStr.setSpan(bookSpan, Integer.parseInt(finfolist.get(i).Index) + end,
                        Integer.parseInt(finfolist.get(i).Index)
                                + Integer.parseInt(finfolist.get(i).Length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 书名
                int topColor = Color.parseColor("#1185fe");
                spanStr.setSpan(new ForegroundColorSpan(topColor), Integer.parseInt(finfolist.get(i).Index) + end,
                        Integer.parseInt(finfolist.get(i).Index)
                                + Integer.parseInt(finfolist.get(i).Length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 背景颜色
                int bookbgColor = Color.parseColor("#00000000");
                spanStr.setSpan(new BackgroundColorSpan(bookbgColor), Integer.parseInt(finfolist.get(i).Index) + end,
                        Integer.parseInt(finfolist.get(i).Index)
                                + Integer.parseInt(finfolist.get(i).Length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (mAtfans != null) {
            for (int i = 0; i < mAtfans.size(); i++) {
                AtUserSpan atSpan = new AtUserSpan(mAtfans.get(i));

                spanStr.setSpan(atSpan, Integer.parseInt(mAtfans.get(i).beginindex) + end,
                        Integer.parseInt(mAtfans.get(i).beginindex)
                                + Integer.parseInt(mAtfans.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // @
                int moreColor2 = Color.parseColor("#1185fe");
                spanStr.setSpan(new ForegroundColorSpan(moreColor2), Integer.parseInt(mAtfans.get(i).beginindex) + end,
                        Integer.parseInt(mAtfans.get(i).beginindex)
                                + Integer.parseInt(mAtfans.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int bgColor2 = Color.parseColor("#00000000");
                spanStr.setSpan(new BackgroundColorSpan(bgColor2), Integer.parseInt(mAtfans.get(i).beginindex) + end,
                        Integer.parseInt(mAtfans.get(i).beginindex)
                                + Integer.parseInt(mAtfans.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        }
        if (mTopicids != null) {
            for (int i = 0; i < mTopicids.size(); i++) {
                String topicSpan = str
                        .substring(Integer.parseInt(mTopicids.get(i).beginindex) + end,
                                Integer.parseInt(mTopicids.get(i).beginindex)
                                        + Integer.parseInt(mTopicids.get(i).length) + end);
                TopicSpan topicspan = new TopicSpan(mTopicids.get(i), topicSpan);

                spanStr.setSpan(topicspan, Integer.parseInt(mTopicids.get(i).beginindex) + end,
                        Integer.parseInt(mTopicids.get(i).beginindex)
                                + Integer.parseInt(mTopicids.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 话题
                int moreColor3 = Color.parseColor("#1185fe");
                spanStr.setSpan(new ForegroundColorSpan(moreColor3), Integer.parseInt(mTopicids.get(i).beginindex) + end,
                        Integer.parseInt(mTopicids.get(i).beginindex)
                                + Integer.parseInt(mTopicids.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int bgColor3 = Color.parseColor("#00000000");
                spanStr.setSpan(new BackgroundColorSpan(bgColor3), Integer.parseInt(mTopicids.get(i).beginindex) + end,
                        Integer.parseInt(mTopicids.get(i).beginindex)
                                + Integer.parseInt(mTopicids.get(i).length) + end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
        if (mUrls != null) {
            try {
                for (int i = 0; i < mUrls.size(); i++) {
                    UrlSpan urlSpan = new UrlSpan(mUrls.get(i));
                    spanStr.setSpan(urlSpan, Integer.parseInt(mUrls.get(i).index),
                            Integer.parseInt(mUrls.get(i).index)
                                    + Integer.parseInt(mUrls.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // URL
                    int moreColor4 = Color.parseColor("#1185fe");
                    spanStr.setSpan(new ForegroundColorSpan(moreColor4),
                            Integer.parseInt(mUrls.get(i).index),
                            Integer.parseInt(mUrls.get(i).index)
                                    + Integer.parseInt(mUrls.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    int bgColor4 = Color.parseColor("#f8f8f8");
                    spanStr.setSpan(new BackgroundColorSpan(bgColor4),
                            Integer.parseInt(mUrls.get(i).index),
                            Integer.parseInt(mUrls.get(i).index)
                                    + Integer.parseInt(mUrls.get(i).length),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return spanStr;
    }

    /**
     * 实时上传点击统计
     */
    private void reportClickStat(String tagId, String tagType) {
        // Uploads one click at once as a log entry with count 1, together with device id plus MAC,
        // the channel, and the user id when logged in. extraParams is cleared first, and the
        // upload goes through requestWithAuthCheck under code 989. Without a network the click is
        // neither sent nor stored.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("systemid", 1);
                jsonObject.put("channel", ChannelUtil.getChannel(this));
                jsonObject.put("imeimac", DeviceInfo.getDeviceId3(this) + DeviceInfo.getMacAddress3(this));
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                }
                JSONArray logs = new JSONArray();
                JSONObject logItem = new JSONObject();
                logItem.put("tagid", tagId);
                logItem.put("tagtype", tagType);
                logItem.put("clicknum", "1");
                logs.put(logItem);
                jsonObject.put("logs", logs);
                LogUtils2.debug("点击统计", "实时上传游戏id为" + tagId + "的点击记录到务器");
                requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.CLICK_LOG_PATH, jsonObject.toString(), false, 989);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 章节是否正序显示
     */
    public boolean isPartOrderAscending() {
        // A stored part_order wins, and any value other than reverse means ascending. When none is
        // stored, the config check through isNotInShowGameList decides.
        boolean ascending = false;
        boolean defaultAscending = ComicConfigUtils.isNotInShowGameList(this, "mhzjdxxs");
        String partOrder = getStringPref("part_order", null);
        if (!TextUtils.isEmpty(partOrder)) {
            if (!TextUtils.equals(partOrder, "reverse")) {
                ascending = true;
            }
        } else if (defaultAscending) {
            ascending = true;
        }
        return ascending;
    }

    /**
     * 判断图片是否宽图
     *
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @return true：宽图 false：非宽图
     */
    public boolean isWideImage(String imageWidth, String imageHeight) {

        // Unparsable sizes stay 0 and give false. An image wider than the screen is wide unless it
        // is also taller; then it is wide only if height divided by width, in integer division,
        // exceeds 2. On a 1080 by 1920 screen, 1200 by 3000 gives 3000 / 1200 = 2, so false, while
        // 1200 by 3700 gives 3, true. An image no wider than the screen is wide when it is taller.
        boolean isWideImage = false;
        int mWidth = 0;
        int mHeight = 0;
        try {
            mWidth = Integer.parseInt(imageWidth);
            mHeight = Integer.parseInt(imageHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mWidth > screenWidth) {
            if (mHeight > screenHeight) {
                if ((mHeight / mWidth) > 2) {
                    isWideImage = true;
                }

            } else {
                isWideImage = true;
            }

        } else {
            if (mHeight > screenHeight) {
                isWideImage = true;
            }

        }

        return isWideImage;
    }

    public void openLocalFileReader(List<File> list, File file) {
        // Keeps only the image files from list, and the reader opens at file's position among
        // them, or at 0 if it is not found. Book and part name are both the parent folder's name
        // when file exists. The landscape orientation preference picks the landscape viewer;
        // anything else picks the portrait one. With no images, a toast shows and this activity
        // finishes.
        ArrayList<String> imagePathList = new ArrayList<>();
        for (File images : list) {

            boolean imageFile = DownloadFileUtils.isImageFile(images);
            if (imageFile) {
                String absolutePath = images.getAbsolutePath();
                imagePathList.add(absolutePath);
            }
        }
        if (!imagePathList.isEmpty()) {
            Bundle bundles = new Bundle();
            String bookName = "";
            if (file != null) {
                File parentFile = file.getParentFile();
                if (parentFile != null && file.exists()) {
                    bookName = parentFile.getName();
                }
            }
            int file_position = 0; //文件所在位置
            for (int i = 0; i < imagePathList.size(); i++) {
                if (TextUtils.equals(imagePathList.get(i), file.getAbsolutePath())) {
                    file_position = i;
                    break;
                }
            }
            bundles.putString("bookname", bookName);
            bundles.putString("partnum", bookName);
            bundles.putString("localRead", "localRead");
            bundles.putInt("localpageindex", file_position);
            bundles.putStringArrayList("fileList", imagePathList);
            Intent intent = new Intent();

            intent.putExtra("readinfo", bundles);
            String comicDirection = getStringPref("orientation", "");
            if (TextUtils.equals(comicDirection, "landscape")) {
                intent.setClass(this, ComicLandscapeViewActivity.class);
            } else {
                intent.setClass(this, ComicPortraitViewActivity.class);
            }

            startActivity(intent);

        } else {
            ToastUtil.showLong(this, getString(R.string.compress_not_image));
            finish();
        }
    }

    public void openLocalPathReader(ArrayList<String> imagePathList, File file) {
        // Same as openLocalBookReader with no book bean.
        this.openLocalBookReader(imagePathList, file, null);
    }

    public void openLocalBookReader(ArrayList<String> imagePathList, File file, BigBookBean bigBookBean) {
        // Like openLocalFileReader, but for a path list that is already built; it adds the book
        // bean and the stored fristPartId. A null or empty list shows the toast and finishes this
        // activity.
        if (imagePathList != null && !imagePathList.isEmpty()) {
            Bundle bundles = new Bundle();
            String bookName = "";
            if (file != null) {
                File parentFile = file.getParentFile();
                if (parentFile != null && file.exists()) {
                    bookName = parentFile.getName();
                }
            }
            int file_position = 0; //文件所在位置
            for (int i = 0; i < imagePathList.size(); i++) {
                if (TextUtils.equals(imagePathList.get(i), file.getAbsolutePath())) {
                    file_position = i;
                    break;
                }
            }
            bundles.putString("bookname", bookName);
            bundles.putString("partnum", bookName);
            bundles.putString("localRead", "localRead");
            bundles.putInt("localpageindex", file_position);
            bundles.putStringArrayList("fileList", imagePathList);
            bundles.putParcelable("bigBookBean", bigBookBean);
            Intent intent = new Intent();
            String fristPartId = getStringPref("fristPartId", "");
            intent.putExtra("fristPartId", fristPartId);
            intent.putExtra("readinfo", bundles);

            String comicDirection = getStringPref("orientation", "");
            if (TextUtils.equals(comicDirection, "landscape")) {
                intent.setClass(this, ComicLandscapeViewActivity.class);
            } else {
                intent.setClass(this, ComicPortraitViewActivity.class);
            }
            startActivity(intent);
        } else {
            ToastUtil.showLong(this, getString(R.string.compress_not_image));
            finish();
        }
    }


    public boolean isLocalReadRecorded(DatabaseOperator dbOperator, String filePath) {
        // True when LOCALREAD has a row for this path; errors give false, and the cursor is closed
        // in finally.
        boolean isRecorded = false;
        Cursor cursor = null;
        try {
            cursor = dbOperator.rawQuery("select * from LOCALREAD where filepath=?", new String[]{filePath});
            int count = cursor.getCount();
            if (count > 0) {
                isRecorded = true;
            } else {
                isRecorded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isRecorded;
    }


    public WeiboDetailBean toWeiboDetail(BlogListBean info) {
        // Copies the listed fields one by one. List and object fields end up as shared references,
        // not copies.
        WeiboDetailBean newInfo = new WeiboDetailBean();
        newInfo.id = info.id;
        newInfo.typetagid = info.typetagid;
        newInfo.forwardinfo = info.forwardinfo;
        newInfo.isfollow = info.isfollow;
        newInfo.userlevel = info.userlevel;
        newInfo.picurls = info.picurls;
        newInfo.forwardcount = info.forwardcount;
        newInfo.score = info.score;
        newInfo.ats = info.ats;
        newInfo.toptype = info.toptype;
        newInfo.goodtype = info.goodtype;
        newInfo.ispraised = info.ispraised;
        newInfo.content = info.content;
        newInfo.createtime = info.createtime;
        newInfo.replycount = info.replycount;
        newInfo.type = info.type;
        newInfo.praisecount = info.praisecount;
        newInfo.userid = info.userid;
        newInfo.topics = info.topics;
        newInfo.screenname = info.screenname;
        newInfo.profileimageurl = info.profileimageurl;
        newInfo.bookinfo = info.bookinfo;
        newInfo.forwardsourceid = info.forwardsourceid;
        newInfo.usertype = info.usertype;
        newInfo.extendinfo = info.extendinfo;

        return newInfo;

    }

    public void logoutIfInvalidUser(String userid) {

        // Logs out when the current uid parses to 20 or less, for example 15: it clears
        // rotateArgs, the USER table and the in-memory user, opens login and finishes this screen.
        // A non-numeric uid throws NumberFormatException.
        if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && (Integer.parseInt(ApiConstants.CURRENT_USER.uid) <= 20)) {
            putStringPref("rotateArgs", null);
            dbHelper.clearTable("USER");
            ApiConstants.CURRENT_USER.cleanUser();
            startActivity(new Intent(this, LoginActivity.class));
            ToastUtil.showLong(this, getString(R.string.userid_is_unnormal));
            this.finish();
        }


    }

    public void openLocalPath(final String imagePath) {

        // Missing paths are ignored. A folder whose files can be listed opens its image list
        // through openLocalPathReader. A single image opens through openLocalFileReader, and other
        // files do nothing.
        final File imageFile = new File(imagePath);
        if (!imageFile.exists()) return;
        if (imageFile.isDirectory()) {
            if (imageFile.listFiles() != null) {
                openLocalPathReader(FileListUtils.listImagePaths(imageFile), imageFile);
            }


        } else {
            boolean imageFile1 = DownloadFileUtils.isImageFile(imageFile);
            if (imageFile1) {
                List<File> list = new ArrayList<>();
                list.add(imageFile);
                openLocalFileReader(list, imageFile);
            }

        }

    }

    public JSONObject buildDeviceJson() {
        // Holds the channel plus the device id and MAC from getDeviceInfoJson, which is called
        // once for each field. Returns null if anything throws.
        JSONObject baseParams = null;
        try {
            baseParams = new JSONObject();
            baseParams.put("channelid", ChannelUtil.getChannel(this));
            String deviceId = CommonUtils.getJsonString(getDeviceInfoJson(this), "device_id");
            String mac = CommonUtils.getJsonString(getDeviceInfoJson(this), "mac");
            baseParams.put("deviceid", deviceId);
            baseParams.put("mac", mac);
        } catch (Exception e) {
            e.printStackTrace();
            baseParams = null;
        }


        return baseParams;
    }

    public SourceConfigBean getSourceConfig() {
        // Reads the image config entry, parses compression and source settings from its JSON
        // value, picks the compression entry for this screen size, and then picks the matching
        // source config. Any failure, including a missing entry, returns null.
        SourceConfigBean sourceConfig = null;
        try {
            AppConfigBean appConfig = ComicConfigUtils.getAppConfig(this, "rdpz");

            String sourceParams = appConfig.jsonvalue;
            List<ImageCompressBean> list = ComicConfigUtils.parseImageCompressList(sourceParams);

            List<SourceConfigBean> sourceParamsList = ComicConfigUtils.parseSourceConfigList(sourceParams);
            ImageCompressBean imageCompressBean = ComicConfigUtils.pickCompressBean(list, screenWidth, screenHeight);

            sourceConfig = ComicConfigUtils.pickSourceConfig(this, imageCompressBean, sourceParamsList);
        } catch (Exception e) {

        }
        return sourceConfig;
    }

    public SourceConfigBean getSourceConfigByLevel(int level) {

        // Returns the first source config whose level string equals the number, so level 2 matches
        // "2". Returns null when none matches or parsing fails.
        try {
            AppConfigBean appConfig = ComicConfigUtils.getAppConfig(this, "rdpz");
            String sourceParams = appConfig.jsonvalue;
            List<SourceConfigBean> sourceParamsList = ComicConfigUtils.parseSourceConfigList(sourceParams);
            for (SourceConfigBean source : sourceParamsList) {
                if (TextUtils.equals(source.level, "" + level)) {
                    return source;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void showLevelDialog(int errorCode) {
        ResultCodes.applyCode(this, errorCode);
    }

    public void requestUserProfile(String uid) {
        // Requests account info with a numeric uid and fixed project, platform and app ids, under
        // request code 10000000, decrypted as in postRequest. The uid must be numeric, because
        // NumberFormatException is not caught here.
        if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(uid)) {
            extraParams.clear();
            JSONObject ownParamsJson = new JSONObject();
            try {
                ownParamsJson.put("userid", Integer.parseInt(uid));
                ownParamsJson.put("projectid", 2);
                ownParamsJson.put("platformid", 1);
                ownParamsJson.put("appid", 6);
                final String requestUrl = ApiConstants.USER_ACCOUNT_INFO_ALT_URL;
                final String params = ownParamsJson.toString();
                requestWithUserToken(requestUrl, params, false, 10000000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image loader's memory cache when the system reports low memory.
        ImageLoaderUtil.clearMemory(ImageLoader.getInstance());
    }

    public void clearCaches() {
        // Deletes a fixed cache folder on the SD card, the app's internal and external cache
        // folders, and a read-cache folder under external storage.
        String pathString = "/mnt/sdcard/ComicCache/";
        PrefsUtils.deleteFile(new File(pathString));
        PrefsUtils.deleteFile(this.getCacheDir());
        PrefsUtils.deleteFile(this.getExternalCacheDir());
        PrefsUtils.deleteFile(new File(Environment.getExternalStorageDirectory()
                + "/VisitActivity/readcache"));

    }


    // 获取可用内存大小
    public long getAvailableMemory(Context context) {
        // Returns available memory in whole megabytes, so 536870912 bytes gives 512. It also logs
        // and toasts the low-memory flag and threshold.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Log.e("-----", "isLowMem " + mi.lowMemory + "  availMem " + (mi.availMem / (1024 * 1024))
                + " threshold  " + (mi.threshold / (1024 * 1024)));
        ToastUtil.showShort(context, "isLowMem " + mi.lowMemory + "  availMem " + (mi.availMem / (1024 * 1024))
                + " threshold  " + (mi.threshold / (1024 * 1024)));
        return mi.availMem / (1024 * 1024);
    }

    @Override
    public void onBackPressed() {
        // Any Throwable from the default back handling is printed and swallowed.
        try {
            super.onBackPressed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Click span for a 《》 title: no underline and a white text background. A tap opens the book
     * search with the title text, brackets included.
     */
    class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener {
        ExtendInfoBean extendInfo;

        public ExtendInfoSpan(ExtendInfoBean extendInfoBean) {
            super();
            this.extendInfo = extendInfoBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {

            Intent bookSearchResultIntent = new Intent(BaseActivity.this.getBaseContext(), DiscussBookSearchActivity.class);
            bookSearchResultIntent.putExtra("bookName", extendInfo.name);
            BaseActivity.this.startActivity(bookSearchResultIntent);
        }
    }

    /**
     * Topic span with the same look as the other spans. It holds the topic bean and its visible
     * text, and its click does nothing.
     */
    class TopicSpan extends ClickableSpan implements View.OnClickListener {
        TopicBean topic;
        String topicText;

        public TopicSpan(TopicBean topic, String topicText) {
            super();
            this.topic = topic;
            this.topicText = topicText;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * Mention span with the same look; a tap opens the user page for the bean's userid.
     */
    class AtUserSpan extends ClickableSpan implements View.OnClickListener {
        AtBean atInfo;

        public AtUserSpan(AtBean atInfo) {
            super();
            this.atInfo = atInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {

            Intent domainintent = new Intent(BaseActivity.this.getBaseContext(),
                    TalentDetailActivity.class);
            domainintent.putExtra("userid", atInfo.userid);
            BaseActivity.this.startActivity(domainintent);

        }

    }

    /**
     * URL span with the same look; a tap opens the real URL with ACTION_VIEW, even though the text
     * shows only the label.
     */
    class UrlSpan extends ClickableSpan implements View.OnClickListener {
        UrlClickBean urlInfo;

        public UrlSpan(UrlClickBean urlInfo) {
            super();
            this.urlInfo = urlInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent urlIntent = new Intent();
            urlIntent.setAction(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(urlInfo.url));
            BaseActivity.this.startActivity(urlIntent);

        }

    }

}
