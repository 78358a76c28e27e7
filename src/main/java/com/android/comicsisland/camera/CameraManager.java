/*
 * Owns the single Camera used for scanning. init creates the one instance, and openDriver opens
 * and configures the camera on a SurfaceHolder. startPreview and stopPreview bracket preview, and
 * the frame and focus requests pass a Handler and message id to their callbacks only while
 * previewing. getFramingRect builds the scan area in screen pixels, getFramingRectInPreview maps
 * it into preview coordinates, and buildLuminanceSource crops frame data to it. Call init first,
 * then openDriver, before the rectangles or requests return anything.
 */
package com.android.comicsisland.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.android.comicsisland.utils.ScreenUtils2;

import java.io.IOException;

public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static CameraManager instance;

    private static int minFrameWidth = 446;
    private static int minFrameHeight = 446;
    private static int maxFrameWidth = 446;
    private static int maxFrameHeight = 446;

    static final int SDK_INT;

    static {
        int sdkInt = 10000;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            // Keep the fallback value when the SDK string isn't numeric
        }
        SDK_INT = sdkInt;
    }

    /**
     * Only the first call creates the instance, so later contexts are ignored; getInstance returns
     * null until this runs.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    private final Context context;
    private final CameraConfigManager configManager;
    private boolean initialized;
    private final boolean usePreviewOneShot;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;
    private final PreviewFrameHandler previewCallback;
    private final AutoFocusHandler autoFocusCallback;

    private CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigManager(context);
        // Scales the 446 base by screen width over 720 and copies it to all four bounds, making
        // the frame square. Example: a 1080-pixel-wide screen gives 1080*446/720 = 669.
        minFrameWidth = ScreenUtils2.getScreenWidth(context)*minFrameWidth/720;
        maxFrameWidth = minFrameWidth;
        minFrameHeight = minFrameWidth;
        maxFrameHeight = minFrameWidth;
        // Above SDK 3 each frame request installs a one-shot callback; otherwise a continuous
        // callback is installed and removed in stopPreview.
        usePreviewOneShot = Integer.parseInt(Build.VERSION.SDK) > 3;
        previewCallback = new PreviewFrameHandler(configManager, usePreviewOneShot);
        autoFocusCallback = new AutoFocusHandler();
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            // initialize runs only on the first open; applySettings runs on every open so a
            // reopened camera gets its parameters again.
            if (!initialized) {
                initialized = true;
                configManager.initialize(camera);
            }
            configManager.applySettings(camera);
            CameraStateTracker.onCameraOpened();

        }
    }

    public void closeDriver() {
        if (camera != null) {
            CameraStateTracker.onCameraClosed();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Only the continuous callback needs clearing, since a one-shot callback is removed
            // after it fires.
            if (!usePreviewOneShot) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Clearing the handlers detaches both callbacks from the caller; a late focus callback
            // then only logs.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }


    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            if (usePreviewOneShot) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, message);
                camera.autoFocus(autoFocusCallback);
        }
    }

    public Rect getFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        // Computed once and cached; returns null until the camera is open and the screen
        // resolution is known.
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }

            // Example with a 1080x1920 screen and bounds of 669: width 810 clamps to 669, height
            // 1440 clamps to 669, so left is (1080-669)/2 = 205 and top is (1920-669)/3 = 417,
            // placing the square a third of the way down.
            int width = screenResolution.x * 3 / 4;
            if (width < minFrameWidth) {
                width = minFrameWidth;
            } else if (width > maxFrameWidth) {
                width = maxFrameWidth;
            }
            int height = screenResolution.y * 3 / 4;

            if (height < minFrameHeight) {
                height = minFrameHeight;
            } else if (height > maxFrameHeight) {
                height = maxFrameHeight;
            }
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 3;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }

    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            // Works on a copy so the cached screen rectangle stays unchanged. Axes are swapped:
            // screen x scales by camera y and screen y by camera x. Example: camera 1280x720,
            // screen 1080x1920, left 205 becomes 205*720/1080 = 136 and top 417 becomes
            // 417*1280/1920 = 278.
            Rect framingRect = new Rect(getFramingRect());
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            framingRect.left = framingRect.left * cameraResolution.y / screenResolution.x;
            framingRect.right = framingRect.right * cameraResolution.y / screenResolution.x;
            framingRect.top = framingRect.top * cameraResolution.x / screenResolution.y;
            framingRect.bottom = framingRect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = framingRect;
        }
        return framingRectInPreview;
    }

    /**
     * The crop rectangle is in preview coordinates, so data must be a whole preview frame. Both
     * semi-planar YCbCr formats, or an empty format string, crop the same way; any other format
     * throws IllegalArgumentException.
     */
    public PreviewFrameSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        switch (previewFormat) {
            case PixelFormat.YCbCr_420_SP:
            case PixelFormat.YCbCr_422_SP:
                return new PreviewFrameSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height());
            default:
                if ("".equals(previewFormatString)) {
                    return new PreviewFrameSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
        }
        throw new IllegalArgumentException("Unsupported picture format: " +
                previewFormat + '/' + previewFormatString);
    }

    public Context getContext() {
        return context;
    }

}
