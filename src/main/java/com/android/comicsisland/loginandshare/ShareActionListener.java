/*
 * Lets a share caller learn whether the share succeeded, failed or was cancelled.
 */
package com.android.comicsisland.loginandshare;

public interface ShareActionListener {

    void onSuccess();

    void onError();

    void onCancel();
}
