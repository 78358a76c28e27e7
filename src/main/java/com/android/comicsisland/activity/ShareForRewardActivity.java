/*
 * Shows a full-screen "share for reward" panel for one book, with a description text read from a
 * JSON config file under the download path. start4 opens it with the book id and a collect flag.
 * When a logged-in user taps a platform, startShare asks the server for an image URL for the book,
 * and share passes that URL to ShareLauncher. A successful share sets RESULT_OK and dismiss slides
 * the panel out before finishing. Back and the cancel button finish without the slide animation.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.loginandshare.ShareActionListener;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.loginandshare.ShareLauncher;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.HorizontalListView;
import com.client.auth.ClientInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareForRewardActivity extends BaseActivity implements View.OnClickListener {

    private HorizontalListView shareList;
    private ArrayList<Boolean> flags;
    private SharePlatformAdapter adapter;
    private LinearLayout popupLayout;
    /**
     * Set on the item tap and read later inside the server callback, so a newer tap before the
     * response arrives changes which platform is used.
     */
    private String selectedPlatform;
    /**
     * Used both as share title and share content. It also replaces the layout's default text when
     * it is non-empty.
     */
    private String description;
    private LinearLayout rootView;
    private View overlayView;
    private String isCollect;
    /**
     * getStringExtra returns null when the extra is absent, so this default "" is overwritten
     * either way. The value is sent with the image request.
     */
    private String bigBookId="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_for_reward);
        // Stretching the window to full screen lets the overlay view cover everything behind the
        // panel.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters: loadParams fills description before initViews shows it, and initViews
        // assigns overlayView before bindListeners attaches the click listener.
        loadParams();
        hideOtherWindowViews();
        initViews();
        bindListeners();
    }
    /**
     * Hides every sibling of the content view in its parent, leaving only this activity's layout
     * visible in the window. Nothing happens if the content view or its parent is missing.
     */
    private void hideOtherWindowViews() {
        View contentView = findViewById(android.R.id.content);
        if (contentView != null && contentView.getParent() != null) {
            ViewGroup contentParent = (ViewGroup) contentView.getParent();
            int nChildCount = contentParent.getChildCount();

            for (int i = 0; i < nChildCount; i++) {
                View child = contentParent.getChildAt(i);
                int nChildId = child.getId();

                if (nChildId != android.R.id.content) {
                    child.setVisibility(View.GONE);
                }
            }
        }
    }
    private void bindListeners() {
        overlayView.setOnClickListener(this);
        findViewById(R.id.taskAward_cancel).setOnClickListener(this);
    }

    private void loadParams() {
        flags = AppConfigManager.getSharePlatformsEnabled(this);
        // With the default "" prefix the path becomes "/change/comicShareCP.txt" at the filesystem
        // root.
        String PathPrefix = PrefsUtils.getString(this, "DownloadPath", "path", "");
        String reviewPath = PathPrefix +"/change/comicShareCP.txt";
        String shareConfig= CommonUtils.readFile(reviewPath);
        bigBookId =getIntent().getStringExtra("bigbookid");
        isCollect =getIntent().getStringExtra("iscollect");
        // Two lookups: the object under key "fxlfl", then its "content" field. If the file or keys
        // are missing, description ends up empty and the default text stays.
        description = CommonUtils.getJsonValue(CommonUtils.getJsonValue(shareConfig, "fxlfl"), "content");
    }

    public static void start4( Context c ,String bigbookid,String iscollect) {
        Intent intent = new Intent(c, ShareForRewardActivity.class);
        intent.putExtra("bigbookid",bigbookid);
        intent.putExtra("iscollect",iscollect);
        c.startActivity(intent);
    }

    private void initViews() {
        overlayView = findViewById(R.id.view_overlay);
        rootView = (LinearLayout) findViewById(R.id.root_view);

        TextView desc = (TextView) findViewById(R.id.share_for_reward_description);
        shareList = (HorizontalListView) findViewById(R.id.share);
        popupLayout = (LinearLayout) findViewById(R.id.task_popup_share);

        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                List<SharePlatform> shareData = ShareHelper.getSharePlatforms();
                adapter = new SharePlatformAdapter(shareData, popupLayout.getWidth());
                shareList.setAdapter(adapter);
            }
        });

        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPlatform = adapter.getPlatform(position).getPlatformIdent();
                // Taps are ignored while no user id is set.
                if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                    startShare();
                }

            }
        });
        if (!TextUtils.isEmpty(description)) {
            desc.setText(description);
        }
    }
    /**
     * 每次分享先请求接口，取得info json中的imgurl
     */
    private void startShare() {
        // The network check comes before the login check. The token is the client prefix plus the
        // uid, encoded by ChannelUtils. A response code other than "200", or an empty info object,
        // ends the flow silently with no toast.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                String userId = ClientInfo.getTokenPrefix() + ApiUrls.CURRENT_USER.uid;
                String token = ChannelUtils.encode(userId);
                ToastUtil.showShort(this,"正在启动分享...");
                RequestApi.requestShareImageUpload(this, token, bigBookId, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String response) {
                        String code = JsonUtils2.getValue(response, "code");
                        if ("200".equals(code)) {
                            String info = JsonUtils2.getValue(response, "info");
                            if (!TextUtils.isEmpty(info)) {
                                final String imgUrl = JsonUtils2.getValue(info, "imgurl");
                                // The server-provided imgurl is used as both the link and the
                                // image of the share.
                                share(selectedPlatform, imgUrl);
                            }
                        }
                    }

                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        ToastUtil.showShort(ShareForRewardActivity.this,"网络错误，请稍后再试...");
                    }
                });
            }
        } else {
            ToastUtil.showShort(this, getString(R.string.net_not_connect));
        }
    }

    private void share(String platform, final String imgUrl) {
        // Only success closes the panel. Error or cancel just toasts, so the user can pick another
        // platform.
        ShareLauncher.share(this, platform, description, imgUrl, imgUrl, description, ShareLauncher.MODE_FACEBOOK, new ShareActionListener() {
            @Override
            public void onSuccess() {
                ShareHelper.showToast(ShareForRewardActivity.this, R.string.share_succ, Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                dismiss();
            }

            @Override
            public void onError() {
                ShareHelper.showToast(ShareForRewardActivity.this, R.string.share_fail, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
                ShareHelper.showToast(ShareForRewardActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT);
            }
        });
    }



    @Override
    public void onClick(View v) {
        // Cancel finishes at once, while an overlay tap goes through dismiss and its slide
        // animation.
        switch (v.getId()) {
            case R.id.taskAward_cancel:
                finish();
                break;
            case R.id.view_overlay:
                dismiss();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled. Both OK and CANCELED forward the result and data to the
        // caller and dismiss; other codes keep the panel open.
        if (resultCode == RESULT_OK && requestCode == 2) {
            setResult(resultCode, data);
            dismiss();
        }
        if (resultCode == RESULT_CANCELED && requestCode == 2) {
            setResult(resultCode, data);
            dismiss();
        }
    }

    /**
     * When rootView is visible, it plays the top-to-bottom slide and finishes in onAnimationEnd.
     * Otherwise it finishes at once. Both paths swap the default exit for a fade-out.
     */
    private void dismiss() {
        if (rootView.getVisibility() == View.VISIBLE) {
            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ShareForRewardActivity.this.finish();
                    overridePendingTransition(0, R.anim.alpha_1_to_0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(set);
        } else {
            finish();
            overridePendingTransition(0, R.anim.alpha_1_to_0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_CANCELED and skips the slide animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
