package com.android.comicsisland.loginandshare;

/**
 * Receives the result of a share from ShareManager.notifyResult.
 */
public interface ShareResultListener {

    void onSuccess();

    void onCancel();

    void onError();
}
