/*
 * Lets the user set an account password from two entry fields, each with its own show/hide toggle.
 * onCreate wires every clickable view to the single onClick dispatcher and shows the stored mobile
 * number when one exists. onClick routes by view id, and the submit button runs local checks
 * before calling submitPassword. submitPassword checks connectivity, opens a progress dialog and
 * sends the first field's text with the stored login token and current user id. Both callbacks
 * dismiss that dialog, and only success closes the screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.EditTextWithDel;

public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditTextWithDel inputPwd,againInputPwd;
    private ImageView showPwdIcon,againShowPwdIcon; //是否显示明文的图标
    /**
     * Each flag holds what the next tap will do, not the current state. Both start true because
     * the fields begin masked, so the first tap reveals the text.
     */
    private Boolean pwdVisible = true;//下次点击是否显示密码
    private Boolean againPwdVisible = true;//下次点击是否显示二次确认密码

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText("设置账号密码");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.settingNewPwdLayout).setOnClickListener(this);
        inputPwd = (EditTextWithDel) findViewById(R.id.input_pwd);
        showPwdIcon = (ImageView) findViewById(R.id.setting_show_password);
        againInputPwd = (EditTextWithDel) findViewById(R.id.again_input_pwd);
        againShowPwdIcon = (ImageView) findViewById(R.id.again_show_password);
        showPwdIcon.setOnClickListener(this);
        againShowPwdIcon.setOnClickListener(this);
        findViewById(R.id.btn_setting_pwd).setOnClickListener(this);

        TextView linkPhone = (TextView)findViewById(R.id.linkPhone);
        // With the empty default, the link-phone label keeps its layout text when no mobile number
        // is stored.
        String mobile = getStringPref("mobile","");
        if (!TextUtils.isEmpty(mobile)) {
            linkPhone.setText(mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.settingNewPwdLayout:
                // Tapping the surrounding layout only hides the soft keyboard.
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.setting_show_password:
                // A true flag applies HideReturnsTransformationMethod, which shows plain text;
                // false applies PasswordTransformationMethod, which masks it. Trace: first tap
                // true gives plain text and the visible icon, and the flag becomes false; the
                // second tap masks again.
                inputPwd.setTransformationMethod(pwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                // Places the cursor after the last character so typing continues at the end after
                // the display switch.
                inputPwd.setSelection(inputPwd.getText().toString().length());
                showPwdIcon.setImageDrawable(pwdVisible ? getResources().getDrawable(R.drawable.login_password_visible) : getResources().getDrawable(R.drawable.login_password_gone));
                // The flip comes after the view changes so the flag names the following tap's
                // action.
                pwdVisible = pwdVisible ? false : true;
                break;
            case R.id.again_show_password:
                // The confirmation field has its own flag and icon, so the two toggles never
                // affect each other.
                againInputPwd.setTransformationMethod(againPwdVisible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                againInputPwd.setSelection(againInputPwd.getText().toString().length());
                againShowPwdIcon.setImageDrawable(againPwdVisible ? getResources().getDrawable(R.drawable.login_password_visible) : getResources().getDrawable(R.drawable.login_password_gone));
                againPwdVisible = againPwdVisible ? false : true;
                break;
            case R.id.btn_setting_pwd:
                String newPwd = inputPwd.getText().toString();
                String againNewPwd = againInputPwd.getText().toString();
                // The checks run in order and show one toast per tap. "abc"/"abc" fails the length
                // check; "abcdef"/"abcdeg" fails the match check. Only a lower bound of 6 is
                // checked here.
                if(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againNewPwd)){
                    ToastUtil.showShort(this,"password cannot be empty");
                }else if(newPwd.length() < 6 || againNewPwd.length() < 6){
                    ToastUtil.showShort(this,"6-16 characters or numbers, please check your password");
                }else if(!newPwd.equals(againNewPwd)){
                    ToastUtil.showShort(this,"password must be consistent, please input your password again ");
                }else {
                    // Both texts are equal at this point, so submitPassword reading inputPwd alone
                    // sends the confirmed value.
                    submitPassword();
                }
                break;
        }
    }

    private void submitPassword() {
        // Without a connection, only a toast is shown: no dialog is opened and no request is made.
        if(CommonUtils.isNetworkConnected(SettingPwdActivity.this)) {
            showProgressDialog();

            // The token comes from preferences and is empty when none is stored.
            RequestApi.loginWithPassword(SettingPwdActivity.this, getStringPref("logintoken", ""), ApiUrls.CURRENT_USER.uid, inputPwd.getText().toString(), new ResponseCallback() {
                @Override
                public void onResponseSuc(String json) {
                    dismissProgressDialog();
                    showToast("设置成功，下次可使用手机号+密码登录哦", 0);
                    finish();
                }

                @Override
                public void onResponseFail(Throwable exception, String headers) {
                    // On failure the screen stays open, so the user can edit and submit again.
                    showToast("设置密码失败", 0);
                    dismissProgressDialog();
                }
            });
        }else{
            ToastUtil.showShort(SettingPwdActivity.this,getResources().getString(R.string.net_connect_fail));
        }
    }
}
