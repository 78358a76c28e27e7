/*
 * Asks the user to confirm following or unfollowing someone, and reports the answer to the caller
 * through the result code.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * Dialog-like screen that confirms a follow change on a user list: extra "nowfollowstatus" is
 * the present status ("1" followed, "3" mutual: the question is to stop following; otherwise to
 * follow). OK returns result code 1, Cancel closes with no result.
 */
public class CancelDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        String status = getIntent().getStringExtra("nowfollowstatus");
        // Example: status "3" (mutual) shows the unfollow question, while "2", null or any other
        // value shows the follow question.
        boolean following = "1".equals(status) || "3".equals(status);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(following ? R.string.extra_ui_unfollow : R.string.extra_ui_follow);
        findViewById(R.id.extraDialog_ok).setOnClickListener(this);
        findViewById(R.id.extraDialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only OK sets result 1. Cancel finishes with the default RESULT_CANCELED, so callers
        // should act only on 1.
        if (v.getId() == R.id.extraDialog_ok) {
            setResult(1);
        }
        finish();
    }
}
