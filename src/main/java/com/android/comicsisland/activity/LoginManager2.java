/*
 * Runs the steps that follow a login. handleLogin takes the login response JSON, records the uid
 * and login fields on the shared ApiUrls.CURRENT_USER object, and starts two network requests. The
 * profile request feeds parseUserInfo, which copies profile fields onto CURRENT_USER, starts the
 * blog download and share-reward claim, and writes a USER row. The collection request feeds
 * parseCollections, which hands unsynced entries to a background thread that fetches each book's
 * details and inserts MY_COLLECTION rows. Progress is announced through EventBus string events,
 * and CURRENT_USER is the state every step reads and writes.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.prefs.PreferencesUtils;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RequestApi;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录管理类
 */
public class LoginManager2 {

    /**
     * 收藏同步回调接口
     */
    public interface SyncCallback {
        /**
         * Invoked by parseCollections as soon as the collection response carries code 200, before
         * its list is parsed, so it fires even when the list turns out empty or cannot be parsed.
         */
        void onSynced();
    }

    /**
     * Used for network requests, preferences and device info; parseUserInfo also checks whether it
     * is a BaseActivity before storing a preference.
     */
    private Context context;
    /**
     * Target of every local write: USER rows after the profile is fetched and MY_COLLECTION rows
     * during collection sync.
     */
    private DatabaseOperator dbHelper;
    /**
     * May be null; parseCollections checks before calling it.
     */
    private SyncCallback callback;

    /**
     * All three collaborators are kept for the life of the manager; handleLogin is the entry point
     * that starts all other work.
     */
    public LoginManager2(Context context, DatabaseOperator dbHelper, SyncCallback callback) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.callback = callback;
    }

    /**
     * 处理登录成功后的流程：请求用户信息、同步收藏、领取奖励
     */
    public void handleLogin(String json, String postbox) {
        // An empty or missing uid ends the flow with nothing changed.
        String userId = CommonUtils.getJsonValue(json, "uid");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ApiUrls.CURRENT_USER.uid = userId;
        // Ids up to 20 (for example "15") only clear the stored USER table; larger ids such as
        // "1234" run the full sequence. A non-numeric uid makes Integer.parseInt throw
        // NumberFormatException, which is not caught in this method.
        if (TextUtils.equals(userId, "1") || Integer.parseInt(userId) <= 20) {
            dbHelper.clearTable("USER");
        } else {
            ApiUrls.CURRENT_USER.discusscount = CommonUtils.getJsonValue(json, "discusscount");
            ApiUrls.CURRENT_USER.islogout = "1";
            // Login type "2" is set before requestUserInfo so that parseUserInfo later records the
            // device model and OS version instead of third-party token fields.
            ApiUrls.CURRENT_USER.islogintype = "2";
            ApiUrls.CURRENT_USER.zhuishuId = CommonUtils.getJsonValue(json, "zhuishuid");
            ApiUrls.CURRENT_USER.postbox = postbox;
            // Both requests are started here, and neither depends on the other's result.
            requestUserInfo(context, userId);
            requestCollections();
            // This first "log_success" is posted right after the requests start; parseUserInfo
            // posts another once the USER row is written.
            EventBus.getDefault().post("log_success");
            if (AppConfigManager.isKqscyhxwrzEnabled(context)) {
                AppUtils.trackEvent(context, "1");
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo(final Context ctx, final String userId) {
        // Without a network connection no request is made and the profile is never fetched;
        // request failures are ignored.
        if (CommonUtils.isNetworkAvailable(ctx)) {
            RequestApi.requestUserProfile(ctx, userId, new ResponseCallback() {
                @Override
                public void onResponseSuc(String s) {
                    parseUserInfo(ctx, s);
                }

                @Override
                public void onResponseFail(Throwable throwable, String s) {
                }
            });
        }
    }

    /**
     * 解析用户信息并保存到数据库
     */
    private void parseUserInfo(Context context, String json) {
        // Each guard below ends parsing silently on a missing body, a missing "info", a null bean
        // or an empty id.
        if (!TextUtils.isEmpty(json)) {
            String info = CommonUtils.getJsonValue(json, "info");
            if (!TextUtils.isEmpty(info)) {
                try {
                    UserInfoBean old = JsonUtils2.fromJson(info, UserInfoBean.class);
                    if (old != null) {
                        // The rong token preference is stored only when the context is a
                        // BaseActivity; other contexts skip it.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).putStringPref("rongtoken", old.rongtoken);
                        }
                        if (!TextUtils.isEmpty(old.id)) {
                            ApiUrls.CURRENT_USER.uid = old.id;
                            // Same id threshold as handleLogin; a parseInt failure here falls to
                            // the catch at the end.
                            if (TextUtils.equals(old.id, "1") || Integer.parseInt(old.id) <= 20) {
                                dbHelper.clearTable("USER");
                            } else {
                                if (NetworkSettingsUtils.isEnabled(context)) {
                                    RoleLevelSync.refreshRoles(context);
                                }
                                syncBlogs();
                                // These assignments must come before claimShareReward and the
                                // ContentValues below, because both read the values back from
                                // CURRENT_USER.
                                ApiUrls.CURRENT_USER.profileimageurl = old.profileimageurl;
                                ApiUrls.CURRENT_USER.signatures = old.signature;
                                ApiUrls.CURRENT_USER.screenname = old.screenname;
                                ApiUrls.CURRENT_USER.fromarea = old.fromarea;
                                ApiUrls.CURRENT_USER.birthday = old.birthday;
                                ApiUrls.CURRENT_USER.gender = old.gender;
                                ApiUrls.CURRENT_USER.userlevel = old.userlevel;
                                ApiUrls.CURRENT_USER.userno = old.userno;
                                ApiUrls.CURRENT_USER.newusertime = old.newusertime;
                                // Depends on newusertime, which is assigned just above.
                                claimShareReward();
                                ContentValues cv = new ContentValues();
                                // Login type "2", set by handleLogin, stores the device model and
                                // OS version; any other type instead copies the third-party token
                                // fields into the row.
                                if (TextUtils.equals("2", ApiUrls.CURRENT_USER.islogintype)) {
                                    ApiUrls.CURRENT_USER.lastlogindevicename = DeviceInfo.getModel(context);
                                    ApiUrls.CURRENT_USER.lastloginsystemversion = DeviceInfo.getOsVersion(context);
                                } else {
                                    cv.put("accesstoken", ApiUrls.CURRENT_USER.accesstoken);
                                    cv.put("platform", ApiUrls.CURRENT_USER.platform);
                                    cv.put("logininfo", ApiUrls.CURRENT_USER.logininfo);
                                    cv.put("otheruid", ApiUrls.CURRENT_USER.otherUid);
                                    cv.put("unionid", ApiUrls.CURRENT_USER.otherUnionid);
                                }
                                cv.put("userno", ApiUrls.CURRENT_USER.userno);
                                cv.put("uid", ApiUrls.CURRENT_USER.uid);
                                cv.put("islogout", ApiUrls.CURRENT_USER.islogout);
                                cv.put("zhuishuid", ApiUrls.CURRENT_USER.zhuishuId);
                                cv.put("islogintype", ApiUrls.CURRENT_USER.islogintype);
                                cv.put("postbox", ApiUrls.CURRENT_USER.postbox);
                                cv.put("screenname", ApiUrls.CURRENT_USER.screenname);
                                cv.put("profileimageurl", ApiUrls.CURRENT_USER.profileimageurl);
                                cv.put("gender", ApiUrls.CURRENT_USER.gender);
                                cv.put("lastlogindevicename", ApiUrls.CURRENT_USER.lastlogindevicename);
                                cv.put("lastloginsystemversion", ApiUrls.CURRENT_USER.lastloginsystemversion);
                                // discusscount is taken straight from the profile JSON rather than
                                // from CURRENT_USER.
                                cv.put("discusscount", CommonUtils.getJsonValue(info, "discusscount"));
                                cv.put("address", ApiUrls.CURRENT_USER.fromarea);
                                cv.put("birthday", ApiUrls.CURRENT_USER.birthday);
                                cv.put("signatures", ApiUrls.CURRENT_USER.signatures);
                                cv.put("userlevel", ApiUrls.CURRENT_USER.userlevel);
                                cv.put("newusertime", ApiUrls.CURRENT_USER.newusertime);
                                // One row is inserted per successful profile parse, and the second
                                // "log_success" event follows.
                                dbHelper.insertRow("USER", cv);
                                EventBus.getDefault().post("log_success");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同步博客数据
     */
    private void syncBlogs() {
        // Runs only while online; the failure callback does nothing.
        if (CommonUtils.isNetworkAvailable(context)) {
            RequestApi.requestCollectList(context, ApiUrls.CURRENT_USER.uid, new ResponseCallback() {
                @Override
                public void onResponseSuc(String s) {
                    saveBlogs(s);
                }

                @Override
                public void onResponseFail(Throwable throwable, String s) {
                }
            });
        }
    }

    /**
     * 保存博客数据到文件
     */
    private void saveBlogs(String json) {
        String code = CommonUtils.getJsonValue(json, "code");
        // Only a response with code "200" is considered.
        if (TextUtils.equals("200", code)) {
            try {
                String info = CommonUtils.getJsonValue(json, "info");
                String data = CommonUtils.getJsonValue(info, "blogs");
                // The whole response, not just the blogs part, is written to a file in a folder
                // under external storage, and only when "blogs" is non-empty.
                if (!CommonUtils.isEmpty(data)) {
                    CommonUtils.saveToFile(Environment.getExternalStorageDirectory() + "/" + "VisitActivity" + "/", "BlogCollectjson", json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 联网请求收藏数据
     */
    private void requestCollections() {
        // Skipped when offline or when no uid has been recorded.
        if (CommonUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            RequestApi.requestCollectListBigBook(context, ApiUrls.CURRENT_USER.uid, new ResponseCallback() {
                @Override
                public void onResponseSuc(String s) {
                    parseCollections(s);
                }

                @Override
                public void onResponseFail(Throwable throwable, String s) {
                }
            });
        }
    }

    /**
     * 解析收藏数据并同步到本地
     */
    private void parseCollections(String json) {
        // Only a non-empty body with code "200" proceeds.
        if (!TextUtils.isEmpty(json)
                && "200".equals(JsonUtils2.getString(json, "code"))) {
            if (callback != null) {
                callback.onSynced();
            }
            String result = null;
            try {
                List<SyncNewCollectionBean> beanlist = new ArrayList();
                result = CommonUtils.getJsonValue(json, "info");
                Type type = new TypeToken<ArrayList<SyncNewCollectionBean>>() {
                }.getType();
                // Parse errors are caught below; a null or empty list means nothing is synced.
                beanlist = JsonUtils2.fromJsonType(result, type);
                if (beanlist != null && !beanlist.isEmpty()) {
                    syncCollections(beanlist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 同步收藏到本地数据库
     */
    private void syncCollections(List<SyncNewCollectionBean> list) {
        try {
            // Only the entries returned by getUncollectedNewSyncs are processed; a null or empty
            // result means no thread is started.
            final List<SyncNewCollectionBean> unsynced = dbHelper.getUncollectedNewSyncs(list);
            if (unsynced != null && !unsynced.isEmpty()) {
                // The per-book fetches run on a new thread, one book after another; exceptions
                // thrown inside it are not caught by the surrounding try.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < unsynced.size(); i++) {
                            ContentValues cv = null;
                            // Each book needs two lookups: the chapters response supplies
                            // comicsdetail and the detail response supplies comicssource.
                            String infoback = ComicApi.getBigBookChapters(context, unsynced.get(i).bigbookid);
                            String infoback2 = ComicApi.getBigBookDetail(context, unsynced.get(i).bigbookid);
                            String comicsdetail = CommonUtils.getJsonValue(CommonUtils.getJsonValue(infoback, "info"), "comicsdetail");
                            List<BigBookBean> resultbeanlist = new ArrayList();
                            if (comicsdetail != null && !comicsdetail.isEmpty()) {
                                Type type1 = new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType();
                                resultbeanlist = JsonUtils2
                                        .fromJsonType(comicsdetail, type1);
                                // Only the first BigBookBean is used; the chapter and page columns
                                // get fixed start values, e.g. cid 0, cnum 0 and first 1.
                                if (resultbeanlist != null && resultbeanlist.size() > 0) {
                                    cv = new ContentValues();
                                    cv.put("communitysectionid", resultbeanlist
                                            .get(0).communitysectionid);
                                    cv.put("bigmid", resultbeanlist.get(0).bigbook_id);
                                    cv.put("bigmname", resultbeanlist.get(0).bigbook_name);
                                    cv.put("lastselect", 0);
                                    cv.put("mname", resultbeanlist.get(0).bigbook_name);
                                    cv.put("superscript", resultbeanlist.get(0).superscript);
                                    cv.put("cid", 0);
                                    cv.put("cname", "");

                                    cv.put("cnum", 0);
                                    cv.put("author", resultbeanlist.get(0).bigbook_author);
                                    cv.put("score", resultbeanlist.get(0).gradescore);
                                    cv.put("logourl", resultbeanlist.get(0).coverurl);

                                    cv.put("processtype", resultbeanlist
                                            .get(0).progresstype);

                                    cv.put("upflag", 0);
                                    cv.put("cate", 1);
                                    cv.put("pageurl", "");

                                    cv.put("first", 1);
                                    cv.put("CLICKPID", 0);
                                }

                            }
                            String comicssource = CommonUtils.getJsonValue(CommonUtils.getJsonValue(infoback2, "info"), "comicssource");

                            List<SourceBean> resultbeanlist2 = new ArrayList();
                            // A source string of two characters or fewer, such as "[]", is
                            // skipped.
                            if (!TextUtils.isEmpty(comicssource)
                                    && comicssource.length() > 2) {
                                Type type12 = new TypeToken<ArrayList<SourceBean>>() {
                                }.getType();
                                resultbeanlist2 = JsonUtils2
                                        .fromJsonType(comicssource, type12);
                                if (resultbeanlist2 != null && !resultbeanlist2.isEmpty()) {
                                    // If no book row was built, the entry is skipped even though
                                    // source data exists.
                                    if (cv == null) {
                                        continue;
                                    }
                                    // updatemessage fills both UPDATAPARTNAME and lastupcid.
                                    cv.put("UPDATAPARTNAME", resultbeanlist2.get(0).updatemessage);
                                    cv.put("mid", resultbeanlist2.get(0).book_id);
                                    cv.put("LASTUPTIME", resultbeanlist2.get(0).updatedate);
                                    cv.put("lastupcid", resultbeanlist2.get(0).updatemessage);
                                }
                            }
                            // A book without comicsdetail is never inserted; a book with
                            // comicsdetail but no source data is inserted without the source
                            // columns.
                            if (cv == null) {
                                continue;
                            }
                            dbHelper
                                    .insertRow("MY_COLLECTION", cv);
                            // Event "1" is posted once per inserted row.
                            EventBus.getDefault().post("1");
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取分享漫畫的返利
     */
    private void claimShareReward() {
        // A null or non-numeric newusertime makes parseInt throw, and the catch then skips both
        // reward requests.
        try {
            // Referral data is read from the "com.android.comicsisland" preferences; missing keys
            // default to empty strings or 0.
            final String newUserId = PreferencesUtils.getString(context,
                    "com.android.comicsisland", "shareforfree_newuser_userid", "");
            final String newUserBigBookId = PreferencesUtils.getString(context,
                    "com.android.comicsisland", "shareforfree_newuser_bigbookid",
                    "");
            long time = PreferencesUtils.getLong(context,
                    "com.android.comicsisland", "shareforfree_newuser_time", 0L);
            // 分享人（老用户）
            final String oldUserId = PreferencesUtils.getString(context,
                    "com.android.comicsisland", "shareforfree_olduser_userid",
                    "");

            final String oldUserBigBookId = PreferencesUtils.getString(
                    context, "com.android.comicsisland",
                    "shareforfree_olduser_bigbookid", "");
            int hours = 0;
            // Elapsed time since the stored timestamp is truncated to whole hours, e.g. 90,000,000
            // ms gives 25 hours; with no stored timestamp hours stays 0.
            if (time != 0) {
                long lt = new Long(System.currentTimeMillis() - time);
                long day = lt / 1000 / 60 / 60;
                hours = (int) day;
            }
            // 新用户领取分享的返利
            if (Integer.parseInt(ApiUrls.CURRENT_USER.newusertime) < 172800
                    || hours > 24 || TextUtils.isEmpty(newUserId) || TextUtils.isEmpty(newUserBigBookId)) {
                // 老用户分享的返利
                if (!TextUtils.isEmpty(oldUserId)
                        && !TextUtils.isEmpty(oldUserBigBookId)
                        && !TextUtils.equals(ApiUrls.CURRENT_USER.uid, oldUserId)) {
                    // Reached when newusertime is below 172800, more than 24 hours have passed, or
                    // either new-user key is empty; the old-user referral is sent only if both of
                    // its keys are set and it names someone other than the current user.
                    RequestApi.addShareInfo(context,
                            oldUserId,
                            ApiUrls.CURRENT_USER.uid,
                            "", oldUserBigBookId);
                }
            } else {
                // New-user path: newusertime is at least 172800, at most 24 hours have passed and
                // both keys are set; a referral naming the current user is not sent.
                if (!TextUtils.equals(ApiUrls.CURRENT_USER.uid, newUserId)) {
                    RequestApi.addShareInfo(context, newUserId, ApiUrls.CURRENT_USER.uid, "", newUserBigBookId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
