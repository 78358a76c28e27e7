/*
 * Fills the shared list-screen layout with a two-column privilege grid and shows the bottom
 * button, which opens the purchase screen with flag "vipspecial". The title bar's back and the
 * system back both go through onBackPressed. A screen reached from a push therefore starts the
 * main screen before it closes.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.VipSpecialAdapter;
import com.android.comicsisland.firebase.PushRouter;
import com.comics.hotoon.oversea.R;

/**
 * The VIP privileges (the four of VipSpecialAdapter) with a button to the VIP purchase screen.
 * Opened from a push (PushRouter.fromPushKey) it returns to the main screen when closed.
 */
public class VipSpecialActivity extends BaseActivity implements View.OnClickListener {

    private boolean fromPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        // Read once here; onBackPressed decides from it for the whole life of the screen.
        fromPush = getIntent().getBooleanExtra(PushRouter.fromPushKey, false);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_vip_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        GridView grid = (GridView) findViewById(R.id.extraList_grid);
        grid.setNumColumns(2);
        grid.setAdapter(new VipSpecialAdapter(getScreenWidth()));
        TextView button = (TextView) findViewById(R.id.extraList_button);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.extra_ui_vip_open);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_button) {
            // This screen stays open under the purchase screen, so back from there returns here.
            startActivity(new Intent(this, OrderVipActivity.class).putExtra("flag", "vipspecial"));
        } else if (v.getId() == R.id.extraList_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromPush) {
            // Started only for a push-opened screen; a screen reached from inside the app simply
            // finishes back to its caller.
            startActivity(new Intent(this, TabSelectActivity.class));
        }
        finish();
    }
}
