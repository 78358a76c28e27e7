/*
 * Shows a pushed message as a full-width banner pinned to the top of the window and closes it
 * after three seconds. The text comes from the "message_push" extra; tapping it opens
 * RecallFriendsActivity and finishes this banner.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 顶部通知界面
 */
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView messageView;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        message = getIntent().getStringExtra("message_push");
        initViews();
        bindListeners();
    }

    /**
     * 停留3s后关闭通知
     */
    private void scheduleFinish() {
        // The Timer runs its task on its own background thread, and finish is called from there
        // after 3000 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 3000L);
    }

    private void bindListeners() {
        messageView.setOnClickListener(this);
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.tv_message_content);
        messageView.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_content:
                openRecallFriends();
                break;
            default:
                break;
        }
    }

    /**
     * 打开召回列表界面
     */
    private void openRecallFriends() {
        startActivity(new Intent(this, RecallFriendsActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because scheduling happens on every resume, each return to the banner starts one more
        // three-second countdown alongside any still pending.
        scheduleFinish();
    }

}
