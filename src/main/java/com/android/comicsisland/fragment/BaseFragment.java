/*
 * Subclasses fill reqParam or build a body, call one of the exe… request methods, and receive the
 * answer in finishQuery or failQuery, which they override per request code. A request shows the
 * shared progress dialog when asked, and both callbacks dismiss it. The response callback drops
 * answers once the fragment is no longer added, so a closed page never handles late results. Other
 * helpers read the host activity, its preferences and the device, and fall back to null, a default
 * or no action when no activity is attached. The span builders turn post text plus server-given
 * index ranges into coloured, clickable text.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.view.MyCustomProgressDialog;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.ResponseCallback;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the app's fragments: the shared request parameters and request helpers (through the
 * app's HTTP client; results come back in finishQuery / failQuery with the request code), the
 * no-connection view, toasts, local preferences and the text spans of community posts.
 */
public class BaseFragment extends Fragment {

    /** Query parameters of the next exeGetQuery / exeGetQueryAddToken; callers clear it first. */
    public HashMap<String, String> reqParam = new HashMap<String, String>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Filled in onCreate from the display metrics; they stay 0 if no activity was attached then.
     */
    protected int screenWidth;
    protected int screenHeight;
    /** Inflated by getnoConnectView(); the subclass adds it to / removes it from its root. */
    protected View noConnectView;
    /**
     * Only stored by registIntoPageTagAction, and 0 until that is called.
     */
    protected int pageCode;

    /**
     * Created on the first showProgress and reused for every later request of this fragment.
     */
    private MyCustomProgressDialog progressDialog;
    /**
     * Created lazily and used only by the body-string exePostQuery.
     */
    private HttpClient2 httpClient;
    /**
     * Cached by prefs() on first use.
     */
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Read once here, in pixels.
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing when the page goes away, e.g. for a request that
        // never answered.
        dismissProgress();
        super.onDestroy();
    }

    /** Called with the body of a finished request; subclasses parse it per request code. */
    protected void finishQuery(String result, int requestCode) {
        // Overrides must call super, or the loading dialog stays up after the answer.
        dismissProgress();
    }

    /** Called when a request failed; the last argument is the requested url. */
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        // As with finishQuery, overrides should call super so the dialog closes on errors too.
        dismissProgress();
    }

    // ------------------------------------------------------------------ requests

    /** GET url with reqParam plus the common app parameters. */
    public void exeGetQuery(String url, boolean showLoading, int requestCode) {
        Context context = getContext();
        // Without a context the request is not sent and neither callback runs.
        if (context == null) return;
        showProgress(showLoading);
        // reqParam is copied, so changing it for the next request does not touch this one.
        ApiClient.getWithParams(context, url, new HashMap<String, String>(reqParam), callback(url, requestCode));
    }

    /** GET url with reqParam, the common parameters and the user's token. */
    public void exeGetQueryAddToken(String url, boolean showLoading, int requestCode) {
        Context context = getContext();
        if (context == null) return;
        showProgress(showLoading);
        // Works like exeGetQuery but goes through the client's token variant.
        ApiClient.getWithToken(context, url, new HashMap<String, String>(reqParam), callback(url, requestCode));
    }

    /** POST of the JSON as it is. */
    public void exePostQuery(String url, JSONObject json, boolean showLoading, int requestCode) {
        Context context = getContext();
        if (context == null) return;
        showProgress(showLoading);
        // The callback routes the answer back tagged with requestCode.
        ApiClient.postJson(context, url, json, callback(url, requestCode));
    }

    /** POST of a ready body (e.g. URL-encoded JSON) as it is. */
    public void exePostQuery(final String url, String body, boolean showLoading, final int requestCode) {
        Context context = getContext();
        if (context == null) return;
        showProgress(showLoading);
        try {
            // The client is built on first use and reused afterwards.
            if (httpClient == null) httpClient = new HttpClient2();
            // A null body is sent as empty; the entity is UTF-8 and goes with a JSON content type.
            StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
            httpClient.postEntity(context.getApplicationContext(), url, entity, "application/json", callback(url, requestCode));
        } catch (Exception e) {
            // A failure while building or starting the post is reported synchronously through
            // failQuery with null content, so it looks like any other failed request.
            failQuery(e, null, requestCode, url);
        }
    }

    /** POST with the user's token; the body goes unencrypted. */
    public void exePostQureyAddToken(String url, String body, boolean showLoading, int requestCode) {
        Context context = getContext();
        if (context == null) return;
        showProgress(showLoading);
        ApiClient.postPlainString(context, url, body, callback(url, requestCode));
    }

    /** POST with the user's token; the body is encrypted with the saved key. */
    public void exePostQureyForEncrypt(String url, String body, boolean showLoading, int requestCode) {
        Context context = getContext();
        if (context == null) return;
        showProgress(showLoading);
        ApiClient.postEncryptedString(context, url, body, callback(url, requestCode));
    }

    private ResponseCallback callback(final String url, final int requestCode) {
        return new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                // isAdded() filters out answers that arrive after the fragment was removed, since
                // finishQuery would otherwise act on a detached page.
                if (isAdded()) finishQuery(response, requestCode);
            }

            @Override
            public void onResponseFail(Throwable error, String response) {
                // Applies the same guard to failures, and passes the url through so failQuery can
                // tell requests apart.
                if (isAdded()) failQuery(error, response, requestCode, url);
            }
        };
    }

    public void mapPutValue(String key, String value) {
        // Adds to reqParam for the next GET, overwriting any existing value for the key.
        reqParam.put(key, value);
    }

    /** The JSON body that the account (VIP, coupons, orders) requests start from. */
    public JSONObject vipJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Fixed identifiers sent as strings; callers add their own fields to the returned
            // object.
            jsonObject.put("projectid", "2");
            jsonObject.put("platformid", "1");
            jsonObject.put("appid", "6");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** 4 on the pad build, 1 otherwise (the "platformtype" request parameter). */
    public int platformType() {
        Activity activity = getActivity();
        // Decided only by the host's package name; with no activity attached the result is 1.
        if (activity != null && "com.pad.comicsisland.activity".equals(activity.getPackageName())) {
            return 4;
        }
        return 1;
    }

    public String getChannelID() {
        return ChannelUtil.getChannel(getActivity());
    }

    /** JSON {"mac", "device_id"} of this device. */
    public String getDeviceInfo(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = null;
            try {
                // getDeviceId can throw without the phone permission; the id then stays null and
                // the mac stands in.
                deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                // no phone permission
            }
            String mac = null;
            try {
                // Any failure reading the mac leaves it null.
                mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                // no wifi service
            }
            // With a null mac, JSONObject.put removes the key, so the JSON then has no "mac".
            jsonObject.put("mac", mac);
            // device_id falls back from the phone id to the mac and then to the Android id. For
            // example, no phone id and mac "aa:bb" gives "aa:bb".
            String id = TextUtils.isEmpty(deviceId) ? mac : deviceId;
            jsonObject.put("device_id", TextUtils.isEmpty(id)
                    ? Settings.Secure.getString(context.getContentResolver(), "android_id") : id);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure returns null, which callers must handle.
            return null;
        }
    }

    /**
     * Body of the "guess you like" request: the collected books' ids and the device.
     */
    public JSONObject getCollectionBookid() {
        JSONObject json = new JSONObject();
        JSONArray bookIds = new JSONArray();
        Cursor cursor = null;
        try {
            DatabaseOperator db = DatabaseOperator.getInstance(getActivity().getApplicationContext());
            // Only non-null book ids are taken, most recently read first.
            cursor = db.rawQuery("select BIGMID from MY_COLLECTION where BIGMID is not null order by readtime desc", null);
            while (cursor != null && cursor.moveToNext()) {
                bookIds.put(cursor.getString(0));
            }
        } catch (Exception e) {
            // A failing query, or no attached activity, leaves bookid as an empty array; the rest
            // of the body is still filled.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even after an error.
            if (cursor != null) cursor.close();
        }
        try {
            json.put("bookid", bookIds);
            // Always sent as empty arrays.
            json.put("authorname", new JSONArray());
            json.put("subjectname", new JSONArray());
            json.put("channelid", getChannelID());
            String info = getDeviceInfo(getActivity());
            // Device fields are added only when getDeviceInfo succeeded; optString turns a missing
            // mac into "".
            if (info != null) {
                JSONObject device = new JSONObject(info);
                json.put("deviceid", device.optString("device_id"));
                json.put("mac", device.optString("mac"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Tells the server that the user collected ("1") or removed ("0") the book (a tag of type 2),
     * as BaseActivity.uploadCollectStatus does; the answer is not needed.
     */
    public void collectBookServe(String bigBookId, String isCollected) {
        Context context = getContext();
        // Nothing is sent without a context or a logged-in user.
        if (context == null || TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
            jsonObject.put("collecttagid", bigBookId);
            jsonObject.put("collecttagtype", "2");
            jsonObject.put("iscollected", isCollected);
            // The empty ResponseCallback ignores the answer, whether success or failure.
            ApiClient.postEncryptedString(context, ApiConstants.API_BASE_URL + ApiConstants.COLLECT_TAG_PATH,
                    jsonObject.toString(), new ResponseCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds the book to the shelf through the host screen (login first when needed). */
    public void collectBook(String bigBookId) {
        // Does nothing when the host is not a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).collectBook(bigBookId);
        }
    }

    /** Downloads an advertised app through the update service. */
    public void downloadApk(Activity context, String url, String fileName) {
        if (context == null || TextUtils.isEmpty(url)) return;
        String appName = fileName;
        // The app name is the file name up to its first dot, e.g. "reader.v2.apk" gives "reader".
        // A name that starts with a dot, or has none, is kept whole.
        if (fileName != null && fileName.indexOf('.') > 0) {
            appName = fileName.substring(0, fileName.indexOf('.'));
        }
        Intent intent = new Intent(context, NotificationService2.class);
        intent.putExtra("appName", appName);
        intent.putExtra("downUrl", url);
        // The service does the download; nothing here waits for it.
        context.startService(intent);
    }

    /** Opens the target of a banner / ad tile through the host screen's dispatcher. */
    public void toTargetActivity(Activity activity, BookShopBannerBean bean, String adName) {
        // Ignored for a null bean or for a host that is not a BaseActivity.
        if (activity instanceof BaseActivity && bean != null) {
            ((BaseActivity) activity).handleBannerClick(activity, bean, adName);
        }
    }

    // ------------------------------------------------------------------ views and messages

    /** Inflates the no-connection view into noConnectView (ids checkConnected and repeat). */
    public View getnoConnectView() {
        // Inflated once and reused; returns null if called before an activity is attached.
        if (noConnectView == null && getActivity() != null) {
            noConnectView = View.inflate(getActivity(), R.layout.fragment_no_connect, null);
        }
        return noConnectView;
    }

    public void showMsg(String msg, int duration) {
        // Empty messages and detached pages show nothing.
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, duration).show();
        }
    }

    /** Short class name (e.g. ".LoginDialogActivity") of the task's top activity. */
    public String getTopActivity(Activity context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the top task; the result is null when there is none or when the call
            // throws.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName cn = tasks.get(0).topActivity;
                return cn.getShortClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** New data pushed by the host; pages that show it override this. */
    public void update(Object data) {
    }

    /** Key events the host passes on; returns whether the page used the key. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default the key is not used, so the host handles it.
        return false;
    }

    public void showProgressDialog() {
        // Uses the same dialog as the requests, so one dismiss closes it whichever way it was
        // opened.
        showProgress(true);
    }

    public void dismissProgressDialog() {
        dismissProgress();
    }

    /** Page code of this page for the visit statistics. */
    public void registIntoPageTagAction(int pageCode) {
        this.pageCode = pageCode;
    }

    protected void showProgress(boolean show) {
        // Skipped when not asked for, when detached, or when the host is finishing, since a dialog
        // cannot be shown on a closing window.
        if (!show || getActivity() == null || getActivity().isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = MyCustomProgressDialog.createDialog(getActivity());
            // Outside touches do not close it, so it stays until dismissed.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // If another request already shows it, it is left as is, so overlapping requests share one
        // dialog and the first answer closes it.
        if (!progressDialog.isShowing()) {
            try {
                // Wrapped because show can throw if the window is already gone.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // dismiss is guarded in the same way for a window already torn down.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ local preferences

    private SharedPreferences prefs() {
        if (preferences == null) {
            // Needs an attached activity on first use; the public preference helpers check
            // getActivity() before calling this.
            preferences = getActivity().getSharedPreferences("com.android.comicsisland", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public boolean getLocalBoolean(String key, boolean defValue) {
        // Detached pages get the default back instead of reading preferences.
        return getActivity() == null ? defValue : prefs().getBoolean(key, defValue);
    }

    public void setLocalBoolean(String key, boolean value) {
        // Written asynchronously with apply; on a detached page the write is dropped.
        if (getActivity() != null) prefs().edit().putBoolean(key, value).apply();
    }

    public String getLocalString(String key, String defValue) {
        return getActivity() == null ? defValue : prefs().getString(key, defValue);
    }

    // ------------------------------------------------------------------ community text

    /** Shows the verified-user badge for the user type. */
    public void setV_Icon(String userType, ImageView imageView) {
        UserBadgeUtils.showUserType(userType, imageView);
    }

    /** Book titles (《...》) in a post, as spans to highlight. */
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String content) {
        ArrayList<ExtendInfoBean> infos = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(content)) {
            // Non-greedy, so 《A》 and 《B》 give two matches rather than one; each match keeps its
            // brackets.
            Matcher m = Pattern.compile("《(.*?)》").matcher(content);
            while (m.find()) {
                ExtendInfoBean item = new ExtendInfoBean();
                // Offsets are stored as strings, which getClickableSpan parses back. For example,
                // "read 《One》" gives Index "5" and Length "5".
                item.Index = String.valueOf(m.start());
                item.Length = String.valueOf(m.end() - m.start());
                item.name = m.group();
                infos.add(item);
            }
        }
        return infos;
    }

    public SpannableString getClickableContent(String content, ArrayList<AtBean> ats, ArrayList<TopicBean> topics) {
        // The book titles are found from the text itself, and no url list is passed.
        return getClickableSpan(content, ats, topics, getExtendInfoBeans(content), null);
    }

    /**
     * A post's text with its @users (open the user's page), #topics# and book titles (search the
     * book) coloured; texts longer than 80 characters are cut and end in 【More】.
     */
    public SpannableString getClickableSpan(String content, ArrayList<AtBean> ats, ArrayList<TopicBean> topics,
                                            ArrayList<ExtendInfoBean> extendInfos, List<?> urls) {
        // Null content is treated as empty and gives an empty span.
        String str = content == null ? "" : content;
        // Spans may end no later than this. It drops to 80 when the text is cut, because the
        // offsets refer to the uncut content.
        int limit = str.length();
        SpannableString span;
        if (str.length() > 80) {
            // The cut text is 80 characters plus the ellipsis and the six-character tag, 87 in
            // all, and the highlight covers positions 80 to 87.
            String text = str.substring(0, 80) + "…" + "【More】";
            span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7900")), 80, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            limit = 80;
        } else {
            span = new SpannableString(str);
        }
        int linkColor = Color.parseColor("#1185fe");
        if (ats != null) {
            for (final AtBean at : ats) {
                // parse gives -1 for missing or bad numbers, so such a start fails the check
                // below, and a bad length makes end fall before start.
                int start = parse(at.beginindex);
                int end = start + parse(at.length);
                // Ranges outside the shown text are skipped. For example, an @user at 75 with
                // length 10 ends at 85 and is dropped from a cut text whose limit is 80.
                if (start < 0 || end > limit || end <= start) continue;
                span.setSpan(new LinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUser(at.userid);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topics != null) {
            for (TopicBean topic : topics) {
                int start = parse(topic.beginindex);
                int end = start + parse(topic.length);
                if (start < 0 || end > limit || end <= start) continue;
                // Topics are only coloured; they get no click action.
                span.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (extendInfos != null) {
            for (final ExtendInfoBean info : extendInfos) {
                int start = parse(info.Index);
                int end = start + parse(info.Length);
                if (start < 0 || end > limit || end <= start) continue;
                span.setSpan(new LinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the book search with info.name, which from getExtendInfoBeans
                        // includes the brackets.
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), DiscussBookSearchActivity.class);
                        intent.putExtra("bookName", info.name);
                        startActivity(intent);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(linkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /** A repost's "@name:" head (end = name length) coloured and opening that user's page. */
    public SpannableString getRepostSpan(String str, int end, final String userId) {
        SpannableString span = new SpannableString(str == null ? "" : str);
        // end + 1 also covers the character after the name, e.g. end 4 covers "@Ann:" in "@Ann:
        // hi". It is capped at the text length, so null text or a negative end adds no span.
        int stop = Math.min(end + 1, span.length());
        if (stop > 0) {
            span.setSpan(new LinkSpan() {
                @Override
                public void onClick(View widget) {
                    openUser(userId);
                }
            }, 0, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")), 0, stop,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private void openUser(String userId) {
        // Nothing opens for a detached page or an empty id.
        if (getActivity() == null || TextUtils.isEmpty(userId)) return;
        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
        intent.putExtra("userid", userId);
        startActivity(intent);
    }

    private static int parse(String value) {
        try {
            // Any unparsable value, including null, becomes -1 so the callers skip that range.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    private abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The parent styling applies link colour and underline, and only the underline is
            // turned off here.
            ds.setUnderlineText(false);
        }
    }
}
