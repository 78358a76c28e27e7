/*
 * Logs a user in with a phone number and SMS code; the registration check decides whether the
 * number is treated as a new user. Tapping the code button checks the number, then fires the SMS
 * request and a registration check side by side, and the check's answer lands in phoneRegistered.
 * Tapping login sends phone, code and the stored message number through registerAccount, and
 * handleLoginResponse saves the token data and hands the session to LoginManager2. After syncing,
 * a number that was not registered may upload award task "2008", and the activity closes with
 * RESULT_OK.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.CheckBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PhoneCodeTimer;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

public class FreePasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private TextView codeView;
    /**
     * Started only from sendVerificationCode's success callback, so the countdown shows only after
     * the server accepts the request.
     */
    PhoneCodeTimer codeTimer;
    private DatabaseOperator loginManager;
    /**
     * Defaults to false and is set only by a successful checkPhoneRegistered reply; if that check
     * fails or has not answered before the login syncs, the user is treated as new.
     */
    private boolean phoneRegistered;
    /**
     * Request code that makes onActivityResult close this screen with RESULT_OK, provided the
     * result carries data.
     */
    private static final int REQUEST_CLOSE = 4;
    /**
     * Phone from the last tap on the code button; handleLoginResponse passes this value, not the
     * one typed at login, to LoginManager2, and it stays null if no code was requested here.
     */
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened before the layout is set and is later passed to LoginManager2.
        loginManager = DatabaseOperator.getInstance(this);
        loginManager.open();
        setContentView(R.layout.activity_free_password_login);
        findViewById(R.id.free_pwd_back).setOnClickListener(this);
        findViewById(R.id.free_login).setOnClickListener(this);
        findViewById(R.id.freeLayout).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        TextView codeCountView = (TextView) findViewById(R.id.get_phone_code);
        codeView = (TextView) findViewById(R.id.edit_code);
        codeCountView.setOnClickListener(this);
        codeTimer = new PhoneCodeTimer(codeCountView, 60000, 1000);
        TextView protocolView = (TextView) findViewById(R.id.tv_user_protocol);
        // Colours the protocol text from index 7 to its end; the text needs at least 7 characters
        // or setSpan throws, and SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text added at the
        // end.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(protocolView.getText()
                .toString());
        //设置指定位置textView的字体颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.user_protocol_color)), 7,
                protocolView.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        protocolView.setText(spannableStringBuilder);
        protocolView.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the activity; every other key goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeLayout:
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.free_login:
                // Code and phone are only checked for emptiness here; their format is left to the
                // server.
                String code = codeView.getText().toString();
                String loginPhone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(loginPhone)) {
                    ToastUtil.showShort(FreePasswordLoginActivity.this, "手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(FreePasswordLoginActivity.this, "验证码不能为空");
                    return;
                }
                // The last argument is read from the same preference slot that
                // sendVerificationCode fills with the returned msgno, so it holds whatever was
                // last stored there.
                login(code, loginPhone, PrefsUtils.getPrefString(FreePasswordLoginActivity.this,
                        "com.android.comicsisland", "", ""));
                break;
            case R.id.free_pwd_back:
                finish();
                break;
            case R.id.get_phone_code:
                // The number is saved to the phone field before it is checked, so even a rejected
                // entry overwrites the value that handleLoginResponse later uses.
                phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(FreePasswordLoginActivity.this, "手机号不能为空");
                    return;
                } else if (phone.length() != 11) {
                    ToastUtil.showShort(FreePasswordLoginActivity.this, "手机号格式不对");
                    return;
                }
                // Both requests start at once and finish in any order, so phoneRegistered may
                // still be false when a fast login completes.
                sendVerificationCode(phone);
                checkPhoneRegistered(phone);
                break;
            case R.id.tv_user_protocol:
                startActivity(new Intent(this, WebViewActivity.class).putExtra("contenturl",
                        "https://m.app.example/h5/protocol.html").putExtra("title", ""));
                break;
        }
    }

    private void login(String vertificationCode, final String loginPhone, String audioVerifyCode) {
        if (CommonUtils.isNetworkConnected(this)) {
            showLoading();
            // Type "4", with the phone as both account fields, is the SMS-code login; the reply
            // goes to handleLoginResponse.
            RequestApi.registerAccount(this, "4", loginPhone, loginPhone, "",
                    vertificationCode, audioVerifyCode, ChannelUtil.getCpsId(this),
                    DeviceInfo.getModel(this), DeviceInfo.getOsVersion(this), new
                            ResponseCallback() {
                                @Override
                                public void onResponseSuc(String responseInfo) {
                                    handleLoginResponse(responseInfo);
                                }

                                @Override
                                public void onResponseFail(Throwable t, String strMsg) {
                                    // Every failure hides the loading indicator first; 822 shows
                                    // the wrong account or password string, and every other code
                                    // gets a toast of its own.
                                    hideLoading();
                                    String str = CommonUtils.getJsonValue(strMsg, "code");
                                    if ("822".equals(str)) {
                                        showToast(getString(R.string
                                                .postbox_or_password_error), Toast.LENGTH_SHORT);
                                    } else if ("824".equals(str)) {
                                        showToast("", Toast
                                                .LENGTH_SHORT);
                                    } else {
                                        showToast("", Toast
                                                .LENGTH_SHORT);
                                    }
                                }
                            });
        } else {
            ToastUtil.showShort(this, getResources().getString(R.string.net_connect_fail));
        }
    }

    private void checkPhoneRegistered(String phoneNum) {
        if (CommonUtils.isNetworkConnected(this)) {
            RequestApi.requestPhoneBind(this, phoneNum, new ResponseCallback() {
                @Override
                public void onResponseSuc(String str) {
                    CheckBean checkBean = JsonUtils.fromJson(str, CheckBean.class);
                    if (checkBean != null) {
                        // A reply that parses to null leaves the previous value in place.
                        phoneRegistered = checkBean.info.isexist;
                    }
                }

                @Override
                public void onResponseFail(Throwable t, String strMsg) {
                }
            });
        } else {
            ToastUtil.showShort(this, getResources().getString(R.string.net_connect_fail));
        }
    }

    private void handleLoginResponse(String responseInfo) {
        // An empty reply returns before hideLoading runs, so the loading indicator is left as it
        // is.
        if (TextUtils.isEmpty(responseInfo)) {
            return;
        }
        // Any exception while parsing or saving is caught and only printed, which leaves the
        // screen open.
        try {
            hideLoading();
            final String info = CommonUtils.getJsonValue(responseInfo, "info");
            if (!CommonUtils.isBlank(info)) {
                //保存logintoken

                String logintoken = CommonUtils.getJsonValue(info, "logintoken");
                String uid = CommonUtils.getJsonValue(info, "uid");
                putStringPref("logintoken", logintoken);
                // The screen name comes from CURRENT_USER before LoginManager2 syncs; uid "123"
                // with screenname "abc" gives "userid=123&screenname=abc".
                putStringPref("rotateArgs", "userid=" + uid + "&screenname=" +
                        ApiConstants.CURRENT_USER.screenname);
                putStringPref("mobile", CommonUtils.getJsonValue(info, "mobile"));
                putStringPref("isPasswordSet", CommonUtils.getJsonValue(info,
                        "isPasswordSet"));
                // Without a uid the preferences stay written, but the screen does not close.
                if (!TextUtils.isEmpty(uid)) {
                    ApiConstants.CURRENT_USER.uid = uid;
                    new LoginManager2(FreePasswordLoginActivity.this, loginManager, new LoginManager2.SyncCallback() {
                        @Override
                        public void onSynced() {
                            // Only a number not known as registered can trigger task "2008", and
                            // only while ExtraAwardTaskManager reports that task running for the
                            // current uid.
                            if (!phoneRegistered) {
                                if (ExtraAwardTaskManager.isTaskRunning(FreePasswordLoginActivity
                                                .this, ApiConstants.CURRENT_USER.uid,
                                        "2008")) {
                                    ExtraAwardTaskManager.uploadTask(FreePasswordLoginActivity.this,
                                            ApiConstants.CURRENT_USER.uid, "2008");
                                }
                            }
                            // The screen closes with RESULT_OK whether or not the task was
                            // uploaded.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }).handleLogin(info, phone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, even one for REQUEST_CLOSE.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Request 0 copies the returned signature into CURRENT_USER.
                ApiConstants.CURRENT_USER.signatures = data.getStringExtra("signature");
                break;
            case REQUEST_CLOSE:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    private void sendVerificationCode(String phone) {
        if (CommonUtils.isNetworkConnected(this)) {
            RequestApi.requestSmsCode(this, phone, new ResponseCallback() {
                @Override
                public void onResponseSuc(String info) {
                    // The countdown starts only after success, and info.msgno is stored for login
                    // to send back.
                    codeTimer.start();
                    String code = JsonUtils2.getString(JsonUtils2.getString(info, "info"), "msgno");
                    PrefsUtils.putPrefString(FreePasswordLoginActivity.this, "com.android.comicsisland",
                            "", code);
                    ToastUtil.showShort(FreePasswordLoginActivity.this, "");
                }

                @Override
                public void onResponseFail(Throwable t, String strMsg) {
                    String errorCode = JsonUtils2.getString(strMsg, "code");
                    // A failure without a code is ignored; only 410 shows a toast.
                    if (TextUtils.isEmpty(errorCode)) {
                        return;
                    }
                    if (errorCode.equals("410")) {
                        showToast("输入的手机号码无效", Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            ToastUtil.showShort(this, getResources().getString(R.string.net_connect_fail));
        }
    }

}
