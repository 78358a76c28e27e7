/*
 * Lets a registered user reset a forgotten password by proving they own a phone number with an SMS
 * code. Tapping the code button checks the number and asks the server whether it is registered. A
 * registered number then gets an SMS code and a countdown; an unregistered one gets a dialog that
 * leads to password-free login instead. Tapping next sends the phone and code through the same
 * registerAccount call used for SMS login, stores the returned token data, lets LoginManager2 sync
 * the session and opens SettingNewPasswordActivity. When that screen returns under request code
 * 16, this activity reports RESULT_OK and closes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.PhoneCodeTimer;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.EditTextWithDel;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both inputs are read as raw text; only requestVerifyCode checks the phone length, while the
     * next button only checks that neither field is empty.
     */
    private EditTextWithDel phoneEdit;
    private EditTextWithDel codeEdit;
    /**
     * Built once in onCreate; its button closes it and opens FreePasswordLoginActivity so an
     * unregistered number can log in without a password.
     */
    private CommonDialog notRegisteredDialog;
    /**
     * Started only from requestSmsCode's success callback, so the countdown on the code button
     * begins after the server accepts the SMS request, not on the tap itself.
     */
    private PhoneCodeTimer codeTimer;
    /**
     * Opened in onCreate and handed to LoginManager2 once a login reply carries a uid.
     */
    private DatabaseOperator loginManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViewById(R.id.forget_back).setOnClickListener(this);
        findViewById(R.id.forget_next).setOnClickListener(this);
        findViewById(R.id.forgetLayout).setOnClickListener(this);
        phoneEdit = (EditTextWithDel) findViewById(R.id.edit_phone);
        codeEdit = (EditTextWithDel) findViewById(R.id.edit_code);
        TextView codeView = (TextView) findViewById(R.id.get_forget_phone_code);
        codeTimer = new PhoneCodeTimer(codeView, 60000, 1000);
        codeView.setOnClickListener(this);
        // The listener refers to the notRegisteredDialog field, which is already assigned by the
        // time the user can tap the dialog.
        notRegisteredDialog = new CommonDialog(this, "该手机号暂未注册,你可用该手机号免密码登录.", "",
                getResources().getColor(R.color.free_login_color), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notRegisteredDialog.dismiss();
                        startActivity(new Intent(ForgetPasswordActivity.this,FreePasswordLoginActivity.class));
                    }
                });
        loginManager = DatabaseOperator.getInstance(this);
        loginManager.open();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and just finishes the activity, returning true so nothing else
        // handles it; every other key goes to the default handling.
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
        switch (v.getId()){
            // Taps on the root layout outside the fields hide the soft keyboard.
            case R.id.forgetLayout:
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.forget_back:
                finish();
                break;
            case R.id.forget_next:
                // Phone is checked before code, so one tap shows at most one toast.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showShort(this, "手机号不能为空");
                } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtil.showShort(this, "验证码不能为空");
                } else {
                    loginWithSmsCode();
                }
                break;
            case R.id.get_forget_phone_code:
                requestVerifyCode();
                break;
        }
    }

    private void loginWithSmsCode() {
        // Without a network only a toast is shown and no loading indicator appears.
        if (CommonUtils.isNetworkConnected(this)) {
            showLoading();
            final String phone = phoneEdit.getText().toString();
            final String code = codeEdit.getText().toString();
            // Type "4", with the phone passed as both account fields, logs in by SMS code; the
            // seventh argument is read from the same preference slot that requestSmsCode fills
            // with the returned msgno.
            RequestApi.registerAccount(this, "4", phone, phone, "", code, PrefsUtils
                            .getPrefString(ForgetPasswordActivity.this, "com.android.comicsisland", "",
                                    ""), ChannelUtil.getCpsId(ForgetPasswordActivity.this),
                    DeviceInfo.getModel(ForgetPasswordActivity.this), DeviceInfo.getOsVersion
                            (ForgetPasswordActivity.this), new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String responseInfo) {
                            hideLoading();
                            // A success reply with blank info only hides the loading indicator and
                            // leaves the screen as it is.
                            final String info = CommonUtils.getJsonValue(responseInfo, "info");
                            if(!CommonUtils.isBlank(info)){
                                //保存logintoken

                                String logintoken = CommonUtils.getJsonValue(info, "logintoken");
                                String uid = CommonUtils.getJsonValue(info, "uid");
                                putStringPref("logintoken", logintoken);
                                // The screen name is read from CURRENT_USER before LoginManager2
                                // runs; with uid "123" and screenname "abc" the stored value is
                                // "userid=123&screenname=abc".
                                putStringPref("rotateArgs", "userid="+uid+"&screenname="+
                                        ApiConstants.CURRENT_USER.screenname);
                                putStringPref("mobile", CommonUtils.getJsonValue(info, "mobile"));
                                putStringPref("isPasswordSet", CommonUtils.getJsonValue(info,
                                        "isPasswordSet"));
                                // The preferences are written even when uid is empty, but only a
                                // non-empty uid updates CURRENT_USER and moves on to the password
                                // screen.
                                if(!TextUtils.isEmpty(uid)){
                                    ApiConstants.CURRENT_USER.uid = uid;
                                    new LoginManager2(ForgetPasswordActivity.this,loginManager,new LoginManager2.SyncCallback() {
                                        @Override
                                        public void onSynced() {
                                            // The password screen gets the typed code and the
                                            // server's phonenumber value; request code 16 is what
                                            // onActivityResult waits for.
                                            startActivityForResult(new Intent(ForgetPasswordActivity.
                                                            this,SettingNewPasswordActivity.class)
                                                    .putExtra("code",code).putExtra("phone",
                                                            CommonUtils.getJsonValue(info, "phonenumber")),16);
                                        }
                                    }).handleLogin(info,phone);
                                }
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable t, String strMsg) {
                            // Every failure hides the loading indicator, and code 824 also shows a
                            // toast.
                            if ("824".equals(CommonUtils.getJsonValue(strMsg, "code"))) {
                                ToastUtil.showShort(ForgetPasswordActivity.this, "");
                            }
                            hideLoading();
                        }
                    });
        } else {
            ToastUtil.showShort(this, getResources().getString(R.string.net_connect_fail));
        }
    }


    private void requestVerifyCode() {
        final String phone = phoneEdit.getText().toString();
        // Only the length is checked: a 10-character entry is rejected and any 11 characters pass.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            ToastUtil.showShort(this, "请输入正确的中国大陆11位手机号");
            return;
        }
        if (CommonUtils.isNetworkConnected(this)) {
            RequestApi.requestPhoneBind(this, phone, new ResponseCallback() {
                @Override
                public void onResponseSuc(String str) {
                    CheckBean checkBean = JsonUtils.fromJson(str, CheckBean.class);
                    if (checkBean != null) {
                        // Registered numbers go on to requestSmsCode; a reply that parses to null
                        // does nothing.
                        if (!(checkBean.info.isexist)) {
                            notRegisteredDialog.show();
                        } else {
                            requestSmsCode(phone);
                        }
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

    private void requestSmsCode(String phoneNum) {
        if (CommonUtils.isNetworkConnected(this)) {
            RequestApi.requestSmsCode(this, phoneNum, new ResponseCallback() {
                @Override
                public void onResponseSuc(String info) {
                    // The countdown starts once the server has accepted the request, and
                    // info.msgno is stored in preferences for loginWithSmsCode to send back.
                    codeTimer.start();
                    String code = JsonUtils2.getString(JsonUtils2.getString(info, "info"), "msgno");
                    PrefsUtils.putPrefString(ForgetPasswordActivity.this, "com.android.comicsisland", "", code);
                    ToastUtil.showShort(ForgetPasswordActivity.this, "");
                }

                @Override
                public void onResponseFail(Throwable t, String strMsg) {
                    String errorCode = JsonUtils2.getString(strMsg, "code");
                    // A failure reply without a code is ignored; code 410 shows an invalid-number
                    // toast, and other codes show nothing.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 16 closes this screen with RESULT_OK, whatever resultCode the
        // password screen returned, so the caller sees the whole flow as finished.
        if(requestCode == 16){
            setResult(RESULT_OK,new Intent());
            finish();
        }
    }
}
