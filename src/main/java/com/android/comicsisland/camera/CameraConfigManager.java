/*
 * Sizes the camera preview to the screen. initialize reads the preview format and the display
 * size, then picks the supported preview size closest to the screen rotated into portrait.
 * applySettings later writes that size and a 90 degree display rotation to the camera. initialize
 * has to run first: otherwise cameraResolution is still null, no preview size is set, and
 * PreviewFrameHandler has no resolution to attach to frames.
 */
package com.android.comicsisland.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Reads the screen size and picks the camera preview size closest to it (the preview runs in
 * portrait, so the screen's sides are swapped), then applies it to the camera.
 */
final class CameraConfigManager {

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Takes the current parameters once; later calls replace all four stored values.
     */
    void initialize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        // The raw "preview-format" string is kept next to the numeric format, so callers can tell
        // formats apart even when the numeric code alone does not.
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Display metrics give the size in the current orientation; with a portrait screen of
        // 1080x1920 the target becomes 1920x1080.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The preview is shown rotated by 90 degrees, so it is matched against the swapped sides.
        Point screenForCamera = new Point(screenResolution.y, screenResolution.x);
        cameraResolution = findBestPreviewSize(parameters, screenForCamera);
    }

    /**
     * Takes fresh parameters from the camera, so only the preview size changes and the other
     * settings stay as they are.
     */
    void applySettings(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        // This matches the swapped sides used in initialize, so the landscape sensor frames show
        // upright in portrait.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }

    /**
     * Scores each supported size by the sum of its width and height differences from the target.
     * For a 1920x1080 target, 1920x1080 scores 0 and 1280x720 scores 640 + 360 = 1000, so the
     * exact match wins.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point target) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // With no supported list, it falls back to the current preview size, or to the target
        // itself if there is none.
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return size == null ? target : new Point(size.width, size.height);
        }
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - target.x) + Math.abs(size.height - target.y);
            // A strict comparison keeps the first of equally close sizes, so ties go to whichever
            // the driver lists first.
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
