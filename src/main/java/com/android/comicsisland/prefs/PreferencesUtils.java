package com.android.comicsisland.prefs;

import com.android.comicsisland.preferences.PrefsUtils;

/**
 * The app's SharedPreferences helper under the name LoginManager2 uses; all of it is
 * {@link PrefsUtils}.
 */
public class PreferencesUtils extends PrefsUtils {
}
