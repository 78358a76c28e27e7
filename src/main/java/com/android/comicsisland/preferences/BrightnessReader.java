package com.android.comicsisland.preferences;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads the system screen brightness (0-255) for the readers' "follow system" setting.
 */
public class BrightnessReader {
    /** Returned when the system setting cannot be read. */
    public static final int DEFAULT_BRIGHTNESS = 255;

    private static BrightnessReader instance;

    private final ContentResolver resolver;

    private BrightnessReader(Context context) {
        resolver = context.getApplicationContext() != null
                ? context.getApplicationContext().getContentResolver() : context.getContentResolver();
    }

    public static synchronized BrightnessReader getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new BrightnessReader(context);
        }
        return instance;
    }

    /** The system brightness, 0-255. */
    public int getBrightness() {
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return DEFAULT_BRIGHTNESS;
        }
    }
}
