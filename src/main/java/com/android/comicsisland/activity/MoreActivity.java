/*
 * Drives the Mine tab. It wires every row to one click handler, keeps the header in step with the
 * signed-in user, and opens the screen each row stands for. The header refreshes in onResume, on
 * login and logout events from EventBus, and after a login started here returns. onClick first
 * handles rows that are open to everyone, then sends a guest to log in, and only after that opens
 * the account screens. onDestroy undoes the EventBus registration made in onCreate.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.pay.RechargeActivity;
import com.android.comicsisland.activity.story.StoryAutobuySettingActivity;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.utils.ApiConstants;
import com.comics.hotoon.oversea.R;

import de.greenrobot.event.EventBus;

/**
 * The "Mine" tab of the main screen: the signed-in user's header (avatar, name, id and level;
 * a guest is sent to log in), and the ways to the account screens (account and assets, coin
 * recharge, VIP, purchase records), the task center, level, auto-buy settings, feedback, sharing
 * the app and the profile page with logout. Account rows ask a guest to log in first.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the login screen started from a locked row, so that its return refreshes the header.
     */
    private static final int REQUEST_LOGIN = 5;

    private ImageView avatarView;
    private TextView nameView;
    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_more);
        avatarView = (ImageView) findViewById(R.id.extraMore_avatar);
        nameView = (TextView) findViewById(R.id.extraMore_name);
        infoView = (TextView) findViewById(R.id.extraMore_info);
        int[] rows = {R.id.extraMore_header, R.id.extraMore_account, R.id.extraMore_recharge, R.id.extraMore_vip,
                R.id.extraMore_records, R.id.extraMore_tasks, R.id.extraMore_level, R.id.extraMore_autobuy,
                R.id.extraMore_storyAutobuy, R.id.extraMore_assets, R.id.extraMore_feedback, R.id.extraMore_share, R.id.extraMore_profile,
                R.id.extraMore_community, R.id.extraMore_communitySearch, R.id.extraMore_videos, R.id.extraMore_games, R.id.extraMore_partnerBooks,
                R.id.extraMore_local, R.id.extraMore_folder};
        // Every id in rows must exist in the layout, because a missing view makes findViewById
        // return null and this call fail.
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        // The isRegistered check stops a second register call on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed on every return, so changes made on other screens show even
        // without an event.
        showUser();
    }

    /** Login, logout and profile changes are posted as strings; the header follows them. */
    public void onEventMainThread(String event) {
        // Any other string posted on the bus is ignored.
        if ("log_success".equals(event) || "logout_success".equals(event) || "checklogin".equals(event)) {
            showUser();
        }
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid);
    }

    private void showUser() {
        if (isLoggedIn()) {
            // Fallbacks: an empty screen name or user number shows the uid, and an empty level
            // shows "1". Example: uid "42" with nothing else set shows "42" as the name and "42"
            // with level "1" in the info line.
            String name = ApiConstants.CURRENT_USER.screenname;
            nameView.setText(TextUtils.isEmpty(name) ? ApiConstants.CURRENT_USER.uid : name);
            String userNo = TextUtils.isEmpty(ApiConstants.CURRENT_USER.userno)
                    ? ApiConstants.CURRENT_USER.uid : ApiConstants.CURRENT_USER.userno;
            String level = TextUtils.isEmpty(ApiConstants.CURRENT_USER.userlevel) ? "1" : ApiConstants.CURRENT_USER.userlevel;
            infoView.setText(getString(R.string.extra_ui_more_user_info, userNo, level));
            String avatar = ApiConstants.CURRENT_USER.profileimageurl;
            // Without an avatar URL a stock system icon is set, so a previous user's picture does
            // not remain after the account changes.
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setImageResource(android.R.drawable.sym_def_app_icon);
            } else {
                imageLoader.displayImage(avatar, avatarView);
            }
        } else {
            nameView.setText(R.string.extra_ui_more_login);
            infoView.setText(R.string.extra_ui_more_login_hint);
            avatarView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Feedback and share need no login and return at once.
        if (id == R.id.extraMore_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
            return;
        }
        if (id == R.id.extraMore_share) {
            startActivity(new Intent(this, ShareDialogNewActivity.class).putExtra("shareTitle", getString(R.string.sharesoftcontent))
                    .putExtra("shareUrl", "https://m.comics.example/download.html"));
            return;
        }
        // Rows that need no account map to their screen here; any other id gives null and goes on
        // to the login check.
        Class<?> screen = id == R.id.extraMore_community ? WeiboHomeActivity.class
                : id == R.id.extraMore_communitySearch ? WeiboSearchNewActivity.class
                : id == R.id.extraMore_videos ? MineVideosActivity.class
                : id == R.id.extraMore_games ? GameCenterActivity.class
                : id == R.id.extraMore_partnerBooks ? ZhuiShuActivity.class
                : id == R.id.extraMore_local ? LocalReadActivity.class
                : id == R.id.extraMore_folder ? ChangePathActivity.class : null;
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return;
        }
        // A guest tapping an account row is sent to log in. The tapped row does not open
        // afterwards; the return only refreshes the header.
        if (!isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return;
        }
        if (id == R.id.extraMore_header || id == R.id.extraMore_profile) {
            startActivity(new Intent(this, LogoutActivity.class));
        } else if (id == R.id.extraMore_account) {
            // The account screen gets a new bean that holds only the user id.
            UserAccountBean account = new UserAccountBean();
            account.userid = ApiConstants.CURRENT_USER.uid;
            startActivity(new Intent(this, UserAccountActivity.class).putExtra("userAccountBean", account));
        } else if (id == R.id.extraMore_recharge) {
            RechargeActivity.start5(this, "1");
        } else if (id == R.id.extraMore_vip) {
            OrderVipActivity.launch(this, "1", false);
        } else if (id == R.id.extraMore_records) {
            startActivity(new Intent(this, PayRecordActivity.class));
        } else if (id == R.id.extraMore_tasks) {
            startActivity(new Intent(this, TaskCenterActivity.class));
        } else if (id == R.id.extraMore_level) {
            startActivity(new Intent(this, MyGradeActivity.class).putExtra("user_id", ApiConstants.CURRENT_USER.uid));
        } else if (id == R.id.extraMore_autobuy) {
            startActivity(new Intent(this, AutobuySettingActivity.class));
        } else if (id == R.id.extraMore_storyAutobuy) {
            startActivity(new Intent(this, StoryAutobuySettingActivity.class));
        } else if (id == R.id.extraMore_assets) {
            startActivity(new Intent(this, UserAssetsActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The header is redrawn whatever the result code, so a cancelled login just repaints the
        // guest header.
        if (requestCode == REQUEST_LOGIN) {
            showUser();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed screen, and the guard skips an
        // instance that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
