// Stand-in for the Facebook SDK's MessageDialog (com.facebook.share.widget): sends nothing to Messenger.
// The static show() has no callback to answer, so it does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;

public class MessageDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Empty in this stub; the SDK opens a Messenger share dialog.
     */
    public static void show(Activity activity, ShareMessengerGenericTemplateContent content) {
    }
}
