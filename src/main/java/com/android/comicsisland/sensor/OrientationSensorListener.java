/*
 * Converts accelerometer events into a clockwise tilt angle and posts it to a Handler, but only
 * when the angle differs from the last one sent. A near-flat device is reported once as
 * ORIENTATION_UNKNOWN.
 */
package com.android.comicsisland.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;

/**
 * Turns accelerometer readings into the device's rotation angle (0-359 degrees, 0 = upright,
 * 90 = turned right) and sends it to the handler as message {@link #MSG_ORIENTATION} with the
 * angle in arg1, whenever the angle changes.
 */
public class OrientationSensorListener implements SensorEventListener {
    public static final int MSG_ORIENTATION = 888;
    /** Angle when the device lies flat and no rotation can be read. */
    public static final int ORIENTATION_UNKNOWN = -1;

    private static final int DATA_X = 0;
    private static final int DATA_Y = 1;
    private static final int DATA_Z = 2;

    private final Handler handler;
    private int lastOrientation = ORIENTATION_UNKNOWN;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.values == null || event.values.length < 3) {
            return;
        }
        // The axes are negated before the angle is computed. For example, upright gives y = -9.8
        // and x = 0, so atan2(9.8, 0) is 90 degrees and 90 - 90 gives 0.
        float x = -event.values[DATA_X];
        float y = -event.values[DATA_Y];
        float z = -event.values[DATA_Z];
        int orientation = ORIENTATION_UNKNOWN;
        // only when the device is held up enough does the angle mean anything
        if (4 * (x * x + y * y) >= z * z) {
            float angle = (float) Math.atan2(-y, x) * 180f / (float) Math.PI;
            orientation = 90 - Math.round(angle);
            // atan2 returns -180 to 180, so 90 minus it ranges from -90 to 270. For example, -90
            // becomes 270.
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        // A change to or from -1 is also sent, and nothing is sent without a handler.
        if (orientation != lastOrientation && handler != null) {
            lastOrientation = orientation;
            Message message = handler.obtainMessage(MSG_ORIENTATION, orientation, 0);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
