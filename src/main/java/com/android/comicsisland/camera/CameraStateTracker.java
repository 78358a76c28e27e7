/*
 * Keeps one process-wide flag recording whether the camera is open, set by open and close
 * callbacks.
 */
package com.android.comicsisland.camera;

/**
 * Remembers whether the camera driver is open right now: CameraManager reports each open and
 * close here.
 */
final class CameraStateTracker {

    /**
     * volatile lets a read on any thread see the latest open or close.
     */
    private static volatile boolean cameraOpen;

    private CameraStateTracker() {
    }

    static void onCameraOpened() {
        cameraOpen = true;
    }

    static void onCameraClosed() {
        cameraOpen = false;
    }

    static boolean isCameraOpen() {
        return cameraOpen;
    }
}
