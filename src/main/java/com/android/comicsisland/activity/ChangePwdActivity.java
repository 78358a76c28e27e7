/*
 * Checks an SMS code sent to the mobile number stored in preferences, as the step before setting a
 * new password. The get-code view requests a code for that number and, on success, starts a
 * 60-second countdown and saves the returned msgno. The next button sends the typed code through
 * RequestApi.registerAccount. On success it stores the token, mobile and password-set flag from
 * the "info" object, then lets LoginManager2 handle the login. ChangeNewPwdActivity opens only
 * from LoginManager2's sync callback. The account database helper is opened in onCreate and handed
 * to LoginManager2.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.PhoneCodeTimer;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Obtained and opened once in onCreate, then passed to LoginManager2 for the login step.
     */
    private DatabaseOperator accountHelper;
    private TextView codeInput;
    private String mobile;
    private PhoneCodeTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        ((TextView)findViewById(R.id.title)).setText("");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_setpwd_next).setOnClickListener(this);
        TextView tv_getcode = (TextView) findViewById(R.id.tv_change_get_code);
        tv_getcode.setOnClickListener(this);
        TextView phone = (TextView)findViewById(R.id.linkPhone);
        codeInput = (TextView) findViewById(R.id.input_code);
        // The number is displayed only when non-empty, but both requests use it either way.
        mobile = getStringPref("mobile","");
        if (!TextUtils.isEmpty(mobile)){
            phone.setText(mobile);
        }
        // Counts 60000 ms in 1000 ms ticks on the get-code view; it is started only after the
        // server accepts the SMS request.
        countDownTimer = new PhoneCodeTimer(tv_getcode, 60000L, 1000L);
        accountHelper = DatabaseOperator.getInstance(this);
        accountHelper.open();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_setpwd_next:
                // An empty code stops here with a toast, and no request is sent.
                if (TextUtils.isEmpty(codeInput.getText().toString())){
                    ToastUtil.showShort(this,"验证码不能为空");
                    return;
                }
                loginWithSmsCode();
                break;
            case R.id.tv_change_get_code:
                requestSmsCode();
                break;
            default:
                break;
        }
    }
    private void loginWithSmsCode(){
            // The loading indicator is hidden again in both the success and the failure callback.
            showLoading();
            // The mobile is sent as two separate arguments, together with the typed code, the
            // msgno saved by requestSmsCode under the same preference name, the channel's CPS id,
            // and the device model and OS version.
            RequestApi.registerAccount(this,"", mobile, mobile, "",codeInput.getText().toString(), PrefsUtils.getString(this, "com.android.comicsisland", "",""), ChannelUtil.getCpsId(this),
                    DeviceInfo.getModel(this),DeviceInfo.getOsVersion(this),new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String result) {
                            hideLoading();
                            String jsonData = CommonUtils.extractField(result, "info");
                            // Nothing further happens unless the response carries a non-empty
                            // "info" field; the screen then stays as it is with loading hidden.
                            if (!CommonUtils.isEmpty(jsonData)){
                                String token = CommonUtils.extractField(jsonData, "logintoken");
                                String uid = CommonUtils.extractField(jsonData, "");
                                putStringPref("logintoken",token);
                                // Combines the uid with the current user's screenname, e.g. uid 42
                                // and screenname reader give "userid=42&screenname=reader".
                                putStringPref("rotateArgs", "userid=" + uid + "&screenname=" + ApiConstants.CURRENT_USER.screenname);
                                putStringPref("mobile",CommonUtils.extractField(jsonData,"mobile"));
                                putStringPref("isPasswordSet",CommonUtils.extractField(jsonData,"isPasswordSet"));
                                // The login handoff and the move to ChangeNewPwdActivity happen
                                // only when a uid came back; onSynced is the sole place that opens
                                // the next screen.
                                if (!TextUtils.isEmpty(uid)){
                                    ApiConstants.CURRENT_USER.uid = uid;
                                    LoginManager2 manager = new LoginManager2(ChangePwdActivity.this, accountHelper, new LoginManager2.SyncCallback() {

                                        @Override
                                        public void onSynced() {
                                            startActivity(new Intent(ChangePwdActivity.this, ChangeNewPwdActivity.class));
                                        }
                                    });
                                    manager.handleLogin(jsonData, mobile);
                                }
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable error, String response) {
                            // Only the "824" response code shows a toast; other failures just hide
                            // the loading indicator.
                            if ("824".equals(CommonUtils.extractField(response, "code"))) {
                                ToastUtil.showShort(ChangePwdActivity.this,"");
                            }
                            hideLoading();
                        }
                    });
    }

    private void requestSmsCode() {
        if (CommonUtils.isNetworkAvailable(this)) {
            RequestApi.requestSmsCode(this,mobile, new ResponseCallback() {
                @Override
                public void onResponseSuc(String data) {
                    // The countdown starts only on a successful response, so a failed request
                    // leaves the get-code view as it was.
                    countDownTimer.start();
                    // The msgno sits inside the "info" object and is saved to preferences so
                    // loginWithSmsCode can send it along with the typed code.
                    String code  = JsonUtils2.getJsonValue(JsonUtils2.getJsonValue(data, "info"),"msgno");
                    PrefsUtils.putString(ChangePwdActivity.this, "com.android.comicsisland", "", code);
                    ToastUtil.showShort(ChangePwdActivity.this,"");
                }

                @Override
                public void onResponseFail(Throwable error, String response) {
                    String ans  = JsonUtils2.getJsonValue(response, "code");
                    // A "410" code shows the invalid-number toast, and every other failure code is
                    // ignored.
                    if (!TextUtils.isEmpty(ans) && ans.equals("410")) {
                        showToast("输入的手机号码无效",Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            // Without a network no request is made and the net_connect_fail message is shown.
            ToastUtil.showShort(this,getResources().getString(R.string.net_connect_fail));
        }
    }
}
