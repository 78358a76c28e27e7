/*
 * Forwards one camera auto-focus result to a registered Handler: setHandler stores the target and
 * message id, and onAutoFocus posts the success flag as a Boolean message object.
 */
package com.android.comicsisland.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusHandler.class.getSimpleName();

    private static final long AUTO_FOCUS_DELAY_MS = 1500L;

    private Handler handler;
    private int messageId;

    AutoFocusHandler() {
    }

    void setHandler(Handler handler, int messageId) {
        this.handler = handler;
        this.messageId = messageId;
    }

    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message focusCompleteMessage = handler.obtainMessage(messageId, Boolean.valueOf(success));
            // Deliver the focus result after AUTO_FOCUS_DELAY_MS milliseconds.
            handler.sendMessageDelayed(focusCompleteMessage, AUTO_FOCUS_DELAY_MS);
            // Dropping the handler means each setHandler call serves one callback; a later
            // callback without a new registration is only logged.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
