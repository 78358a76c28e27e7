/*
 * Lets the signed-in user attach a phone number to their account in three steps. First the number
 * is checked with the server to see whether it is already registered. If it is not, a verification
 * code is requested and a 60-second resend countdown starts. Finally the number, the code and the
 * returned message number are submitted, together with the user's profile fields, through the
 * profile-edit request. The profile fields are copied once from ApiConstants.CURRENT_USER when the
 * screen is created. Countdown ticks run on a Timer thread and reach the views through the
 * Handler.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.CheckBean;
import com.android.comicsisland.bean.GetVcodeBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request type tags passed to requestWithUserToken. They come back as requestType in
     * onRequestResult, which uses them to tell the code reply from the bind reply.
     */
    private static final int REQUEST_GET_VCODE = 1;
    private static final int REQUEST_BIND = 2;
    private EditText phoneInput, codeInput;
    private TextView requestCodeView;
    private Button backButton, commitButton;
    /**
     * msgNo is only set when the code request's reply arrives in onRequestResult. A bind submitted
     * before that reply sends no message number.
     */
    private String phoneNumber, verifyCode, msgNo;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the resend countdown. The timer thread decrements it, and startCountdown
     * resets it to countdownTotal on the main thread.
     */
    private int countdown;
    private final int countdownTotal = 60;

    /**
     * Profile values sent back unchanged next to the phone fields in submitBind. Each one is ""
     * when the current user's value is empty or the literal text "null".
     */
    private String screenName, signature, fromArea, profileImageUrl, gender, birthday;
    private Dialog dialog;
    private com.peltario.txtreaderlib.widget.TipDialog tipDialog;

    /**
     * Built while the activity is constructed, so handleMessage runs on that thread's looper. what
     * 1 is the tick posted by createCountdownTask, and arg1 carries the seconds left.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // countdown tick
                    case 1:
                        updateCountdownButton(msg.arg1);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        initUserInfo();
        initViews();
    }

    /**
     * Also creates the Timer that startCountdown schedules on, so it must run before any countdown
     * starts. Each field maps empty or "null" to "": a screenname of "null" becomes "", while
     * "Amy" stays "Amy".
     */
    private void initUserInfo() {
        timer = new Timer();
        screenName = TextUtils.isEmpty(ApiConstants.CURRENT_USER.screenname) || "null".equals(ApiConstants.CURRENT_USER.screenname) ? "" : ApiConstants.CURRENT_USER.screenname;
        fromArea = TextUtils.isEmpty(ApiConstants.CURRENT_USER.fromarea) || "null".equals(ApiConstants.CURRENT_USER.fromarea) ? "" : ApiConstants.CURRENT_USER.fromarea;
        signature = TextUtils.isEmpty(ApiConstants.CURRENT_USER.signatures) || "null".equals(ApiConstants.CURRENT_USER.signatures) ? "" : ApiConstants.CURRENT_USER.signatures;
        profileImageUrl = TextUtils.isEmpty(ApiConstants.CURRENT_USER.profileimageurl) || "null".equals(ApiConstants.CURRENT_USER.profileimageurl) ? "" : ApiConstants.CURRENT_USER.profileimageurl;
        gender = TextUtils.isEmpty(ApiConstants.CURRENT_USER.gender) || "null".equals(ApiConstants.CURRENT_USER.gender) ? "" : ApiConstants.CURRENT_USER.gender;
        birthday = TextUtils.isEmpty(ApiConstants.CURRENT_USER.birthday) || "null".equals(ApiConstants.CURRENT_USER.birthday) ? "" : ApiConstants.CURRENT_USER.birthday;
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.et_input_phone);
        codeInput = (EditText) findViewById(R.id.et_input_code);
        requestCodeView = (TextView) findViewById(R.id.tv_request_code);
        commitButton = (Button) findViewById(R.id.btn_commit);
        backButton = (Button) findViewById(R.id.back);

        commitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        requestCodeView.setOnClickListener(this);
        phoneInput.addTextChangedListener(textWatcher);
    }

    /**
     * The commit button is enabled only while the phone field holds text. The code field is not
     * watched, so the button can be enabled while the code is still empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!"".equals(charSequence.toString())) {
                commitButton.setEnabled(true);
            } else {
                commitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Accepts exactly 11 digits starting with 1, with 3, 4, 5, 7 or 8 as the second digit.
     * "13812345678" matches; "12812345678" and "1381234567" do not. Null or empty input returns
     * false.
     */
    public static boolean isMobileNumber(String cellphone) {
        if (!TextUtils.isEmpty(cellphone)) {
            // 匹配11位手机号
            return cellphone.matches("[1][34578]\\d{9}");
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_commit:
                    phoneNumber = phoneInput.getText().toString().trim();
                    verifyCode = codeInput.getText().toString().trim();
                    // trim() never returns null, so the second test is always true and the check
                    // rests on isMobileNumber alone.
                    if (!isMobileNumber(phoneNumber) && phoneNumber != null) {
                        ToastUtil.showShort(this, "请输入正确的11位手机号码");
                        return;
                    }
                    // Only a non-empty code shorter than 4 characters is rejected. For example
                    // "123" shows the toast, while both "" and "1234" go on to submitBind.
                    if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() < 4) {
                        ToastUtil.showShort(this, "请输入正确的验证码");
                        return;
                    }

                    submitBind();
                    break;
                case R.id.tv_request_code:
                    phoneNumber = phoneInput.getText().toString().trim();
                    if (!isMobileNumber(phoneNumber) && phoneNumber != null) {
                        ToastUtil.showShort(this, "请输入正确的11位手机号码");
                        return;
                    }
                    // The code request and the countdown only start once the registration check
                    // reports the number as free.
                    checkPhoneRegistered(phoneNumber);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, and shows nothing, when no network is available. The reply comes back through
     * onRequestResult tagged REQUEST_BIND. extraParams is cleared before the body is built, as in
     * requestVcode.
     */
    private void submitBind() {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("userid", ApiConstants.CURRENT_USER.uid);
                // The login token is read from stored preferences, with "" when none is saved.
                json.put("logintoken", getStringPref("logintoken", ""));
                json.put("signature", signature);
                json.put("screenname", screenName);
                json.put("profileimageurl", profileImageUrl);
                json.put("gender", gender);
                json.put("fromarea", fromArea);
                json.put("birthday", birthday);

                json.put("phonenumber", phoneNumber);
                json.put("vcode", verifyCode);
                json.put("msgno", msgNo);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_INFO_EDIT_PATH, json.toString(), true, REQUEST_BIND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPhoneRegistered(String phoneNumber) {

        // If the reply does not parse into a CheckBean, nothing happens, and the failure callback
        // also does nothing. In either case the user sees no message and the countdown does not
        // start.
        RequestApi.requestPhoneBind(this, phoneNumber, new ResponseCallback() {

            @Override
            public void onResponseSuc(String response) {
                CheckBean checkBean = JsonUtils.fromJson(response, CheckBean.class);
                if (checkBean != null) {
                    if (checkBean.info.isexist) {
                        ToastUtil.showShort(BindMobileActivity.this, "该手机号已注册");
                    } else {
                        // The countdown starts right after the code request is sent, without
                        // waiting for its reply. The resend control is therefore locked even if
                        // that request later fails.
                        requestVcode();
                        startCountdown();
                    }
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });

    }


    /**
     * Sends the phoneNumber field set in onClick, plus the current time in milliseconds as a
     * string. Like submitBind, it is skipped when offline.
     */
    private void requestVcode() {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("phonenumber", phoneNumber);
                json.put("timestamp", "" + System.currentTimeMillis());
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.GET_VCODE_ALT_PATH, json.toString(), true, REQUEST_GET_VCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the base handling first, then dispatches on the tag given when the request was sent.
     */
    @Override
    protected void onRequestResult(String response, int requestType) {
        super.onRequestResult(response, requestType);
        switch (requestType) {
            case REQUEST_GET_VCODE:
                try {
                    if (response != null) {
                        String code = CommonUtils.getJsonField(response, "code");
                        if ("200".equals(code)) {
                            String info = CommonUtils.getJsonField(response, "info");
                            if (info != null) {
                                GetVcodeBean mVcode = JsonUtils.fromJson(info, GetVcodeBean.class);
                                if (null != mVcode) {
                                    // Each new code reply overwrites msgNo, so the bind always
                                    // carries the number from the latest code request.
                                    msgNo = mVcode.msgno;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_BIND:
                try {
                    if (response != null) {
                        String code = CommonUtils.getJsonField(response, "code");
                        // On success the result is set, the task upload runs and the screen
                        // finishes. The code_msg check below still runs, so a success reply that
                        // includes code_msg also shows that text.
                        if ("200".equals(code)) {
                            ToastUtil.showShort(this, getResources().getString(R.string.bindphone_success));
                            setResult(Activity.RESULT_OK);
                            uploadBindPhoneTask();
                            finish();
                        }
                        String code_msg = CommonUtils.getJsonField(response, "code_msg");
                        if (!TextUtils.isEmpty(code_msg)) {
                            // The server text "param msgno error" is replaced by the local prompt
                            // to enter a correct code. Any other code_msg is shown as is.
                            if (TextUtils.equals(code_msg, "param msgno error")) {
                                ToastUtil.showShort(this, "请输入正确的验证码");
                            } else {
                                ToastUtil.showShort(this, code_msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    private void showTipDialog() {
        tipDialog = new com.peltario.txtreaderlib.widget.TipDialog(this,false);
        tipDialog.setMessage(R.string.bindphone_success);
        tipDialog.show();
    }

    /**
     * The button shows 60 immediately. The first tick comes after 1000 ms and then every 1000 ms,
     * so the label goes 60, 59, … down to 0, where it resets.
     */
    private void startCountdown() {
        try {
            countdown = countdownTotal;
            createCountdownTask();
            timer.schedule(timerTask, 1000, 1000);
            updateCountdownButton(countdown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new TimerTask is built on each start because a TimerTask that has been scheduled once
     * cannot be scheduled again on a Timer.
     */
    private void createCountdownTask() {
        try {
            timerTask = new TimerTask() {
                public void run() {
                    // The value is clamped at zero, so any tick that arrives after zero keeps
                    // posting 0 rather than going negative.
                    if (countdown > 0) {
                        countdown--;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = countdown;
                    // The task runs on the Timer thread, so the view update goes through the
                    // Handler and is not made here.
                    handler.sendMessage(msg);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count above zero locks the resend control and shows the seconds left. Zero stops the ticks
     * and restores the clickable label.
     */
    private void updateCountdownButton(int count) {
        try {
            if (count > 0) {
                requestCodeView.setText(count + "s后Refresh");
                requestCodeView.setClickable(false);
                requestCodeView.setTextColor(Color.parseColor("#dbd9dc"));
                requestCodeView.setEnabled(false);
            } else {
                if (timerTask != null) {
                    // This cancels only the task, so the same Timer can schedule the next
                    // countdown.
                    timerTask.cancel();
                }

                requestCodeView.setText("获取验证码");
                requestCodeView.setTextColor(Color.parseColor("#333333"));
                requestCodeView.setClickable(true);
                requestCodeView.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the tip dialog if it is still showing when the activity is destroyed.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * 任务 2008 进行中时上传该任务
     */
    public void uploadBindPhoneTask() {
        // The upload for task "2008" happens only when ExtraAwardTaskManager reports that task
        // running for the current uid.
        if (ExtraAwardTaskManager.isTaskRunning(this, ApiConstants.CURRENT_USER.uid, "2008")) {
            ExtraAwardTaskManager.uploadTask(this, ApiConstants.CURRENT_USER.uid, "2008");
        }

    }
}
