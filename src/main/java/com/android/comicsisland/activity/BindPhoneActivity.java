/*
 * Phone-binding screen that receives a login token through its Intent. At startup it fetches the
 * user's task "2008" and then that task's status, so a successful binding can also complete that
 * task. Requesting a code first validates the number for this user, then fetches a message number
 * and starts a 60-second resend countdown. Verifying sends uid, token, phone, code and msgNo.
 * After that the screen either closes at once or submits the task with status 4 and then 6.
 * handleVerifyFailure is shared by every failure in verification and task loading: it restores the
 * verify button and shows the server's code_msg.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.bean.AwardTaskInfoBean;
import com.android.comicsisland.bean.AwardTaskStatusInfoBean;
import com.android.comicsisland.bean.ExtraAwardTaskBean;
import com.android.comicsisland.bean.ExtraAwardTaskStatusBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView skipButton, getCodeButton, verifyButton;
    private EditText phoneInput, codeInput;
    /**
     * loginToken comes from the "logintoken" intent extra and is used only by verifyPhone. msgNo
     * is filled later by parseMsgNo.
     */
    private String phoneNumber, verifyCode, msgNo, loginToken;
    private Timer timer;
    private TimerTask timerTask;
    private int countdown;
    private final int countdownTotal = 60;
    /**
     * Stays null until handleAwardTasks finds task "2008". handleAwardTaskStatus then fills in its
     * status and update time, and handleVerifySuccess branches on whether it is set.
     */
    private ExtraAwardTaskBean awardTask;

    /**
     * Receives the countdown ticks posted from the Timer thread and applies them on the thread the
     * activity was built on. arg1 is the number of seconds left.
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

    /**
     * findViews must run before bindListeners, which attaches to those views. loadAwardTasks
     * starts its request straight away, so its reply can arrive before or after the user verifies.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initData();
        findViews();
        bindListeners();
        loadAwardTasks();
    }

    private void initData() {
        // Creates the Timer that every later startCountdown schedules on.
        timer = new Timer();
        loginToken = getIntent().getStringExtra("logintoken");
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(textWatcher);
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.back);
        skipButton = (TextView) findViewById(R.id.skip);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_getcode);
        verifyButton = (TextView) findViewById(R.id.btn_verify_phonenumber);
    }

    /**
     * The verify button is enabled only while the phone field holds text. The code length is
     * checked later, in onClick.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!"".equals(charSequence.toString())) {
                verifyButton.setEnabled(true);
            } else {
                verifyButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Matches 11 digits that start with 1 and have 3, 4, 5, 7 or 8 second. For example
     * "15912345678" passes and "16912345678" fails. Null or empty returns false.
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
        switch (view.getId()) {
            case R.id.back:
                // The toolbar back button finishes without setting a result. The system back key,
                // in onBackPressed, does set RESULT_OK.
                finish();
                break;
            case R.id.skip:
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_getcode:
                phoneNumber = phoneInput.getText().toString().trim();
                // trim() never yields null, so this test depends only on isMobileNumber.
                if (!isMobileNumber(phoneNumber) && phoneNumber != null) {
                    ToastUtil.showShort(this, "请正确填写手机号");
                    return;
                }
                requestVcode(phoneNumber);
                break;
            case R.id.btn_verify_phonenumber:
                phoneNumber = phoneInput.getText().toString().trim();
                verifyCode = codeInput.getText().toString().trim();
                if (!isMobileNumber(phoneNumber) && phoneNumber != null) {
                    ToastUtil.showShort(this, "请正确填写手机号");
                    return;
                }

                // An empty code gets its own prompt. After that, a code of 1 to 3 characters, such
                // as "12", is rejected, and 4 or more characters go on to verifyPhone.
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showShort(this, "请填写验证码");
                    return;
                }
                if (verifyCode.length() < 4) {
                    ToastUtil.showShort(this, "验证码不正确");
                    return;
                }
                // The button stays locked and relabelled until a reply arrives.
                // handleVerifyFailure restores it, while the success paths finish the screen
                // instead.
                verifyButton.setText("正在验证中...");
                verifyButton.setEnabled(false);
                verifyPhone(phoneNumber, verifyCode);
                break;
        }
    }

    private void verifyPhone(String phone, String code) {

        // If the message-number reply has not arrived yet, msgNo is still null when this call is
        // made.
        RequestApi.bindPhoneAccount(this, ApiConstants.CURRENT_USER.uid, loginToken, phone, code, msgNo, new ResponseCallback() {

            public void onResponseSuc(String json) {
                handleVerifySuccess(json);
            }

            public void onResponseFail(Throwable error, String content) {
                handleVerifyFailure(content);
            }
        });
    }

    /**
     * Also reached when either task-loading request fails, so it can reset the verify button even
     * if it was never pressed. "param msgno error" is replaced by R.string.param_error, and an
     * empty code_msg shows nothing.
     */
    private void handleVerifyFailure(String result) {
        try {
            verifyButton.setText("验证");
            verifyButton.setEnabled(true);
            String code_msg = CommonUtils.getJsonField(result, "code_msg");
            if (TextUtils.equals("param msgno error", code_msg)) {
                code_msg = getResources().getString(R.string.param_error);
            }
            if (!TextUtils.isEmpty(code_msg)) {
                ToastUtil.showShort(this, code_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVerifySuccess(String result) {
        // Ignores a reply that arrives after the screen has started finishing.
        if (isFinishing()) {
            return;
        }
        String code = CommonUtils.getJsonField(result, "code");
        if ("200".equals(code)) {
            if (awardTask == null) {
                // When the task was not loaded at start no task is submitted for this verify; the
                // binding itself is reported as successful.
                ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            } else {
                awardTaskIfNeeded(this, ApiConstants.CURRENT_USER.uid, awardTask);
            }
        } else {
            // A reply with any code other than "200" is handled like a request failure.
            handleVerifyFailure(result);
        }
    }

    /**
     * Second submission for the task, with status argument "6". Its success toast appears only for
     * code "200", but RESULT_OK and finish happen for any successful reply. A failed request
     * finishes with no toast and no result.
     */
    private void submitAwardTask(Context context, final String userId,
                                 ExtraAwardTaskBean task) {
        if (isFinishing()) {
            return;
        }

        RequestApi.submitTaskStatus(context, userId, task.getId(),
                task.getPreTaskId(), task.getJsonvalue(), task.getType(), String.valueOf(6), new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        String code = CommonUtils.getJsonField(response, "code");
                        if ("200".equals(code)) {
                            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.bindphone_success2));
                        }
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        finish();
                    }
                });
    }


    /**
     * A task that already reports finished is not submitted and closes the screen with RESULT_OK.
     * Otherwise status "4" is submitted first, and only a "200" reply goes on to submitAwardTask.
     * Any other reply or a failure shows the bind-success toast and finishes without setting a
     * result.
     */
    public void awardTaskIfNeeded(final Context context,
                                  final String userId, final ExtraAwardTaskBean task) {
        if (task.isFinish()) {
            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.bindphone_success));
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return;
        }
        RequestApi.submitTaskStatus(context, userId, task.getId(),
                task.getPreTaskId(), task.getJsonvalue(), task.getType(),
                String.valueOf(4), new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        String code = CommonUtils.getJsonField(response, "code");
                        if ("200".equals(code)) {
                            submitAwardTask(context, userId, task);
                        } else {
                            ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                            finish();
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        ToastUtil.showShort(getApplicationContext(), getResources().getString(R.string.bindphone_success));
                        finish();
                    }

                });
    }

    /**
     * Asks the server to validate the number for the current uid. A non-empty reply fetches the
     * message number and starts the countdown, and an empty reply does nothing. On failure, the
     * code_msg from the error body is shown.
     */
    private void requestVcode(String phoneNumber) {
        RequestApi.validateUserPhone(this, phoneNumber, ApiConstants.CURRENT_USER.uid, new ResponseCallback() {

            @Override
            public void onResponseSuc(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        requestMsgNo();
                        startCountdown();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                try {
                    if (!TextUtils.isEmpty(content)) {
                        String code = JsonUtils2.getJsonField(content, "code_msg");
                        ToastUtil.showShort(BindPhoneActivity.this, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestMsgNo() {
        // Uses the phoneNumber field, which onClick sets before requestVcode. A failure is only
        // printed, leaving msgNo unchanged.
        RequestApi.requestPhoneVerify(this, phoneNumber, new ResponseCallback() {

            public void onResponseSuc(String json) {
                parseMsgNo(json);
            }

            public void onResponseFail(Throwable error, String content) {
                error.printStackTrace();
            }
        });
    }

    /**
     * msgNo is taken from the nested "info" object, and only when the top-level code is "200". In
     * any other case it keeps its previous value.
     */
    private void parseMsgNo(String result) {
        try {
            if (result != null) {
                String code = CommonUtils.getJsonField(result, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonField(result, "info");
                    if (info != null) {
                        msgNo = JsonUtils2.getJsonField(info, "msgno");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label shows 60 at once, then ticks every 1000 ms after a 1000 ms delay until it reaches
     * 0 and resets.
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
     * Built again on each start, because a TimerTask that has already been scheduled cannot be
     * scheduled a second time.
     */
    private void createCountdownTask() {
        try {
            timerTask = new TimerTask() {
                public void run() {
                    // The count is clamped at zero, so late ticks keep posting 0.
                    if (countdown > 0) {
                        countdown--;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = countdown;
                    handler.sendMessage(msg);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A count above zero locks getCodeButton and shows the seconds left. Zero cancels the tick
     * task, leaving the Timer reusable, and restores the label and colour.
     */
    private void updateCountdownButton(int count) {
        try {
            if (count > 0) {
                getCodeButton.setText(count + "s后Refresh");
                getCodeButton.setClickable(false);
                getCodeButton.setTextColor(Color.parseColor("#dbd9dc"));
                getCodeButton.setEnabled(false);
            } else {
                if (timerTask != null) {
                    timerTask.cancel();
                }

                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(Color.parseColor("#1185fe"));
                getCodeButton.setClickable(true);
                getCodeButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onCreate. A failed request goes to handleVerifyFailure, which shows the error's
     * code_msg, and awardTask stays null.
     */
    private void loadAwardTasks() {
        RequestApi.requestUserData(this, ApiConstants.CURRENT_USER.uid, new ResponseCallback() {

            @Override
            public void onResponseSuc(String result) {
                handleAwardTasks(result);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                handleVerifyFailure(content);
            }
        });
    }

    /**
     * Stores the first normaltask whose jsonvalue is "2008" and then loads its status. A non-200
     * code, a missing or empty list, or no match falls through to handleVerifyFailure, which
     * leaves awardTask null so a later verify closes straight away.
     */
    private void handleAwardTasks(String result) {
        String code = CommonUtils.getJsonField(result, "code");
        if ("200".equals(code)) {
            String info = CommonUtils.getJsonField(result, "info");
            AwardTaskInfoBean infoBean = JsonUtils.fromJson(info, AwardTaskInfoBean.class);
            if (infoBean != null) {
                if (infoBean.getNormaltask() != null
                        && infoBean.getNormaltask().size() > 0) {
                    List<ExtraAwardTaskBean> tasks = infoBean.getNormaltask();
                    for (ExtraAwardTaskBean t : tasks) {
                        if (TextUtils.equals("2008", t.getJsonvalue())) {
                            awardTask = t;
                            loadAwardTaskStatus();
                            return;
                        }
                    }
                }
            }
        }
        handleVerifyFailure(result);
    }

    private void loadAwardTaskStatus() {
        RequestApi.requestUserDataAlt(this, ApiConstants.CURRENT_USER.uid, new ResponseCallback() {

            @Override
            public void onResponseSuc(String result) {
                handleAwardTaskStatus(result);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                handleVerifyFailure(content);
            }
        });
    }

    /**
     * Finds the status entry whose taskid equals awardTask's id and copies its status and update
     * time onto awardTask. If no entry matches, handleVerifyFailure runs, while awardTask stays
     * set with the values it was loaded with.
     */
    private void handleAwardTaskStatus(String result) {
        String code = CommonUtils.getJsonField(result, "code");
        if ("200".equals(code)) {
            String info = CommonUtils.getJsonField(result, "info");
            AwardTaskStatusInfoBean infoBean = JsonUtils.fromJson(info, AwardTaskStatusInfoBean.class);
            if (infoBean != null) {
                if (infoBean.getNormaltask() != null
                        && infoBean.getNormaltask().size() > 0) {
                    List<ExtraAwardTaskStatusBean> tasks = infoBean.getNormaltask();
                    for (ExtraAwardTaskStatusBean t : tasks) {
                        if (awardTask != null && TextUtils.equals(awardTask.getId(), t.getTaskid())) {
                            awardTask.setStatus(t.getStatus());
                            awardTask.setUpdatetime(t.getUpdatetime());
                            return;
                        }
                    }
                }
            }
        }
        handleVerifyFailure(result);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity, so the
        // caller receives RESULT_OK.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }
}
