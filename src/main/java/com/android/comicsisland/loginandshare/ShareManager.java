/*
 * Holds the single pending share listener for the whole process. startShare launches
 * ShareFBActivity with the bean as a Serializable extra, and notifyResult turns a result code into
 * onSuccess, onCancel or onError on that listener.
 */
package com.android.comicsisland.loginandshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ShareManager {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;

    private ShareResultListener listener;

    private static ShareManager instance;

    /**
     * The instance is created on the first call and kept for the life of the process.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void startShare(Context context, ShareBean2 bean) {
        Intent intent = new Intent(context, ShareFBActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void setListener(ShareResultListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public void notifyResult(int code) {
        switch (code) {
            case SUCCESS:
                if (listener != null)
                    listener.onSuccess();
                break;
            case CANCEL:
                if (listener != null)
                    listener.onCancel();
                break;
            // Any code other than 0 or 1, such as the -1 sent by ShareFBActivity, counts as an
            // error. With no listener set, every result is dropped.
            default:
                if (listener != null)
                    listener.onError();
                break;
        }
    }
}
