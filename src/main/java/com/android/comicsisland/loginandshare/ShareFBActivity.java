/*
 * Runs one Facebook share for the ShareBean2 passed in the "bean" extra and reports the outcome to
 * the ShareManager singleton before closing. Type 1 builds a ShareDialog with link content. Type 2
 * builds a Messenger generic-template message with a titled URL button and shows it only when the
 * Messenger package is installed. Dialog results come back through onActivityResult into the
 * CallbackManager, which fires the registered FacebookCallback, and each callback maps to SUCCESS,
 * CANCEL or -1 and then finishes. A tap on facebook_layout closes the activity without reporting
 * anything.
 */
package com.android.comicsisland.loginandshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class ShareFBActivity extends Activity {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private MessageDialog messageDialog;

    /**
     * This is the same singleton ShareLauncher gave its listener to, so notifyResult reaches that
     * listener.
     */
    private final ShareManager shareManager = ShareManager.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_share);
        Intent intent = getIntent();
        ShareBean2 bean = (ShareBean2) intent.getSerializableExtra("bean");
        // A missing bean is reported as an error, because -1 falls to the default branch of
        // notifyResult, and the activity closes before any Facebook object exists.
        if (bean == null) {
            shareManager.notifyResult(-1);
            finish();
            return;
        }
        // The manager is created before shareContent because both dialogs register their callbacks
        // on it.
        callbackManager = CallbackManager.Factory.create();
        shareContent(bean);

        findViewById(R.id.facebook_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void shareContent(ShareBean2 bean) {
        try {
            if (bean.getType() == 1) {
                LoginManager.getInstance().b(this, Arrays.asList("publish_actions"));
                shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareManager.notifyResult(ShareManager.SUCCESS);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        shareManager.notifyResult(ShareManager.CANCEL);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // The value -1 is neither SUCCESS nor CANCEL, so the listener's onError
                        // runs.
                        shareManager.notifyResult(-1);
                        finish();
                    }
                });
                ShareLinkContent shareLinkContent = buildLinkContent(bean);
                shareDialog.b(shareLinkContent);
            } else if (bean.getType() == 2) {
                messageDialog = new MessageDialog(this);
                messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        shareManager.notifyResult(ShareManager.SUCCESS);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        shareManager.notifyResult(ShareManager.CANCEL);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        shareManager.notifyResult(-1);
                        finish();
                    }
                });
                ShareMessengerURLActionButton urlButton = new ShareMessengerURLActionButton.Builder()
                        .setTitle(bean.getTitle())
                        .setUrl(Uri.parse(bean.getUrl()))
                        .build();

                ShareMessengerGenericTemplateElement genericTemplateElement =
                        new ShareMessengerGenericTemplateElement.Builder()
                                .setTitle(bean.getTitle())
                                .setImageUrl(Uri.parse(bean.getImageUrl()))
                                .setSubtitle(bean.getSubtitle())
                                .setButton(urlButton)
                                .build();

                ShareMessengerGenericTemplateContent content =
                        new ShareMessengerGenericTemplateContent.Builder()
                                .setPageId(getResources().getString(R.string.facebook_id))
                                .setGenericTemplateElement(genericTemplateElement)
                                .build();
                // Without Messenger, the activity closes after a toast and sends no result to
                // ShareManager, so the listener set by ShareLauncher is neither called nor
                // cleared.
                if (AppUtils.isPackageAvailable(this.getApplicationContext(),"com.facebook.orca")) {
                    MessageDialog.show(this, content);
                } else {
                    ToastUtil.showShort(this, "Please install Messenger");
                    this.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the URL is used, so the bean's title, subtitle and image do not appear in a type 1
     * share.
     */
    private ShareLinkContent buildLinkContent(ShareBean2 bean) {
        return new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(bean.getUrl()))
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the SDK can deliver them to the registered callbacks. This
        // relies on callbackManager, which is set whenever a bean was present.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
