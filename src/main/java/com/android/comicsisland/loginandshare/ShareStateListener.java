package com.android.comicsisland.loginandshare;

/**
 * Defines success, cancel and failure callbacks for a single share.
 */
public interface ShareStateListener {

    /**
     * 分享成功
     */
    void onSuccess();
    /**
     * 分享取消
     */
    void onCancel();
    /**
     * 分享失败
     */
    void onError();

}
