/*
 * Finds storage volume paths through StorageManager's getVolumePaths, called by reflection, and
 * picks the first one that is not the primary external storage path.
 */
package com.android.comicsisland.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
	/**
	 * 获取内置SD卡路径
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取外置SD卡路径
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getExternalSdCardPath(Context mContext) {
		String[] paths = getVolumePaths(mContext);
		if (paths == null) {
			return null;
		}
		String internalPath = getExternalStoragePath();
		// Returns the first volume path that differs from the primary path; null when every path
		// equals it or when reflection gave no array.
		for (int i = 0; i < paths.length; i++) {
			if (!paths[i].equals(internalPath)) {
				return paths[i];
			}
		}

		return null;
	}

	/**
	 * 通过反射机制取得多个SD卡路径
	 * 
	 * @param mContext
	 * @return
	 */
	@SuppressLint("InlinedApi")
	public static String[] getVolumePaths(Context mContext) {
		String[] paths = null;
		try {
			StorageManager sm = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);
			// noinspection JavaReflectionMemberAccess
			Method getVolumePaths = sm.getClass()
					.getMethod("getVolumePaths");
			// Each of the listed reflection exceptions is printed, and the method then returns
			// null.
			paths = (String[]) getVolumePaths.invoke(sm);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}
}
