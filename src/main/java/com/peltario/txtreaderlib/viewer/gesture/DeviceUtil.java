/*
 * Static helpers that read or change device and window state from an Activity or Context: display
 * density and size, orientation, full-screen, brightness, keep-screen-on and the system screen-off
 * timeout, the soft keyboard, network type, external storage, package version and permission
 * checks. Most failures are caught and turned into a fallback such as false, 0, an empty string,
 * -1 or null instead of propagating. Static state is limited to a reflected Method cached by
 * isXLargeScreen and the savedScreenTimeout slot. backupScreenTimeout copies the system screen-off
 * timeout into savedScreenTimeout, and setScreenPolicy modes 2 and 3 overwrite that system
 * setting, so the backup has to run before those modes if the old value is to be kept.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.peltario.comic.encrypt.Base64Codec;

import java.lang.reflect.Method;

public class DeviceUtil {

	/**
	 * Policy codes read by setScreenPolicy: 0 sets FLAG_KEEP_SCREEN_ON, 1 clears it, 2 writes the
	 * system screen-off timeout, and the unnamed code 3 does the same as 2.
	 */
	public static final int SCREEN_MODE_TIMEOUT = 2;
	public static final int SCREEN_MODE_SYSTEM = 1;
	public static final int SCREEN_MODE_ALWAYS_ON = 0;
	/**
	 * Filled by the first isXLargeScreen call so later calls skip the getMethod lookup.
	 */
	private static Method isLayoutSizeAtLeastMethod;
	private static Method getOrientationMethod;
	private static Method setBrightnessMethod;
	private static Method setOrientationMethod;
	private static Method setTimeoutMethod;
	/**
	 * Stays -1 until a backup succeeds, and is reset to -1 whenever the setting cannot be found.
	 */
	public static int savedScreenTimeout = -1;
	/**
	 * Decoded from Base64 once at class load and kept as bytes; hasPermission turns such an array
	 * back into a String.
	 */
	public static final byte[] permissionNameA = Base64Codec.decodeToBytes("YW5kcm9pZC5wZXJtaXNzaW9uLklOVEVSTkVU");
	public static final byte[] permissionNameB = Base64Codec.decodeToBytes("YW5kcm9pZC5wZXJtaXNzaW9uLlJFQURfUEhPTkVfU1RBVEU=");

	/**
	 * Doubles the display density on xlarge screens, so a density of 1.5 becomes 3.0; every other
	 * screen gets the raw density.
	 */
	public static float getDensityScale(Activity activity) {
		float f = DeviceUtil.getDisplayMetrics(activity).density;
		if (DeviceUtil.isXLargeScreen((Context) activity)) {
			f *= 2.0f;
		}
		return f;
	}

	public static boolean isXLargeScreen(Context context) {
		// Below Honeycomb no lookup is attempted and the method returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Configuration configuration = context.getResources().getConfiguration();
			try {
				if (isLayoutSizeAtLeastMethod == null) {
					isLayoutSizeAtLeastMethod = configuration.getClass().getMethod("isLayoutSizeAtLeast", new Class[]{Integer.TYPE});
				}
				// True for xlarge layouts only.
				return ((Boolean) isLayoutSizeAtLeastMethod.invoke(configuration, new Object[]{Integer.valueOf(Configuration.SCREENLAYOUT_SIZE_XLARGE)})).booleanValue();
			} catch (Exception e) {
				// Any reflective failure, including a missing method or a failed invoke, is
				// printed and falls through to false.
				e.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads this app's own package; 0 comes back only when the package manager cannot find it.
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
	 * Gives an empty string rather than null when the app's package is not found.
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
	 * Passing true sets FLAG_FULLSCREEN and passing false clears it.
	 */
	public static void setFullScreen(Activity activity, boolean visible) {
		if (visible) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static boolean isLandscape(Activity activity) {
		// Portrait and undefined both give false.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Maps the requested orientation to this class's mode codes: landscape gives 3, portrait 2,
	 * and every other request, such as unspecified or sensor, gives 1; setOrientationMode accepts
	 * the same codes.
	 */
	public static int getOrientationMode(Activity activity) {
		switch (activity.getRequestedOrientation()) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			return 3;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Inverse of getOrientationMode; any code outside 1..3 leaves the requested orientation
	 * unchanged.
	 */
	public static void setOrientationMode(Activity activity, int mode) {
		switch (mode) {
		case 1:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			return;
		case 2:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		case 3:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return;
		default:
			return;
		}
	}

	/**
	 * Returns the window's brightness override, which is negative while no override is set; any
	 * exception or error also gives -1.
	 */
	public static float getScreenBrightness(Activity activity) {
		try {
			return activity.getWindow().getAttributes().screenBrightness;
		} catch (Error | Exception e) {
			return -1.0f;
		}
	}

	/**
	 * p is a percentage: 0..100 maps to 0.0..1.0, so 40 gives 0.4, while any value outside that
	 * range removes the override and the system brightness applies again. A null activity is
	 * ignored.
	 */
	public static void setScreenBrightness(Activity activity, int p) {
		if (activity != null) {
			WindowManager.LayoutParams attri = activity.getWindow().getAttributes();
			if (p < 0 || p > 100) {
				attri.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			} else {
				attri.screenBrightness = ((float) p) / 100.0f;
			}
			// The edited attributes only take effect once they are written back to the window.
			activity.getWindow().setAttributes(attri);
		}
	}

	public static void backupScreenTimeout(Activity activity) {
		try {
			savedScreenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			savedScreenTimeout = -1;
		}
	}

	/**
	 * A policy above 0 clears the flag so the screen can time out normally; 0 or a negative policy
	 * keeps it on.
	 */
	public static void setKeepScreenOn(Activity activity, int policy) {
		if (policy > 0) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * local is the screen-off timeout in milliseconds and is written to Settings.System only for
	 * modes 2 and 3; modes 0 and 1 change only the window flag, and unknown modes do nothing.
	 */
	public static void setScreenPolicy(Activity activity, int mode, int local) {
		if (mode != SCREEN_MODE_ALWAYS_ON) {
			switch (mode) {
			case SCREEN_MODE_SYSTEM:
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				return;
			case SCREEN_MODE_TIMEOUT:
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, local);
				return;
			case 3:
				Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, local);
				return;
			default:
				return;
			}
		} else {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void reserved(int orientation) {
	}

	/**
	 * Pixel size of the default display as the window manager reports it; getScreenHeight reads
	 * the other axis the same way.
	 */
	public static int getScreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Fills a new DisplayMetrics on each call, so callers may keep or change the result.
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Does nothing when the input method manager reports no active input; v only supplies the
	 * window token to hide against.
	 */
	public static void hideKeyboard(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Any exception, including a missing service, gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		// Only an available active network of the Wi-Fi type counts; a mobile network or no
		// network gives false.
		boolean connected = false;
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connected = true;
			}
			return connected;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns "wifi" for Wi-Fi, or for mobile a generation label from the subtype: HSPA gives
	 * "3g", LTE "4g", an unlisted subtype "other". Null means no available network, a type other
	 * than Wi-Fi or mobile, or a caught exception or error.
	 */
	public static String getNetworkType(Context context) {
		try {
			NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (activeNetwork == null || !activeNetwork.isAvailable()) {
				return null;
			}
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE) {
				return null;
			}
			switch (activeNetwork.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "unknown";
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "other";
			}
		} catch (Exception | Error e) {
			return null;
		}
	}

	/**
	 * Unlike getNetworkType, this accepts any network type and also counts a connection that is
	 * still being set up.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Null unless the storage is mounted and its root directory is writable.
	 */
	public static String getExternalStoragePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * permissionName holds the permission string as bytes and is decoded with the default charset.
	 */
	public static boolean hasPermission(Context context, byte[] permissionName) {
		// Checked against this process's own pid and uid, so the answer is for the running app.
		return context.checkPermission(new String(permissionName), android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static void logMemoryInfo() {
		// Logs the Java heap's free and total memory in kilobytes at error level, for example
		// "2048K/8192K".
		Log.e("Memeory Info", Runtime.getRuntime().freeMemory() / 1024 + "K/" + Runtime.getRuntime().totalMemory() / 1024 + "K");
	}
}
