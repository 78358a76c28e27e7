/*
 * Resolves resource ids from their type and name by reflection on the app's generated R classes,
 * and tests resources or paths for a ".gif" name.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * android 资源文件id获取类
 *
 */
public class ResourceIds {
	static ResourceIds instance;
	String packageName;
	
	protected ResourceIds(Context context) {
		packageName = context.getPackageName();
	}
	
	/**
	 * The package name from the first Context is kept for every later call; contexts passed
	 * afterwards are ignored.
	 */
	public static ResourceIds getInstance(Context context) {
		if (null == instance) {
			instance = new ResourceIds(context);
		}
		return instance;
	}
	
	public int getStringId(String id) {
		return getResourceId("string", id);
	}
	
	public int getDrawableId(String id) {
		return getResourceId("drawable", id);
	}
	
	public int getDimenId(String id) {
		return getResourceId("dimen", id);
	}
	
	public int getIdId(String id) {
		return getResourceId("id", id);
	}
	
	public int getLayoutId(String id) {
		return getResourceId("layout", id);
	}
	
	public int getColorId(String id) {
		return getResourceId("color", id);
	}
	
	public int getAnimaId(String id) {
		return getResourceId("anim", id);
	}
	
	public int getStyleId(String id) {
		return getResourceId("style", id);
	}
	
	public int getResourceId(String type ,String id) {
		int resourceId = -1;
		try {
			// For type "string" this loads packageName + ".R$string", then reads the static int
			// field named by id; a missing class or field returns -1.
			Class rClass = Class.forName(packageName + ".R$" + type);
			resourceId =  rClass.getField(id).getInt(rClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resourceId;
	}
	
public static boolean isGifResource(Resources res, int resId) {
    TypedValue value = new TypedValue();
    res.getValue(resId, value, true);
    // Tests the resolved resource's string value, such as a file name, for ".gif" anywhere in it.
    if (value.string.toString().indexOf(".gif") != -1) {
        return true;
    } else {
        return false;
    }
}
	
	public static boolean isGifPath(String paths) {
		// paths must be non-null; the match is a plain substring test.
		if (paths.indexOf(".gif") != -1) {
			return true;
		} 
		return false;
	} 
}
