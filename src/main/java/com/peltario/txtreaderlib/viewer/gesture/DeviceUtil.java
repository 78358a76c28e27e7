package com.peltario.txtreaderlib.viewer.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.peltario.comic.encrypt.Base64Codec;

import java.lang.reflect.Method;

public class DeviceUtil {

	public static final int SCREEN_MODE_TIMEOUT = 2;
	public static final int SCREEN_MODE_SYSTEM = 1;
	public static final int SCREEN_MODE_ALWAYS_ON = 0;
	private static Method isLayoutSizeAtLeastMethod;
	private static Method getOrientationMethod;
	private static Method setBrightnessMethod;
	private static Method setOrientationMethod;
	private static Method setTimeoutMethod;
	public static int savedScreenTimeout = -1;
	public static final byte[] permissionNameA = Base64Codec.decodeToBytes("YW5kcm9pZC5wZXJtaXNzaW9uLklOVEVSTkVU");
	public static final byte[] permissionNameB = Base64Codec.decodeToBytes("YW5kcm9pZC5wZXJtaXNzaW9uLlJFQURfUEhPTkVfU1RBVEU=");

	/**
	 * On screens the configuration reports as xlarge the density is doubled, so 1.5 becomes 3.0.
	 */
	public static float getDensityScale(Activity activity) {
		float f = DeviceUtil.getDisplayMetrics(activity).density;
		if (DeviceUtil.isXLargeScreen((Context) activity)) {
			f *= 2.0f;
		}
		return f;
	}

	/**
	 * Returns false below API 11, and also when the reflective lookup or call throws.
	 */
	public static boolean isXLargeScreen(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			Configuration configuration = context.getResources().getConfiguration();
			try {
				// The Method is looked up once and kept in a static field for later calls.
				if (isLayoutSizeAtLeastMethod == null) {
					isLayoutSizeAtLeastMethod = configuration.getClass().getMethod("isLayoutSizeAtLeast", new Class[]{Integer.TYPE});
				}
				// 4 is Configuration.SCREENLAYOUT_SIZE_XLARGE, so this is true for xlarge layouts
				// only.
				return ((Boolean) isLayoutSizeAtLeastMethod.invoke(configuration, new Object[]{Integer.valueOf(4)})).booleanValue();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the package can't be found.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns an empty string when the package can't be found.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. Passing true sets it and passing false
	 * clears it.
	 */
	public static void setFullScreen(Activity activity, boolean visible) {
		if (visible) {
			activity.getWindow().setFlags(1024, 1024);
		} else {
			activity.getWindow().clearFlags(1024);
		}
	}

	public static boolean isLandscape(Activity activity) {
		// 2 is Configuration.ORIENTATION_LANDSCAPE. Portrait and undefined both give false.
		return activity.getResources().getConfiguration().orientation == 2;
	}

	/**
	 * Maps the requested orientation to this class's mode numbers: landscape (0) gives 3, portrait
	 * (1) gives 2, and anything else, including unspecified, gives 1. This mirrors
	 * setOrientationMode.
	 */
	public static int getOrientationMode(Activity activity) {
		switch (activity.getRequestedOrientation()) {
		case 0:
			return 3;
		case 1:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Mode 1 unlocks the orientation (-1), mode 2 requests portrait (1) and mode 3 requests
	 * landscape (0). Any other mode leaves the activity unchanged.
	 */
	public static void setOrientationMode(Activity activity, int mode) {
		switch (mode) {
		case 1:
			activity.setRequestedOrientation(-1);
			return;
		case 2:
			activity.setRequestedOrientation(1);
			return;
		case 3:
			activity.setRequestedOrientation(0);
			return;
		default:
			return;
		}
	}

	/**
	 * A negative value means the window follows the system brightness. -1 is also returned when
	 * reading the value fails.
	 */
	public static float getScreenBrightness(Activity activity) {
		try {
			return activity.getWindow().getAttributes().screenBrightness;
		} catch (Error | Exception e) {
			return -1.0f;
		}
	}

	/**
	 * p is a percentage, so 40 becomes 0.4f. Values outside 0..100 fall back to -1, which hands
	 * brightness back to the system. A null activity is ignored.
	 */
	public static void setScreenBrightness(Activity activity, int p) {
		if (activity != null) {
			WindowManager.LayoutParams attri = activity.getWindow().getAttributes();
			if (p < 0 || p > 100) {
				attri.screenBrightness = -1.0f;
			} else {
				attri.screenBrightness = ((float) p) / 100.0f;
			}
			activity.getWindow().setAttributes(attri);
		}
	}

	/**
	 * Stores the system screen-off timeout in a static field shared by every caller. It stays -1
	 * when the setting doesn't exist.
	 */
	public static void backupScreenTimeout(Activity activity) {
		try {
			savedScreenTimeout = Settings.System.getInt(activity.getContentResolver(), "screen_off_timeout");
		} catch (Settings.SettingNotFoundException e) {
			savedScreenTimeout = -1;
		}
	}

	/**
	 * 128 is FLAG_KEEP_SCREEN_ON. Any positive policy lets the screen turn off, and zero or a
	 * negative value keeps it on.
	 */
	public static void setKeepScreenOn(Activity activity, int policy) {
		if (policy > 0) {
			activity.getWindow().clearFlags(128);
		} else {
			activity.getWindow().addFlags(128);
		}
	}

	/**
	 * Mode 0 keeps the screen on. Mode 1 only clears that flag. Modes 2 and 3 write local as the
	 * system screen-off timeout in milliseconds, which changes a device-wide setting rather than a
	 * per-window one.
	 */
	public static void setScreenPolicy(Activity activity, int mode, int local) {
		if (mode != 0) {
			switch (mode) {
			case 1:
				activity.getWindow().clearFlags(128);
				return;
			case 2:
				Settings.System.putInt(activity.getContentResolver(), "screen_off_timeout", local);
				return;
			case 3:
				Settings.System.putInt(activity.getContentResolver(), "screen_off_timeout", local);
				return;
			default:
				return;
			}
		} else {
			activity.getWindow().setFlags(128, 128);
		}
	}

	public static void reserved(int orientation) {
	}

	/**
	 * Uses the deprecated Display size getters. The result can leave out system decorations.
	 */
	public static int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Nothing is hidden when no input method is active. v must be attached to a window so that its
	 * token is valid.
	 */
	public static void hideKeyboard(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Type 1 is ConnectivityManager.TYPE_WIFI. Any exception, including a missing service, gives
	 * false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean z = false;
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == 1) {
				z = true;
			}
			return z;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null when offline, on a type that is neither wifi nor mobile, or on any failure.
	 * Mobile subtypes follow TelephonyManager.NETWORK_TYPE_*, where 13 is LTE and subtypes not
	 * listed here give "other".
	 */
	public static String getNetworkType(Context context) {
		try {
			NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
			if (activeNetwork == null || !activeNetwork.isAvailable()) {
				return null;
			}
			if (activeNetwork.getType() == 1) {
				return "wifi";
			}
			if (activeNetwork.getType() != 0) {
				return null;
			}
			switch (activeNetwork.getSubtype()) {
			case 0:
				return "unknown";
			case 1:
			case 2:
			case 4:
			case 7:
				return "2g";
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
				return "3g";
			case 13:
				return "4g";
			default:
				return "other";
			}
		} catch (Exception | Error e) {
			return null;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns null unless the storage is mounted and its root directory is writable.
	 */
	public static String getExternalStoragePath() {
		if ("mounted".equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * permissionName holds the permission string as bytes and is decoded with the default charset.
	 * A result of 0 is PackageManager.PERMISSION_GRANTED.
	 */
	public static boolean hasPermission(Context context, byte[] permissionName) {
		return context.checkPermission(new String(permissionName), android.os.Process.myPid(), android.os.Process.myUid()) == 0;
	}

	/**
	 * Logs free and total heap in KiB at error level so the line shows up under any log filter.
	 */
	public static void logMemoryInfo() {
		Log.e("Memeory Info", Runtime.getRuntime().freeMemory() / 1024 + "K/" + Runtime.getRuntime().totalMemory() / 1024 + "K");
	}
}
