/*
 * Lets a signed-in user apply for one of two moderator roles on a topic. onCreate needs a
 * non-empty roletype extra and sets the labels for role "1" or the other role. loadInfo then
 * fetches the role descriptions and shows the requirement and permission text for that role. The
 * right-hand button checks login and that both text fields are filled before sending the
 * application; a "200" reply shows a confirmation toast and closes the screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;

//申请
public class TopicApplyManagerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView, rightButton, conditionView, topicTextView, powerView;
    private EditText qqEdit, timeEdit;
    private TextView roleTitleView;
    private String roleType;
    private String topicName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_apply);
        roleType = getIntent().getStringExtra("roletype");
        // Without a role type none of the labels or request fields can be chosen, so the screen
        // closes before any view is set up.
        if (TextUtils.isEmpty(roleType)) {
            finish();
            return;
        }
        topicName = getIntent().getStringExtra("topicName");
        initViews();
        loadInfo();
    }
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        // Role "1" picks the first label of each pair, and any other non-empty value picks the
        // second.
        titleView.setText(roleType.equals("1")?"申请成为教主":"申请成为护法");
        roleTitleView = (TextView) findViewById(R.id.text2);
        roleTitleView.setText(roleType.equals("1")?"教主权限":"护法权限");
        rightButton = (TextView) findViewById(R.id.btnRight_tv);
        rightButton.setOnClickListener(this);

        topicTextView = (TextView) findViewById(R.id.topic_text);
        topicTextView.setText(topicName);
        conditionView = (TextView) findViewById(R.id.condition_text);
        powerView = (TextView) findViewById(R.id.power_text);
        qqEdit = (EditText) findViewById(R.id.qq_edit);
        timeEdit = (EditText) findViewById(R.id.time_edit);
    }
    private void loadInfo(){
        RequestApi.requestRoleDesc(this, new ResponseCallback(){
            @Override
            public void onResponseSuc(String result) {
                try {
                    // Reads the requirement and permission text from info, using the
                    // master-prefixed keys for role "1" and the admin-prefixed keys otherwise.
                    if (result != null && CommonUtils.getJsonValue(result, "code").equals("200")) {
                        String json = CommonUtils.getJsonValue(result, "info");
                        if (roleType.equals("1")) {
                            conditionView.setText(CommonUtils.getJsonValue(json, "masterrequirement"));
                            powerView.setText(CommonUtils.getJsonValue(json, "masterrole"));
                        } else {
                            conditionView.setText(CommonUtils.getJsonValue(json, "adminrequirement"));
                            powerView.setText(CommonUtils.getJsonValue(json, "adminrole"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A failed description request is ignored and leaves the text unchanged.
            @Override
            public void onResponseFail(Throwable error, String content) {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
            case R.id.back:
                finish();
                break;
            case R.id.btnRight_tv:
                // Without a current user id the login screen opens instead, and this screen stays
                // open with the typed fields kept.
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                String qq = qqEdit.getText().toString();
                String time = timeEdit.getText().toString();
                // Both the qq and time fields must be non-empty; their contents are otherwise sent
                // as typed.
                if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(time)) {
                    ToastUtil.showShort(this, "资料不能为空");
                } else {
                    // Sends qq, the topic name from the intent, the time and roleType; the screen
                    // closes only on a "200" code.
                    RequestApi.applyTopicAdmin(this, qq, topicName, time, roleType, new ResponseCallback() {
                        @Override
                        public void onResponseSuc(String result) {
                            try {
                                if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                                    ToastUtil.showShort(TopicApplyManagerActivity.this, "提交成功，审核通过后官娘会联系你");
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponseFail(Throwable error, String content) {
                        }
                    });
                }
                break;
        }
    }
}
