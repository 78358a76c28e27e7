/*
 * Shows a title and a message as a dialog-styled activity and reports how it was dismissed.
 * startTipDialog is the entry point and puts both strings into the intent, and onCreate reads them
 * back. Either the outer root view or the button closes it through finishWithResult, whose result
 * code tells the caller which one was tapped.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.utils.AppUtils;

/**
 * 简单的对话框形式的提示
 */
public class TextTipDialogActivity extends Activity {

    private TextView titleView;
    private TextView contentView;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_tip);
        AppUtils.hideSiblingViews(this);

        titleView = (TextView) findViewById(R.id.tipDialog_title);
        contentView = (TextView) findViewById(R.id.tipDialog_content);
        rootView = findViewById(R.id.tipDialog_rootView);

        titleView.setText(getIntent().getStringExtra("title"));
        contentView.setText(getIntent().getStringExtra("content"));

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        findViewById(R.id.tipDialog_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
    }

    /**
     * 带动画的关闭，并携带结果码，RESULT_CANCELED 表示点击了窗口以外的区域（即True）；RESULT_OK 表示点击了按钮
     * 
     * @param isClickRoot 是否点击了窗口以外的区域
     */
    public void finishWithResult(boolean isClickRoot) {
        // A tap on the root view gives RESULT_CANCELED and a tap on the button gives RESULT_OK; a
        // caller that started it without asking for a result sees neither.
        setResult(isClickRoot ? RESULT_CANCELED : RESULT_OK);
        finish();
        // Called after finish so it replaces the closing transition, with fade_out as the first
        // animation and none as the second.
        overridePendingTransition(R.anim.fade_out, 0);
    }

    /**
     * 提交跳转入口
     * 
     * @param context
     * @param title
     * @param content
     */
    public static void startTipDialog(Context context, String title, String content) {
        // Does nothing when context is null or either string is null or empty, so a blank dialog
        // is never opened.
        if (context != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {

            Intent intent = new Intent(context, TextTipDialogActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);

            // An Activity can receive the result, under request code 1. Any other context must add
            // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
            // outside an activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);

            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

}
