/*
 * Runs the login screen, where a user signs in with an account and password, with Facebook, or
 * through helper screens for password-free login, password reset and registration. Account logins
 * go to the inherited doLogin; Facebook logins go through the LoginManager callback and a Graph
 * "me" request into handleFacebookProfile, then postLoginRequest and handleLoginResponse. A
 * successful response stores tokens in preferences, sets ApiConstants.CURRENT_USER, and starts the
 * user-profile and collection fetches, whose handlers write to the userStore database opened in
 * onCreate. The facebookLoginInProgress flag decides whether onActivityResult hands results to the
 * Facebook callbackManager or treats them as helper-screen results.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.loginandshare.AvatarUploader;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.EditTextWithDel;
import com.android.comicsisland.view.LoginDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so messages sent to the handler built in onCreate arrive in
 * handleMessage, and as the click listener for every button wired in bindViews.
 */
public class LoginActivity extends LoginBaseActivity implements
        Handler.Callback, View.OnClickListener {

    /**
     * Message codes read by handleMessage; the object of a MESSAGE_AUTH_COMPLETE message must be
     * an Object[] holding a platform name and a result map.
     */
    private static final int MESSAGE_AUTH_CANCEL = 1;
    private static final int MESSAGE_AUTH_ERROR = 2;
    private static final int MESSAGE_AUTH_COMPLETE = 3;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_BIND_PHONE = 4;
    private static final int REQUEST_FREE_PASSWORD = 5;
    private static final int REQUEST_FORGET_PASSWORD = 6;
    private static final int REQUEST_REGISTER = 7;
    public static final String packageName = "com.android.comicsisland";
    /**
     * Login type strings; handleLoginResponse writes "1" into CURRENT_USER.islogintype, and
     * handleUserInfoResponse treats "2" as the case where no third-party token fields are stored.
     */
    public static final String LOGIN_TYPE_THIRD_PARTY = "2";
    public static final String LOGIN_TYPE_NORMAL = "1";

    private Handler handler;
    private String savedText;
    private LoginDialog loginDialog;
    private EditTextWithDel passwordField;
    private EditTextWithDel accountField;
    private ImageView showPasswordButton;
    /**
     * True means the field is masked, so the next tap on the eye icon reveals the text and then
     * sets this to false.
     */
    private Boolean passwordVisible = true;
    private String pendingAccount = "";
    private String pendingPassword = "";
    private CallbackManager callbackManager;
    public ProfileTracker profileTracker;
    private AvatarUploader shareLoginHelper;
    /**
     * Set to true only by the Facebook button and cleared at the start of every click, so
     * onActivityResult forwards results to callbackManager only after a Facebook login was
     * started.
     */
    private boolean facebookLoginInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        handler = new Handler(this);

        // The layout resizes when the keyboard opens, and the keyboard stays hidden until a field
        // is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The database is opened here because the response handlers later insert into and clear
        // its USER and MY_COLLECTION tables.
        userStore = DatabaseOperator.getInstance(this);
        userStore.open();
        // The "checklogin" extra is compared in handleLoginResponse, which posts a matching
        // EventBus event for the values "vipchangelogin" and "checklogin".
        loginFrom = getIntent().getStringExtra("checklogin");

        shareLoginHelper = new AvatarUploader();

        bindViews();
    }

    /**
     * Builds a new CallbackManager on every call, so the manager used by onActivityResult is
     * always the one registered by the latest Facebook attempt; the profile tracker does nothing
     * when the profile changes.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
    }

    /**
     * Turns the Facebook token and Graph JSON into the parameter map for the server login and
     * mirrors the same values into CURRENT_USER. If either argument is null, only an auth_error
     * toast is shown. The map always sends platform "8", gender "1" and islogout "1", and it uses
     * the Facebook id as both uid and platformunionid.
     */
    private void handleFacebookProfile(AccessToken token, JSONObject object) {
        Map<String, Object> data = new HashMap();
        if ((token != null) & (object != null)) {
            String token2 = token.f();
            String userId = object.optString("id");
            String screenName = object.optString("name");
            String avatarUrl = object.optJSONObject("picture")
                    .optJSONObject("data").optString("url");
            String location = object.optString("locale");
            data.put("gender", "1");
            data.put("platform", "8");
            data.put("location", location);
            data.put("screen_name", screenName);
            data.put("profile_image_url", avatarUrl);
            // Kept separately so that handleUserInfoResponse can tell whether the server's avatar
            // URL differs from the Facebook one.
            ApiConstants.CURRENT_USER.facebookprofileimageurl = avatarUrl;
            data.put("logininfo", object.toString());
            data.put("islogout", "1");
            data.put("lastlogindevicename", Build.MANUFACTURER);
            data.put("lastloginsystemversion", Build.VERSION.RELEASE);
            data.put("uid", userId);
            data.put("platformunionid", userId);
            data.put("access_token", token2);
            data.put("cppromoteinforid", ChannelUtil.getCpsId(this));
            // The values are read back from the map rather than the locals, so CURRENT_USER holds
            // exactly what was sent; handleUserInfoResponse later copies these fields into the
            // USER table.
            ApiConstants.CURRENT_USER.otherUid = data.get("uid").toString();
            ApiConstants.CURRENT_USER.otherUnionid = data.get("platformunionid").toString();
            ApiConstants.CURRENT_USER.islogout = data.get("islogout").toString();
            ApiConstants.CURRENT_USER.screenname = data.get("screen_name").toString();
            ApiConstants.CURRENT_USER.profileimageurl = data.get("profile_image_url").toString();
            ApiConstants.CURRENT_USER.gender = data.get("gender").toString();
            ApiConstants.CURRENT_USER.accesstoken = data.get("access_token").toString();
            ApiConstants.CURRENT_USER.platform = data.get("platform").toString();
            ApiConstants.CURRENT_USER.lastlogindevicename = data.get("lastlogindevicename").toString();
            ApiConstants.CURRENT_USER.lastloginsystemversion = data.get("lastloginsystemversion").toString();
            ApiConstants.CURRENT_USER.logininfo = data.get("logininfo").toString();
            shareLoginHelper.downloadAvatar(avatarUrl);
            Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
            // The loading indicator shown by the Facebook button is dismissed in
            // postLoginRequest's callbacks.
            postLoginRequest(data);
        } else {
            Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback is registered before the login is started on the last line, so the result that
     * comes back through onActivityResult and callbackManager reaches this callback. Only the
     * public_profile permission is requested.
     */
    public void initFacebookLogin() {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        initFacebook();
        LoginManager.getInstance().registerCallback(this.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult obj) {
                        AccessToken accessToken = obj.getAccessToken();
                        // A successful login is followed by a Graph "me" request for the fields
                        // listed below, whose JSON result goes to handleFacebookProfile together
                        // with the same access token.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                                handleFacebookProfile(accessToken, jsonObject);
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
                        request.setParameters(bundle);
                        request.n();
                    }

                    @Override
                    public void onCancel() {
                        // The loading indicator shown by the Facebook button is closed on cancel
                        // and on error, with a matching toast.
                        dismissLoading();
                        Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        dismissLoading();
                        Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                    }
                });
        LoginManager.getInstance().a(this, Arrays.asList("public_profile"));
    }

    private void bindViews() {
        passwordField = (EditTextWithDel) findViewById(R.id.edit_password);
        accountField = (EditTextWithDel) findViewById(R.id.edit_postbox);
        showPasswordButton = (ImageView) findViewById(R.id.iv_show_password);
        showPasswordButton.setOnClickListener(this);

        findViewById(R.id.miss_pass).setOnClickListener(this);
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.free_pwd_login).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.login_facebook).setOnClickListener(this);
        findViewById(R.id.login_twitter).setOnClickListener(this);
        findViewById(R.id.loginLayout).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);

        // The dialog's two options close the dialog first and then open the same screens, with the
        // same request codes, as the free_pwd_login and miss_pass buttons, so onActivityResult
        // handles the results alike.
        loginDialog = new LoginDialog(this);
        loginDialog.setOnFreeLoginListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Intent intent = new Intent(LoginActivity.this, FreePasswordLoginActivity.class);
                startActivityForResult(intent, REQUEST_FREE_PASSWORD);
            }
        });
        loginDialog.setOnSettingPwdListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cleared on every click so that results from helper screens are not sent to the Facebook
        // callbackManager; the Facebook case sets it again before starting the login.
        facebookLoginInProgress = false;
        Intent intent;
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.miss_pass:
                intent = new Intent(this, ForgetPasswordActivity.class);
                startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
                break;
            case R.id.btn_login:
                // validateInput also writes the trimmed text into the inherited account and
                // password fields that doLogin then uses.
                if (validateInput()) {
                    loginWithAccount(account);
                }
                break;
            case R.id.login_twitter:
                // The Twitter button only shows the loading indicator; this method starts no
                // Twitter login.
                showLoading();
                break;
            case R.id.tv_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.iv_show_password:
                // Chooses the transformation and icon from the current state and then flips the
                // flag. Starting from true, a tap shows plain text with the visible icon and sets
                // the flag to false; the next tap masks the text again.
                passwordField.setTransformationMethod(
                        (passwordVisible == true) ?
                                HideReturnsTransformationMethod.getInstance() :
                                PasswordTransformationMethod.getInstance()
                );
                // Puts the cursor back at the end of the text after the transformation changes.
                passwordField.setSelection(passwordField.getText().toString().length());
                showPasswordButton.setImageDrawable(
                        passwordVisible == true ?
                                getResources().getDrawable(R.drawable.login_password_visible) :
                                getResources().getDrawable(R.drawable.login_password_gone)
                );
                if (passwordVisible) {
                    passwordVisible = !passwordVisible;
                } else {
                    passwordVisible = !passwordVisible;
                }
                break;
            case R.id.login_facebook:
                showLoading();
                facebookLoginInProgress = true;
                initFacebookLogin();
                break;
            case R.id.free_pwd_login:
                intent = new Intent(this, FreePasswordLoginActivity.class);
                startActivityForResult(intent, REQUEST_FREE_PASSWORD);
                break;
            case R.id.loginLayout:
                KeyboardUtils.hideSoftInput(this);
                break;
        }
    }

    private void loginWithAccount(String account) {
        if (account.contains("@")) {
            doLogin(false);
        } else if (CommonUtils.isNetworkAvailable(LoginActivity.this)) {
            doLogin(false);
        } else {
            ToastUtil.showShort(LoginActivity.this, "error in network");
        }
    }

    /**
     * Both trimmed values must be 6 to 20 characters long, inclusive. For example, "abc12" (5) is
     * rejected and "abcdef" (6) passes. The account is stored before the password is checked, so
     * it is updated even when the password fails. Returns true only when both pass.
     */
    private boolean validateInput() {
        boolean valid = false;
        account = accountField.getText().toString().trim();
        if (account.length() > 20 || account.length() < 6) {
            showToast("6-20 characters or numbers, please check it", 0);
            return false;
        }
        password = passwordField.getText().toString().trim();
        if (password.length() < 6 || password.length() > 20) {
            showToast("6-20 characters or numbers, please check it", 0);
            return false;
        }
        return !valid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_AUTH_CANCEL:
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                dismissLoading();
                break;
            case MESSAGE_AUTH_ERROR:
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                dismissLoading();
                break;
            case MESSAGE_AUTH_COMPLETE:
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                // A null result map means the platform gave no data, so the login_oauth text is
                // shown with the platform name filled in and nothing is posted.
                Object[] objs = (Object[]) msg.obj;
                String platform = (String) objs[0];
                HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                if (res == null) {
                    String format = getString(R.string.login_oauth);
                    String message = String.format(format, platform);
                    ToastUtil.showLong(this, message);
                    return false;
                }
                postLoginRequest(res);
                break;
        }
        // Always returns false, so the message is never marked as consumed.
        return false;
    }

    /**
     * Sends the login parameters only when the network is available, and otherwise shows
     * detail_net_error. Both success and failure close the loading indicator, and only success
     * goes on to handleLoginResponse.
     */
    private void postLoginRequest(Map<String, Object> params) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.detail_net_error));
            return;
        }
        RequestApi.requestWithParams(this, params, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                dismissLoading();
                handleLoginResponse(response);
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {
                dismissLoading();
            }
        });
    }

    /**
     * Only a response whose "code" is "200" is processed; any other code, or an empty response,
     * returns silently. Exceptions, including a non-numeric uid reaching parseInt, are caught and
     * printed, and the activity stays open.
     */
    private void handleLoginResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            String code = JsonUtils2.getString(response, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonValue(response, "info");
                String userUid = CommonUtils.getJsonValue(info, "uid");
                String userDiscussCount = CommonUtils.getJsonValue(info, "discusscount");
                String loginToken = CommonUtils.getJsonValue(info, "logintoken");
                String rotateArgs = CommonUtils.getJsonValue(info, "rotateArgs");
                String zhuishuId = CommonUtils.getJsonValue(info, "zhuishuid");
                // Falls back to the uid when the server sends no zhuishuid.
                zhuishuId = TextUtils.isEmpty(zhuishuId) ?
                        userUid : zhuishuId;
                putStringPref("logintoken", loginToken);
                putStringPref("rotateArgs", rotateArgs);

                // When the server returns a mobile number, it is stored together with its
                // isPasswordSet value; otherwise isPasswordSet is cleared to an empty string.
                if (!TextUtils.isEmpty(CommonUtils.getJsonValue(info, "mobile"))) {
                    putStringPref("mobile", CommonUtils.getJsonValue(info, "mobile"));
                    putStringPref("isPasswordSet", CommonUtils.getJsonValue(info, "isPasswordSet"));
                } else {
                    putStringPref("isPasswordSet", "");
                }

                if (!TextUtils.isEmpty(userUid)) {
                    showCenterToast(getString(R.string.login_success));
                    // The profile fetch starts before the uid range check below;
                    // handleUserInfoResponse applies the same greater-than-20 test itself before
                    // writing the USER row.
                    fetchUserInfo(userUid);
                    if (AppConfigManager.isKqscyhxwrzEnabled(this)) {
                        AppUtils.trackEvent(this, "1");
                    }
                    ApiConstants.CURRENT_USER.uid = userUid;
                    if (TextUtils.equals(userUid, "1")) {
                        // no-op
                    }
                    // Only uids above 20 complete the login. For example, "1024" sets the login
                    // type, posts events, starts the collection sync and finishes with RESULT_OK,
                    // while "15" clears the USER table and leaves the screen open.
                    if (Integer.parseInt(userUid) > 20) {
                        ApiConstants.CURRENT_USER.discusscount = userDiscussCount;
                        ApiConstants.CURRENT_USER.islogintype = "1";
                        ApiConstants.CURRENT_USER.zhuishuId = zhuishuId;
                        if ("vipchangelogin".equals(loginFrom)) {
                            EventBus.getDefault().post("vipchangelogin");
                        }
                        if ("checklogin".equals(loginFrom)) {
                            EventBus.getDefault().post("checklogin");
                        }
                        fetchSyncCollections();
                        EventBus.getDefault().post("log_success");
                        RequestApi.reportAppInstall(this, userUid);
                        // A "webUrl" extra from the launching intent is handed back in the result
                        // so the caller can continue to that page.
                        if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
                            setResult(RESULT_OK, new Intent());
                        } else {
                            setResult(RESULT_OK,
                                    new Intent().putExtra("webUrl",
                                            getIntent().getStringExtra("webUrl")));
                        }
                        finish();
                    } else {
                        userStore.clearTable("USER");
                    }
                } else {
                    showMessage(getString(R.string.login_fail));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openBindPhone(String bindMsg) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("logintoken", bindMsg);
        startActivityForResult(intent, REQUEST_BIND_PHONE);
    }

    /**
     * Does nothing without a network or without CURRENT_USER.uid, which handleLoginResponse sets
     * just before calling this.
     */
    private void fetchSyncCollections() {
        if (!CommonUtils.isNetworkAvailable(this) ||
                TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                ) {
            return;
        }
        RequestApi.requestCollectListBigBook(this,
                ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        handleSyncCollectionsResponse(response);
                    }

                    @Override
                    public void onResponseFail(Throwable t, String strMsg) {
                    }
                });
    }

    /**
     * Parses the "info" array of a "200" response into SyncNewCollectionBean items; an empty or
     * null list stops here, and parse errors are caught and printed.
     */
    private void handleSyncCollectionsResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            String code = JsonUtils2.getString(response, "code");
            if ("200".equals(code)) {
                try {
                    List<SyncNewCollectionBean> syncList = new ArrayList();
                    String info = CommonUtils.getJsonValue(response, "info");
                    syncList = JsonUtils2.fromJson(info,
                            new TypeToken<ArrayList<SyncNewCollectionBean>>() {}.getType());
                    if (syncList == null || syncList.isEmpty()) {
                        return;
                    }
                    saveCollectionsLocally(syncList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks userStore for the entries to store from the server list, then fetches each book's
     * chapters and details on a background thread, because those ComicApi calls return their JSON
     * directly to the caller.
     */
    private void saveCollectionsLocally(List<SyncNewCollectionBean> list) {
        try {
            List newSyncs;
            newSyncs = userStore.getUncollectedNewSyncs(list);
            if (newSyncs == null || newSyncs.isEmpty()) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < newSyncs.size(); i++) {
                        ContentValues values = null;
                        String info = ComicApi.getBigBookChapters(LoginActivity.this,
                                ((SyncNewCollectionBean) newSyncs.get(i)).bigbookid);
                        String detailJson = ComicApi.getBigBookDetail(LoginActivity.this,
                                ((SyncNewCollectionBean) newSyncs.get(i)).bigbookid);

                        // The row is built only from the first BigBookBean in "comicsdetail". If
                        // that list is missing or empty, values stays null.
                        String comicsDetail = CommonUtils.getJsonValue(info, "info");
                        String comicssource = CommonUtils.getJsonValue(comicsDetail, "comicsdetail");
                        List<BigBookBean> bigBookBeans = new ArrayList();
                        List<SourceBean> sourceBeans = new ArrayList();
                        if (comicssource != null && !comicssource.isEmpty()) {
                            bigBookBeans = JsonUtils2.fromJson(comicssource, new TypeToken<ArrayList<BigBookBean>>() {
                            }.getType());
                            if (bigBookBeans != null && bigBookBeans.size() > 0) {
                                values = new ContentValues();
                                values.put("communitysectionid", bigBookBeans.get(0).communitysectionid);
                                values.put("bigmid", bigBookBeans.get(0).bigbook_id);
                                values.put("bigmname", bigBookBeans.get(0).bigbook_name);
                                values.put("lastselect", Integer.valueOf(0));
                                values.put("mname", bigBookBeans.get(0).bigbook_name);
                                values.put("superscript", bigBookBeans.get(0).superscript);
                                values.put("cid", Integer.valueOf(0));
                                values.put("cname", "");
                                values.put("cnum", Integer.valueOf(0));
                                values.put("author", bigBookBeans.get(0).bigbook_author);
                                values.put("score", bigBookBeans.get(0).gradescore);
                                values.put("logourl", bigBookBeans.get(0).coverurl);
                                values.put("processtype", bigBookBeans.get(0).progresstype);
                                values.put("upflag", Integer.valueOf(0));
                                values.put("cate", Integer.valueOf(1));
                                values.put("pageurl", "");
                                values.put("first", Integer.valueOf(1));
                                values.put("CLICKPID", Integer.valueOf(0));
                            }
                        }

                        String mSourceDetail = CommonUtils.getJsonValue(detailJson, "info");
                        String mSource = CommonUtils.getJsonValue(mSourceDetail, "comicssource");
                        if (!TextUtils.isEmpty(mSource)) {
                            // Source strings of two characters or fewer, such as an empty JSON
                            // array "[]", are not parsed.
                            if (mSource.length() > 2) {
                                sourceBeans = JsonUtils2.fromJson(mSource, new TypeToken<ArrayList<SourceBean>>() {
                                }.getType());
                                if (sourceBeans != null && !sourceBeans.isEmpty()) {
                                    // This return, like the one in the else branch below, leaves
                                    // run() entirely, so any entries after the current one are not
                                    // processed.
                                    if (values == null) {
                                        return;
                                    }
                                    // Update and book id fields come from the first SourceBean
                                    // only.
                                    values.put("UPDATAPARTNAME", sourceBeans.get(0).updatemessage);
                                    values.put("mid", sourceBeans.get(0).book_id);
                                    values.put("LASTUPTIME", sourceBeans.get(0).updatedate);
                                    values.put("lastupcid", sourceBeans.get(0).updatemessage);
                                }
                            }
                        }

                        if (values != null) {
                            userStore.insertRow("MY_COLLECTION", values);
                            // An EventBus "1" event is posted after each inserted collection row.
                            EventBus.getDefault().post("1");
                        } else {
                            return;
                        }
                    }

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The request is sent only when the network is available; failures are ignored.
     */
    private void fetchUserInfo(String uid) {
        if (CommonUtils.isNetworkAvailable(this) == true) {
            RequestApi.requestUserProfile(this, uid, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    handleUserInfoResponse(response);
                }

                @Override
                public void onResponseFail(Throwable t, String strMsg) {
                }
            });
        }
    }

    /**
     * Stores the profile returned for the uid. The rongtoken preference is written before the id
     * check, and the USER row is written only for ids above 20; for lower ids the USER table is
     * cleared instead. Errors, including a non-numeric id, are caught and printed.
     */
    private void handleUserInfoResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        String info = CommonUtils.getJsonValue(response, "info");
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            UserInfoBean userInfo = JsonUtils2.fromJson(info, UserInfoBean.class);
            putStringPref("rongtoken", userInfo.rongtoken);
            if (TextUtils.isEmpty(userInfo.id)) {
                return;
            }
            ApiConstants.CURRENT_USER.uid = userInfo.id;
            if (TextUtils.equals(userInfo.id, "1")) {
                // no-op
            }

            if (Integer.parseInt(userInfo.id) > 20) {
                // Role data is refreshed only when network settings allow syncing; the blog
                // collection fetch below runs either way.
                if (NetworkSettingsUtils.isSyncAllowed((Context) this)) {
                    RoleLevelSync.refreshRoles(this);
                }
                fetchBlogCollections();
                // The server avatar replaces the current one when either URL is empty or when both
                // are equal. For example, with a Facebook URL "a" and a server URL "b", the value
                // set during the Facebook login is kept.
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.facebookprofileimageurl) ||
                        TextUtils.isEmpty(userInfo.profileimageurl)) {
                    ApiConstants.CURRENT_USER.profileimageurl = userInfo.profileimageurl;
                } else if (ApiConstants.CURRENT_USER.facebookprofileimageurl
                        .equals(userInfo.profileimageurl)) {
                    ApiConstants.CURRENT_USER.profileimageurl = userInfo.profileimageurl;
                }
                ApiConstants.CURRENT_USER.signatures = userInfo.signature;
                ApiConstants.CURRENT_USER.screenname = userInfo.screenname;
                ApiConstants.CURRENT_USER.fromarea = userInfo.fromarea;
                ApiConstants.CURRENT_USER.birthday = userInfo.birthday;
                ApiConstants.CURRENT_USER.gender = userInfo.gender;
                ApiConstants.CURRENT_USER.userlevel = userInfo.userlevel;
                ApiConstants.CURRENT_USER.userno = userInfo.userno;
                ApiConstants.CURRENT_USER.newusertime = userInfo.newusertime;

                handleShareForFreeReward();
                ContentValues contentValues = new ContentValues();
                // Third-party token fields are written unless the login type is "2"; in that case
                // the device model and OS version are refreshed instead.
                if (!TextUtils.equals("2", ApiConstants.CURRENT_USER.islogintype)) {
                    contentValues.put("accesstoken", ApiConstants.CURRENT_USER.accesstoken);
                    contentValues.put("platform", ApiConstants.CURRENT_USER.platform);
                    contentValues.put("logininfo", ApiConstants.CURRENT_USER.logininfo);
                    contentValues.put("otheruid", ApiConstants.CURRENT_USER.otherUid);
                    contentValues.put("unionid", ApiConstants.CURRENT_USER.otherUnionid);
                } else {
                    ApiConstants.CURRENT_USER.lastlogindevicename = DeviceInfo.getModel(this);
                    ApiConstants.CURRENT_USER.lastloginsystemversion = DeviceInfo.getOsVersion(this);
                }

                contentValues.put("userno", ApiConstants.CURRENT_USER.userno);
                contentValues.put("uid", ApiConstants.CURRENT_USER.uid);
                contentValues.put("islogout", ApiConstants.CURRENT_USER.islogout);
                contentValues.put("islogintype", ApiConstants.CURRENT_USER.islogintype);
                contentValues.put("postbox", ApiConstants.CURRENT_USER.postbox);
                contentValues.put("screenname", ApiConstants.CURRENT_USER.screenname);
                contentValues.put("profileimageurl", ApiConstants.CURRENT_USER.profileimageurl);
                contentValues.put("gender", ApiConstants.CURRENT_USER.gender);
                contentValues.put("lastlogindevicename", ApiConstants.CURRENT_USER.lastlogindevicename);
                contentValues.put("lastloginsystemversion", ApiConstants.CURRENT_USER.lastloginsystemversion);
                // Uses the inherited discussCount field, not CURRENT_USER.discusscount set in
                // handleLoginResponse.
                contentValues.put("discusscount", discussCount);
                contentValues.put("zhuishuid", ApiConstants.CURRENT_USER.zhuishuId);
                contentValues.put("address", ApiConstants.CURRENT_USER.fromarea);
                contentValues.put("birthday", ApiConstants.CURRENT_USER.birthday);
                contentValues.put("signatures", ApiConstants.CURRENT_USER.signatures);
                contentValues.put("userlevel", ApiConstants.CURRENT_USER.userlevel);
                contentValues.put("newusertime", ApiConstants.CURRENT_USER.newusertime);
                userStore.insertRow("USER", contentValues);
            } else {
                userStore.clearTable("USER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends referral info for share-for-free rewards from values saved in preferences. The
     * new-user branch needs a server newusertime of at least 172800 (2 days in seconds), a saved
     * time no more than 24 hours old, and a non-empty user id and book id. Otherwise the old-user
     * pair is used when both values are set. In both branches no request is sent when the saved
     * user id equals the current uid.
     */
    private void handleShareForFreeReward() {
        try {
            String newUserId = PrefsUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_newuser_userid", "");
            String newUserBigBookId = PrefsUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_newuser_bigbookid", "");
            long newUserTime = PrefsUtils.getLong(this, "com.android.comicsisland",
                    "shareforfree_newuser_time", 0L);
            String oldUserId = PrefsUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_olduser_userid", "");
            String oldUserBigBookId = PrefsUtils.getString(this, "com.android.comicsisland",
                    "shareforfree_olduser_bigbookid", "");

            // A saved time of 0 leaves hours at 0, which passes the 24-hour test. Integer division
            // truncates, so 24 hours and 59 minutes counts as 24 and still passes, while 30 hours
            // fails and falls through to the old-user branch.
            int hours = 0;
            if (newUserTime != 0) {
                hours = (int) ((System.currentTimeMillis() - newUserTime) / 1000 / 60 / 60);
            }

            if (Integer.parseInt(ApiConstants.CURRENT_USER.newusertime) >= 2 * 24 * 60 * 60
                    && hours <= 24
                    && !TextUtils.isEmpty(newUserId)
                    && !TextUtils.isEmpty(newUserBigBookId)) {
                if (!TextUtils.equals(ApiConstants.CURRENT_USER.uid, newUserId)) {
                    RequestApi.addShareInfo(this, newUserId,
                            ApiConstants.CURRENT_USER.uid, "", newUserBigBookId);
                }
            } else if (!TextUtils.isEmpty(oldUserId)
                    && !TextUtils.isEmpty(oldUserBigBookId)
                    && !TextUtils.equals(ApiConstants.CURRENT_USER.uid, oldUserId)) {
                RequestApi.addShareInfo(this, oldUserId,
                        ApiConstants.CURRENT_USER.uid, "", oldUserBigBookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's blog collection list when the network is available; failures are ignored.
     */
    private void fetchBlogCollections() {
        if (CommonUtils.isNetworkAvailable(this)) {
            RequestApi.requestCollectList(LoginActivity.this,
                    ApiConstants.CURRENT_USER.uid, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String response) {
                            saveBlogCollectionJson(response);
                        }

                        @Override
                        public void onResponseFail(Throwable t, String strMsg) {
                        }
                    });
        }
    }

    /**
     * Writes the whole response, not just the "blogs" part, to the file BlogCollectjson under
     * VisitActivity on external storage, and only when the code is "200" and "blogs" is not empty.
     */
    private void saveBlogCollectionJson(String response) {
        String code = CommonUtils.getJsonValue(response, "code");
        if (TextUtils.equals("200", code)) {
            try {
                String info = CommonUtils.getJsonValue(response, "info");
                String collectList = CommonUtils.getJsonValue(info, "blogs");
                if (!CommonUtils.isEmptyString(collectList)) {
                    CommonUtils.writeToFile(Environment.getExternalStorageDirectory()
                            + "/VisitActivity/", "BlogCollectjson", response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the application-wide isTipShown flag when this screen is destroyed.
        BaseApplication.isTipShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Facebook results take priority. callbackManager is set by initFacebookLogin right after
        // the flag is raised, so it exists whenever this branch runs.
        if (facebookLoginInProgress) {
            callbackManager.onActivityResult(requestCode,
                    resultCode, i);
        } else if (i != null) {
            switch (requestCode) {
                case REQUEST_BIND_PHONE:
                case REQUEST_FREE_PASSWORD:
                case REQUEST_FORGET_PASSWORD:
                    // Bind-phone, free-password and forget-password results count as a completed
                    // login, so the screen passes on webUrl just as handleLoginResponse does and
                    // closes.
                    if (TextUtils.isEmpty(getIntent().getStringExtra("webUrl"))) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        setResult(RESULT_OK,
                                new Intent().putExtra("webUrl",
                                        getIntent().getStringExtra("webUrl")));
                    }
                    finish();
                    break;
                // After registration the screen closes without setting a result.
                case REQUEST_REGISTER:
                    finish();
                    break;
                case 0:
                    // A result with request code 0 carries only an updated signature, which is
                    // copied into CURRENT_USER.
                    String sign = i.getStringExtra("signature");
                    ApiConstants.CURRENT_USER.signatures = sign;
                    break;
            }
        }
    }
}
