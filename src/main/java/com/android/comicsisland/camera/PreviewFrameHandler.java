/*
 * Delivers a single preview frame to whoever requested it. A caller registers a handler and
 * message id with setHandler; the next frame is sent there, and the handler is cleared so later
 * frames are dropped until setHandler is called again. The frame bytes are passed as they are, not
 * copied.
 */
package com.android.comicsisland.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Hands one preview frame to the handler that asked for it: the message carries the frame bytes
 * as obj and the camera resolution as arg1 (width) and arg2 (height).
 */
final class PreviewFrameHandler implements Camera.PreviewCallback {

    private static final String TAG = PreviewFrameHandler.class.getSimpleName();

    private final CameraConfigManager configManager;
    /**
     * The value false means the camera uses a continuous callback, which onPreviewFrame removes
     * after the first frame.
     */
    private final boolean useOneShotPreviewCallback;
    private Handler previewHandler;
    private int previewMessage;

    PreviewFrameHandler(CameraConfigManager configManager, boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    /**
     * Reads the resolution on every frame, so it reflects the latest
     * CameraConfigManager.initialize.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        if (!useOneShotPreviewCallback) {
            // Removing the continuous callback stops further frames, making both modes deliver one
            // frame per request.
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null && cameraResolution != null) {
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // Clearing the handler enforces one message per request; a second frame before the
            // next setHandler is only logged.
            previewHandler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }
}
