/*
 * Shows the shared extra-list screen as a text page: the grid is hidden, a padded text view with
 * the instructions is added to the state container, and the screen's button is shown and
 * relabelled to open WeChat. Clicks on the back view and on the button both arrive in onClick,
 * which either closes the screen or launches the app.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.comics.hotoon.oversea.R;

/**
 * The task "follow the WeChat official account": how to follow it, and a button that opens
 * WeChat when it is installed.
 */
public class WechatActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_wechat_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        findViewById(R.id.extraList_grid).setVisibility(View.GONE);
        TextView text = new TextView(this);
        text.setText(R.string.extra_ui_wechat_content);
        text.setTextSize(15);
        // Sixteen density-independent pixels converted to pixels, for example 32 at density 2.0,
        // truncated toward zero when the result is fractional.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        ((android.view.ViewGroup) findViewById(R.id.extraList_state)).addView(text);
        TextView button = (TextView) findViewById(R.id.extraList_button);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.extra_ui_wechat_open);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_back) {
            finish();
        } else if (v.getId() == R.id.extraList_button) {
            // Null when the package is not installed or has no launchable activity, so the user
            // gets a toast instead of a failed start.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent == null) {
                Toast.makeText(this, R.string.extra_ui_wechat_missing, Toast.LENGTH_SHORT).show();
            } else {
                startActivity(intent);
            }
        }
    }
}
